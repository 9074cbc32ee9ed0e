/*
 * Handles the reply to the first sign-on step, the one sent with oil=yes. It reads the body as a
 * JSON array and parses it into a service map. It then stores the ipepg_seso entry on the thread
 * as the target of the second sign-on, and passes the map to the thread's callback. A null array
 * or map leaves ipEpgUrl unset and calls nothing.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.HttpCallbackAdapter;
import com.ixdario.philipstvapp.utils.HttpResponse;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;

final class SignOnOilResponseHandler extends HttpCallbackAdapter  {

    final SignOnThread thread;

    SignOnOilResponseHandler(final SignOnThread signOnThread) {
        thread = signOnThread;
    }

    @Override
    public final void onResponse(InputStream inputStream, HttpResponse result) {

        JSONArray jsonArray = AppUtils.readJsonArray(inputStream);

        if (jsonArray != null) {
            new StringBuilder("Server signnon oil list:").append(jsonArray);

            Map list = EpgJsonParser.parseSesoServices(jsonArray);

            if (list != null) {
                thread.ipEpgUrl = (String) list.get("ipepg_seso");
                thread.callback.onDataReceived(list);
            }
        }
    }
}
