package com.ixdario.philipstvapp.epg;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements a little controller that, once connected to the
 * service, requests program data for the pending channels one by one and
 * unbinds when nothing is pending anymore.
 */
public class EpgFetchController
    implements ServiceConnection, Handler.Callback {

   /**
    * These are the event types the constructor registers the handler for on the EventBus.
    */
   private static final EventType[] messageTypes = {
      EventType.RCID_UPDATED,
      EventType.RCID_NOT_CHANGED,
      EventType.CHANNEL_LIST_RECEIVED,
      EventType.PROGRAM_DATA_FETCHED,
      EventType.PROGRAM_DATA_FETCHED_FAILED };

   public static void init() {
      // Does nothing; calling it only makes sure the Class is loaded.
   }

   // -----------------------------------------------------------------------
   //
   // Private stuff
   //
   // -----------------------------------------------------------------------

   private static final String TAG  =
         EpgFetchController.class.getSimpleName();

   private final Context context;

   private final List<Channel2> pendingRequests = new ArrayList<>();
   @Nullable private EpgManager loader = null;
   @Nullable private TvDataManager tvDataManager = null;

   /**
    * Handler(Callback) binds to the Looper of the constructing thread, so messages are handled
    * there and the controller must be created on a thread with a Looper.
    */
   private Handler handler = new Handler(this);

   public EpgFetchController(ContextWrapper context) {
      this.context = context;
      EventBus.register(this.handler, messageTypes);
   }

   /**
    * Rebuilds the pending list from the channel manager. Without a TvDataManager the current list
    * is kept as it is.
    */
   private void sendPendingRequests() {
      if (tvDataManager != null) {
         pendingRequests.clear();
         tvDataManager.channelManager.collectChannelItemsNeedingUpdate(pendingRequests);
      }
   }

   /**
    * <p>Working on EpgManager, processing next request.</p>
    *
    * <p>It is assumed that processNextRequest is called from a point where
    * we know the EpgManager is set. Processing stops at the first request
    * that is still busy or for which the download returns 0; the other
    * requests are dropped from the list. When nothing is pending anymore,
    * the service is unbound.</p>
    *
    */
   private void processNextRequest() {
      // loader must be non-null here. The head channel stays queued, waiting for its
      // PROGRAM_DATA_FETCHED event, when it is busy or downloadProgramData returns 0. Any other
      // result removes it, and the next channel is tried.
      while (pendingRequests.isEmpty() == false) {
         Channel2 next = pendingRequests.get(0);
         if (next.isBusy() || (loader.downloadProgramData(next) == 0)) {
            new StringBuilder("fetching for ").append(next.getName());
            break;
         }
         pendingRequests.remove(0);
      }
      if (pendingRequests.isEmpty()) {
         // All requests are completed.
         unbindFetchService();
      }
   }

   /**
    * <p>Disconnect from service.
    */
   private void unbindFetchService() {
      // Cleared before unbinding so that later events see no loader and stop starting downloads.
      loader = null;
      tvDataManager = null;
      try {
         // unbindService throws IllegalArgumentException when this connection is not bound. It is
         // ignored, so repeated calls do no harm.
         context.unbindService(this);
      } catch (IllegalArgumentException e) {
         // apparently it was already unbound somehow.
      }
   }

   @Override // Handler.Callback
   public boolean handleMessage(Message msg) {

      EventType type = EventType.fromValue(msg.what);

      switch(type) {

      case RCID_UPDATED:
      case CHANNEL_LIST_RECEIVED:
         if (loader != null) {
            // Service was already bound and we got our events
            sendPendingRequests();
            processNextRequest();
         }
         break;

      case RCID_NOT_CHANGED:
         if (pendingRequests.isEmpty()) {
            // we got the RCID event after all the requests were handled
            // no binding needed anymore
            unbindFetchService();
         }
         break;
      case PROGRAM_DATA_FETCHED:
      case PROGRAM_DATA_FETCHED_FAILED:
         Channel2 finishedChannel = (Channel2)msg.obj;
         // Only the completion of the head channel advances the queue, and only while bound. Any
         // other completion just removes that channel and unbinds once the list is empty.
         if (loader != null && pendingRequests.indexOf(finishedChannel) == 0) {
            pendingRequests.remove(msg.obj);
            processNextRequest();
         } else {
            pendingRequests.remove(msg.obj);
            if (pendingRequests.isEmpty()) {
               unbindFetchService();
            }
         }
         break;

      case NM_WIFI_DISABLED:
         pendingRequests.clear();
         unbindFetchService();
         break;

      default:
         // Nothing to do here...
         break;
      }

      // Returning false lets the Handler also run its own handleMessage.
      return false;
   }

   @Override // ServiceConnection
   public void onServiceConnected(ComponentName name, IBinder service) {
      AppEngine engine = AppEngine.getInstance();
      EventBus.post(EventType.BG_DOWNLOAD_START);
      // BG_DOWNLOAD_START is posted even when there is no network. In that case nothing is fetched
      // and the service is released at once.
      if (!DeviceUtils.isNetworkAvailable()) {
         unbindFetchService();
      } else if (engine != null) {
         loader = engine.epgManager;
         AppDevice device = engine.selectedDevice;
         // With no selected device tvDataManager stays null, and sendPendingRequests keeps the old
         // list.
         if (device != null) {
            tvDataManager =
                  (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);
         }
         sendPendingRequests();
         processNextRequest();
      }
   }

   @Override // ServiceConnection
   public void onServiceDisconnected(ComponentName name) {
      // Only the references are dropped. The binding itself stays, so the system can reconnect and
      // call onServiceConnected again.
      loader = null;
      tvDataManager = null;
   }
}
