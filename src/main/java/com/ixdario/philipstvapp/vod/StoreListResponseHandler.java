/*
 * Passes the reply to a store list download, with the original request, to
 * VodDataLoader.handleStoreListResponse, so that an error reply can resubmit it.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.epg.Supplier;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.services.DownloadRunnable;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

final class StoreListResponseHandler extends DefaultResponseListener {
    final VodDataLoader loader;
    final DownloadRunnable request;

    StoreListResponseHandler(VodDataLoader vodDataLoader, DownloadRunnable downloadRunnable) {
        super();
        loader = vodDataLoader;
        request = downloadRunnable;
    }

    @Override
	public final void onResponse(final int status, final InputStream in, final String contentEncoding,
                                 final Map response)
	{
        VodDataLoader.handleStoreListResponse(loader, in, request);
    }

    @Override
    public final void onDownloadError(final int i, final String s) {
        // A failed download still publishes a store list. It holds only the "-1" entry for all
        // stores, is saved with an expiry one day ahead and is posted with the same event as a
        // good reply.
        ArrayList arraylist = new ArrayList();
        Supplier supplier = new Supplier();
        supplier.supplierId = "-1";
        arraylist.add(0, supplier);
        loader.storeList = arraylist;
        long currTime = VodDataLoader.nextDayTimestamp();
        loader.vodService.saveList(loader.storeList, currTime);
        EventBus.post(EventType.VOD_STORE_LIST_RECIEVED, arraylist);
        String s1 = VodDataLoader.LOG_TAG;
    }
}
