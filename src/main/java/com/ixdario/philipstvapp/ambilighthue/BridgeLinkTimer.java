/*
 * Runs the 30-second bridge linking countdown for HueBridgeLinkFragment, ticking once a second.
 * Each tick shows the seconds left and calls fragment.createUser() again until the bridge reports
 * connected; once connected, the tick runs the finish handling at once. onFinish shows success or
 * failure. On success it stores the bridge MAC in the Hue config, marks the fragment linked and
 * offers Next. On failure it resets the icon and offers Retry.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.os.CountDownTimer;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.services.AppEngine;

public final class BridgeLinkTimer extends CountDownTimer{

	final HueBridgeLinkFragment fragment;
    
	private PHAccessPoint bridge = null;
    
    public BridgeLinkTimer(HueBridgeLinkFragment fragment, PHAccessPoint bh)
    {
        super(30000L, 1000L);
        this.fragment = fragment;
        bridge = bh;
    }

    @Override
	public final void onFinish()
    {
        if(fragment.hueBridge.isConnected(bridge))
        {
        	AmbilightHueManager ahl = AppEngine.getInstance().ambilightHueManager;
        	if(ahl!=null) {
        		// Skipped when the manager has not been created, but the screen still shows
        		// success.
        		ahl.config.bridge = bridge.getMacAddress();
        	}
        	
        	fragment.linked = true;
            fragment.bridgeIcon.setBackgroundResource(R.drawable.ab_cc_bridge_checked);
            fragment.timerText.setText(R.string.alh_link_bridge_step_linked);
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the button appears and the waiting
            // text hides but keeps its layout space.
            fragment.linkButton.setVisibility(0);
            fragment.linkButton.setText(R.string.cxc_next);
            fragment.waitResponseText.setVisibility(4);
            fragment.explainText.setText(R.string.alh_link_bridge_step_success);
        } else
        {
            fragment.timerText.setText("00:00");
            fragment.explainText.setText(R.string.alh_link_bridge_step_fail);
            fragment.bridgeIcon.setBackgroundResource(R.drawable.ab_cc_bridge);
            fragment.linkButton.setText(R.string.player_retry);
            fragment.waitResponseText.setVisibility(4);
            fragment.linkButton.setVisibility(0);
        }
    }

	@Override
	public final void onTick(long millisUntilFinished){
        // Whole seconds left after the "00:" prefix; for example, 25400 ms shows "00:25".
        fragment.timerText.setText((new StringBuilder()).append("00:").append(millisUntilFinished / 1000L).toString());
        if(fragment.hueBridge.isConnected(bridge)) {
        	onFinish();
        } else {
        	fragment.createUser();
        }
    }
}
