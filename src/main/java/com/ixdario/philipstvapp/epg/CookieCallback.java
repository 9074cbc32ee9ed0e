/*
 * Handles the HTTP response of a SignOnThread request. It joins the Set-Cookie headers and stores
 * them in Preferences with the owner's ssoToken and the current time in milliseconds. It then
 * passes the joined string to owner.callback.onError.
 */
package com.ixdario.philipstvapp.epg;

import android.text.TextUtils;

import com.ixdario.philipstvapp.utils.HttpCallbackAdapter;
import com.ixdario.philipstvapp.utils.HttpResponse;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.InputStream;
import java.util.List;

final class CookieCallback extends HttpCallbackAdapter {
    final SignOnThread owner;

    CookieCallback(SignOnThread signOnThread) {
        owner = signOnThread;
    }

    @Override
    public final void onResponse(InputStream inputStream, HttpResponse httpResponse) {
        List list = (List) httpResponse.headers.get("Set-Cookie");
        // Several Set-Cookie headers become one comma-separated value, e.g. two headers give
        // "a=1,b=2". With no header, nothing is stored and the callback is not invoked.
        if(list != null && !list.isEmpty()){
            String com = TextUtils.join(",", list);
            Preferences.putString(SettingKey.IPEPG_COOKIE, com);
            Preferences.putString(SettingKey.SIGNON_COUNTRY,owner.ssoToken);
            Preferences.putString(SettingKey.SIGNON_EXPIRY_TAG,String.valueOf(System.currentTimeMillis()));
            String s = SignOnThread.TAG;
            owner.callback.onError(com);
        }else{
            String s = SignOnThread.TAG;
        }
    }
}
