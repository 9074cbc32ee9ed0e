/*
 * Callback that receives a single TvApplication instance.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.request.TvApplication;

public interface TvApplicationCallback {
    void onTvApplication(TvApplication tvApplication);
}
