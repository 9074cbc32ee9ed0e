/*
 * Searches the selected TV's app and game lists in the background for labels containing a filter
 * string, ignoring case in the default locale. The filter comes from the first execute argument.
 * The query stored at construction is what the callback receives. App matches come before game
 * matches. onPostExecute reports them on the UI thread, or reports no results when nothing
 * matched.
 */
package com.ixdario.philipstvapp.search;

import android.os.AsyncTask;

import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.services.AppEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TvDataSearchTask extends AsyncTask {

    private static final String TAG = TvDataSearchTask.class.getSimpleName();
    private SearchResultCallback callback = null;
    private AppEngine engine = null;
    private String query = null;

    public TvDataSearchTask(String query, SearchResultCallback cb) {
        // The engine is captured at construction, not when the task runs.
        engine = AppEngine.getInstance();
        this.query = query;
        callback = cb;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Object[] values = params;
        // The first execute argument must be a String. For example, "NeWs" becomes "news" and
        // matches the label "My News".
        String filter = ((String) values[0]).toLowerCase(Locale.getDefault());
        List list = new ArrayList();
        // Without an engine, device or data manager, the list stays empty and the task ends in
        // onNoResults.
        if (engine != null && engine.selectedDevice != null) {
            TvDataManager dataManager = (TvDataManager) engine.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER);
            if (dataManager != null) {
                List appList = dataManager.appList;
                if (appList != null) {
                    // Each element must be a TvApplication with a non-null label.
                    for (TvApplication app : (List<TvApplication>) appList) {
                        if (app.label.toLowerCase(Locale.getDefault()).contains(filter))
                            list.add(app);
                    }
                }
                List gamesList = dataManager.gameList;
                if (gamesList != null) {
                    // An app present in both lists is added twice, once from each loop.
                    for (TvApplication app : (List<TvApplication>) gamesList) {
                        if (app.label.toLowerCase(Locale.getDefault()).contains(filter))
                            list.add(app);
                    }
                }
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(Object object) {
        List list = (List) object;
        super.onPostExecute(list);
        // The callback must be non-null; it is called on the UI thread.
        if (list.size() != 0) callback.onResults(query, list);
        else callback.onNoResults(query);
    }
}
