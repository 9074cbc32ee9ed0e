/*
 * Callbacks for channel logo work: a batch with its list and map, per-item request and done
 * notices, start, stop and error. It also includes resolveLogo, which returns a path string for an
 * item and a file path.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.ChannelDbItem;
import java.util.List;
import java.util.Map;

public interface LogoCallback {
    void onLogoBatch(ChannelDbItem item, List list, Map map);
    void onLogoDone(ChannelDbItem dbItem);
    void onLogoError();
    void onLogoRequest(ChannelDbItem dbItem);
    void onLogoStart();
    void onLogoStop();
    String resolveLogo(ChannelDbItem dbItem, String filePath);
}
