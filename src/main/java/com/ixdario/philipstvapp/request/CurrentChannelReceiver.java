package com.ixdario.philipstvapp.request;

import android.util.Log;

import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.NodeCallback;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

/**
 * The Class CurrentChannelReceiver.<br/>
 * Callback used to receive the current channel and pass it to the owner's listener.
 */
final class CurrentChannelReceiver implements NodeCallback {
	
	/** The owner. */
	final CurrentChannelRequest owner;

    /** The data manager. */
    final TvDataManager dataManager;
    
	/** The finger print. */
	final String fingerprint;

	/**
	 * Instantiates a new current channel receiver.
	 *
	 * @param owner the owner
	 * @param dataManager the data manager
	 * @param fingerPrint the finger print
	 */
	CurrentChannelReceiver(CurrentChannelRequest owner, TvDataManager dataManager, String fingerPrint) {
		this.owner = owner;
		this.dataManager = dataManager;
		this.fingerprint = fingerPrint;
	}

	@Override
    public void onResult(ChannelList2 channelList, Channel2 channel) {
	    // The list id is the list's config type, and the version comes from the data manager's
	    // label for that type, not from the TV reply.
	    final String id = channelList.config.type;
	    final String version = this.dataManager.getChannelLabel(channelList.config.type);
	    
	    Log.d(CurrentChannelRequest.TAG, "current Channel is received fingerprint:" +
	    		this.fingerprint + ",chType:" + id + ':' + version + ",Channel:-" + channel);
	    
	    // The result goes to the owning request's listener. The fingerprint here is used only in
	    // the log line above.
	    this.owner.callback.onDetail(id, version, channel);
    }

   
}
