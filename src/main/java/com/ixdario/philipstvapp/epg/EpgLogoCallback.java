/*
 * Handles the reply to the logo-base-url request: reads the JSON body, takes the channel logo base
 * URL from it, trims it and stores it for the EpgManager that created this callback.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
* <p>This response listener handles the response for the logo-base-url.</p>
*/
final class EpgLogoCallback
extends DefaultResponseListener {

   final EpgManager loader;

   EpgLogoCallback(EpgManager loader) {
      this.loader = loader;
   }

   @Override // From DefaultResponseListener
   public final void onResponse(int responseCode, InputStream data,
         final String contentType,
         final Map headers) {

      final JSONObject responseStr = AppUtils.readJson(data);
      final String baseUrl = EpgJsonParser.getChannelLogoUrl(responseStr).trim();
      // The EpgManager's recommenderConfig holds the value under the channel_logo_base_url key.
      loader.recommenderConfig.put(
            "channel_logo_base_url",
            baseUrl);
   }

   /**
    * A failed download leaves recommenderConfig untouched.
    */
   @Override // From DefaultResponseListener
   public final void onDownloadError(int errorCode, String errorCause) {
      // Nothing to do here...
   }
}
