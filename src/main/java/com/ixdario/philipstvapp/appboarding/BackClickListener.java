/*
 * Click handler that makes a tap on the overlay act like the back key by calling the host
 * activity's onBackPressed, which requires a JeevesLauncherActivity host.
 */
package com.ixdario.philipstvapp.appboarding;

import android.view.View;

import com.ixdario.philipstvapp.JeevesLauncherActivity;

final class BackClickListener implements View.OnClickListener {

        final AppBoardingOverlay	overlay;
        
                BackClickListener(final AppBoardingOverlay overlay) {
                        
                        this.overlay = overlay;
                }

                public final void onClick(final View view) {
                        
                        ((JeevesLauncherActivity) this.overlay.getActivity()).onBackPressed();
                }
}
