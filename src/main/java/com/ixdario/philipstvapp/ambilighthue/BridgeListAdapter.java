/*
 * Lists discovered Hue bridges for BridgeListFragment, one row per PHAccessPoint showing its MAC
 * and IP address. Rows reuse convertView when one is given. The bridge that the fragment's
 * bridgeManager reports as connected gets the checked icon and a light blue background.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.List;

final class BridgeListAdapter extends BaseAdapter {
    final BridgeListFragment fragment;

    public BridgeListAdapter(BridgeListFragment fragment, List list) {
        super();
        this.fragment = fragment;
        // The adapter keeps a reference to the caller's list rather than copying it.
        bridges = list;
    }

    @Override
    public final int getCount() {
        return bridges.size();
    }

    @Override
    public final Object getItem(int position){
    	return bridges.get(position);
    }

    @Override
    public final long getItemId(int position) {
    	// Every row has id 0, so ids carry no identity here.
    	return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent){
        RelativeLayout relativelayout1 = (RelativeLayout)convertView;
        if(relativelayout1 == null){
        	relativelayout1 = (RelativeLayout)fragment.activity.getLayoutInflater().inflate(R.layout.bridge_item, parent, false);
        }
        ImageView imageView_icon_bridge = (ImageView)relativelayout1.findViewById(R.id.imageView_icon_bridge);
        TextView txt_bulb_mac = (TextView)relativelayout1.findViewById(R.id.txt_bulb_mac);
        TextView txt_bulb_ip = (TextView)relativelayout1.findViewById(R.id.txt_bulb_ip);
        RelativeLayout rlParent_Bridge = (RelativeLayout)relativelayout1.findViewById(R.id.rlParent_Bridge);
        
        PHAccessPoint phaccesspoint = (PHAccessPoint)bridges.get(position);
        txt_bulb_mac.setText(phaccesspoint.getMacAddress());
        txt_bulb_ip.setText(phaccesspoint.getIpAddress());
        // The background drawable is reset on each bind so a recycled row does not keep the
        // connected colour; in the connected case a plain colour then replaces it.
        rlParent_Bridge.setBackgroundResource(R.drawable.hue_holo_blue_drawable);
        if(fragment.bridgeManager.isConnected(phaccesspoint))
        {
            imageView_icon_bridge.setImageDrawable(AppUtils.getDrawable(fragment.getResources(), R.drawable.ab_list_ic_bridge_checked_n));
            rlParent_Bridge.setBackgroundColor(AppUtils.getColor(fragment.getResources(), android.R.color.holo_blue_light));
        }
        return relativelayout1;
    }

    
    /**
     * Raw list of PHAccessPoint objects; getView casts each item.
     */
    List bridges;
}
