package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.services.DefaultResponseListener;

import java.io.InputStream;
import java.util.Map;

/**
* <p>This is a response listener for the general Program Data.</p>
*/
final class EpgDataCallback
extends DefaultResponseListener {

   final EpgManager loader;
   final String url;
   final boolean notifyOnError;

   EpgDataCallback(EpgManager loader, String url, boolean notifyOnError) {
      this.loader = loader;
      this.url = url;
      this.notifyOnError = notifyOnError;
   }

   /**
    * The stream goes to the EpgManager whatever the response code is; url and notifyOnError are
    * passed along with it.
    */
   @Override // From DefaultResponseListener
   public final void onResponse(int responseCode, InputStream data,
         final String contentType,
         final Map headers) {

      // The EpgManager handles the actual response stream.
      EpgManager.onProgramInfoReceived(loader, data, url, notifyOnError);
   }

   @Override // From DefaultResponseListener
   public final void onDownloadError(int errorCode, String errorCause) {
      // A failed download reaches the listener only when notifyOnError is set, and then as a null
      // ProgramInfo, so listeners must accept null.
      if (notifyOnError) {
         // Report the failure with a null value.
         loader.listener.onSectionChanged((ProgramInfo) null);
      }
   }
}
