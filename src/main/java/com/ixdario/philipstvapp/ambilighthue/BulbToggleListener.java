/*
 * Handles a bulb switch in BulbExpandableAdapter. It updates the adapter's selectedBulbs, the Hue
 * lamp config through updateBulbSetting and the bridge model, then publishes the selection as the
 * manager's lamps.
 */
package com.ixdario.philipstvapp.ambilighthue;

import com.opensource.widgets.OnCheckedChangeListener;
import com.opensource.widgets.Switch;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;

final class BulbToggleListener implements OnCheckedChangeListener {
    final BulbExpandableAdapter adapter;
    final PHLight light;
    final PHLightState lightState;

    BulbToggleListener(BulbExpandableAdapter adapter, PHLight light, PHLightState lightState) {
        super();
        this.adapter = adapter;
        this.light = light;
        this.lightState = lightState;
    }

    @Override
	public final void onCheckedChanged(Switch toggle, boolean isChecked){
        // Unchecking always goes ahead. Checking is acted on only while fewer than 9 bulbs are
        // selected; for example, with 9 selected, a new check changes nothing but the lamps
        // assignment at the end.
        if (!isChecked || (adapter.selectedBulbs.size() >= 0 && adapter.selectedBulbs.size() < 9)) {
        	if (isChecked){
        		new StringBuilder().append(adapter.isSelected(light)).append(" , ").append(lightState.isReachable());
        		if(!adapter.isSelected(light)){
        			if(!lightState.isReachable()){
        				// An unreachable bulb joins the front of the selection without a config
        				// entry.
        				adapter.selectedBulbs.add(0, light);
        			}else{
        				adapter.selectedBulbs.add(light);
        				adapter.updateBulbSetting(light.getIdentifier(), true);
        			}
        		}else{
        			adapter.updateBulbSetting(light.getIdentifier(), true);
        		}

        	}else{
        		adapter.selectedBulbs.remove(light);
        		adapter.updateBulbSetting(light.getIdentifier(), false);
        	}
        	adapter.bridge.updateLight(light); 
        } 
        // Runs on every toggle, even a blocked one, and shares the list object itself rather than
        // a copy.
        adapter.state.lamps = adapter.selectedBulbs;
    }
}
