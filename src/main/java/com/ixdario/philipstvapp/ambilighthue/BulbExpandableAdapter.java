/*
 * Shows one bridge row with its bulbs beneath it and keeps two selections in step. selectedBulbs
 * is the PHLight list behind each switch, and state.config.lamps holds the LampInfo entries that
 * record where each chosen lamp sits. The constructor and notifyDataSetChanged reload
 * selectedBulbs from state.lamps. BulbToggleListener edits selectedBulbs and calls
 * updateBulbSetting to edit the config. getChildView reads both to pick each bulb's icon and
 * switch position.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.widgets.Switch;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

//
// Expandable list with the bridge as the single group and its bulbs as children, each with a selection switch
//
public class BulbExpandableAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Bulbs of the bridge, taken from getLights() once in the constructor; child positions index
	 * straight into this list.
	 */
	private List bulbs;
	
	private JeevesLauncherActivity activity = null;
	
	BridgeModel bridge = null;
	
	public BulbExpandableAdapter(Activity activity, BridgeModel br, AmbilightHueManager alh){
		this.activity = (JeevesLauncherActivity) activity;
		bridge = br;
		bulbs = br.getLights();
		this.state = alh;
		// selectedBulbs starts as a copy of the manager's current lamps; a null lamps list leaves
		// it empty.
		selectedBulbs.clear();
		if (alh.lamps != null) {
			selectedBulbs.addAll(alh.lamps);
		}

	}
	
	AmbilightHueManager state = null;
	
	static final private String TAG = BulbExpandableAdapter.class.getSimpleName();
	
	 /**
	  * <p>
	  * Adds or removes the lamp's position entry in the Hue configuration.
	  * @param identifier
	  * @param isChecked
	  */
	void updateBulbSetting(String identifier, boolean isChecked){
		
		// Shared entries in JeevesLauncherActivity.instances are comma-joined strings in the form
		// identifier,side,placement,priority.
		List configs = state.config.lamps;
		final String dlm = ",";
		if (isChecked){
			//selection
			LampInfo li = new LampInfo();
			int size = JeevesLauncherActivity.instances.size();
			boolean isExist = false;
			int idx = 0;
			// Finds the first shared entry whose first field equals identifier.
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					String val = (String) JeevesLauncherActivity.instances.get(i);
					String[] v = val.split(dlm);
					if (identifier.equals(v[0])) {
						isExist = true;
						idx = i;
						break;
					}
				}
			}
			// Example: the entry "3,TOP_SIDE_LEFT,SAME_PLANE_AS_SCREEN,2" gives bridgeName
			// TOP_SIDE_LEFT, description SAME_PLANE_AS_SCREEN and priority 2. A non-numeric fourth
			// field makes Integer.valueOf throw NumberFormatException, and fewer than four fields
			// throws ArrayIndexOutOfBoundsException.
			if (isExist) {
				String[] tmp = ((String) JeevesLauncherActivity.instances.get(idx)).split(dlm);
				li.identifier = identifier;
				li.bridgeName = tmp[1];
				li.description = tmp[2];
				li.priority = Integer.valueOf(tmp[3]);
			} else {
				li.identifier = identifier;
				li.bridgeName = ScreenSide.BOTTOM_SIDE_RIGHT.label;
				li.description = ViewerPlacement.SAME_PLANE_AS_VIEWER.label;
				if (size == 0) {
					JeevesLauncherActivity.instances.add(identifier + dlm + li.bridgeName + dlm + li.description + dlm + li.priority);
				}
			}
			
			// Entries for this identifier are dropped before the new LampInfo is appended, so
			// reselecting a lamp replaces its entry. A null list is created and stored in the
			// config.
			if (configs != null){
				if (!configs.isEmpty()){									
					for (int a = 0; a < configs.size(); a++) {
						if (TextUtils.equals(((LampInfo)configs.get(a)).identifier, identifier)){
							configs.remove(a);
						}
					}
				}	
				configs.add(li);
			} else {
				configs = new ArrayList();
				configs.add(li);
				state.config.lamps = configs;
			}
		}else{
			//deselection
			if (configs == null){
				new StringBuilder().append(TAG).append("--Rowan");
			} else if (!configs.isEmpty()) {
				// Deselection only removes entries with this identifier; a null list stays null.
				for (int a = 0; a < configs.size(); a++) {
					if (TextUtils.equals(((LampInfo)configs.get(a)).identifier, identifier)) {
						configs.remove(a);
					}
				}
			}
		}
	}
    
    /**
     * Matches by identifier, ignoring case, with a linear scan of selectedBulbs, so the PHLight
     * objects need not be the same instances.
     */
    boolean isSelected(PHLight light) {    
    	boolean match = false;
    	new StringBuilder("selected lamp size: ").append(selectedBulbs.size());
    	int size = selectedBulbs.size();
    	for (int i = 0; i < size; i++) {
    		PHLight phlight = (PHLight) selectedBulbs.get(i);
    		new StringBuilder().append(light.getIdentifier()).append(" == ").append(phlight.getIdentifier());
    		if(light.getIdentifier().equalsIgnoreCase(phlight.getIdentifier())) {
    			match = true;
    			break;
    		}
    	}
    	return match;
    }
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return bulbs.get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	/**
	 * Bulbs whose switches are on. BulbToggleListener adds and removes entries here and then
	 * assigns this same list to state.lamps.
	 */
	final List selectedBulbs = new ArrayList();
	
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {  		
		// A fresh row is inflated on every call and convertView is not reused, so no listener from
		// an earlier bind is carried over.
		RelativeLayout bulbView = (RelativeLayout) activity.getLayoutInflater().inflate( R.layout.bulb_item, parent, false);
		final PHLight phLight =(PHLight)bulbs.get(childPosition); 
		
		TextView txtVw_BulbName = (TextView) bulbView.findViewById(R.id.txtVw_BulbName);
		ImageView icon = (ImageView) bulbView.findViewById(R.id.imageView_lamp_icon);
		Switch fn = (Switch) bulbView.findViewById(R.id.item_file_sharing_toggle_button);
		
		final PHLightState lightState = ((PHLight)bulbs.get(childPosition)).getLastKnownLightState();
		// Unreachable bulbs are greyed and get the disconnected icon. Reachable ones get the
		// checked or the unconfigured icon, depending on whether the manager has them configured.
		if(!lightState.isReachable()){
			txtVw_BulbName.setTextColor(AppUtils.getColor(activity.getResources(),R.color.bulb_text_disabled));
			icon.setImageResource(R.drawable.ab_list_ic_bulb_disconnected_d);
		}else{
			
			if (state.isLampConfigured(phLight)){
				txtVw_BulbName.setTextColor(Color.BLACK);
				icon.setImageResource(R.drawable.ab_list_ic_bulb_checked_n);
			}else{
				txtVw_BulbName.setTextColor(Color.BLACK);
				icon.setImageResource(R.drawable.ab_list_ic_bulb_unconfig_n);
			}					
		}
		
		fn.setVisibility(View.VISIBLE);
		// The switch position is set before the listener is attached, so restoring it does not
		// fire BulbToggleListener.
		fn.setChecked(isSelected(((PHLight)bulbs.get(childPosition))));
		fn.setOnCheckedChangeListener(new BulbToggleListener(this, phLight, lightState));

		// Label example: identifier 3 named Desk shows "Bulb  3:Desk".
		txtVw_BulbName.setText("Bulb  "+((PHLight)bulbs.get(childPosition)).getIdentifier() + ":" + ((PHLight)bulbs.get(childPosition)).getName());
		
		new StringBuilder("getView position:").append(childPosition).append(" Name:").append(phLight.getName()).append(" ").append(lightState.isReachable());
		
		return bulbView;
		
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return bulbs != null ? bulbs.size() : 0; 
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return bridge;
	}
	
	@Override
	public int getGroupCount() {
		// Exactly one group: the bridge passed to the constructor.
		return 1;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View bridgeView = null;
		if(convertView == null) {
			bridgeView = activity.getLayoutInflater().inflate(R.layout.bridge_item, parent, false);
		}
		else{
			bridgeView = convertView;
		}
		
		ImageView icon = (ImageView) bridgeView.findViewById(R.id.imageView_icon_bridge);
		TextView txt_bulb_mac = (TextView) bridgeView.findViewById(R.id.txt_bulb_mac);
		TextView txt_bulb_ip = (TextView) bridgeView.findViewById(R.id.txt_bulb_ip);
		RelativeLayout rlParent_Bridge = (RelativeLayout) bridgeView.findViewById(R.id.rlParent_Bridge);
		icon.setImageResource(R.drawable.ab_list_ic_bridge_checked_n);;
		txt_bulb_mac.setText(bridge.getAccessPoint().getMacAddress());
		txt_bulb_ip.setText(bridge.getAccessPoint().getIpAddress());
		((ExpandableListView) parent).expandGroup(groupPosition);
		rlParent_Bridge.setBackgroundResource(R.drawable.hue_holo_blue_drawable);
		
		// The group is expanded every time its row is drawn, so the bulbs always show. On devices
		// other than phones the bridge row itself is hidden and only the bulb rows remain.
		if(!DeviceUtils.isPhone()) {
			bridgeView.setVisibility(View.GONE);
		}
		
		return bridgeView;
		
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// selectedBulbs is resynced from state.lamps before redrawing so the switches match the
		// manager; a null lamps list leaves the selection empty.
		selectedBulbs.clear();
		if (state.lamps != null) {
			selectedBulbs.addAll(state.lamps);
			new StringBuilder("notifyDataSetChanged()==> selected lamp size: ").append(selectedBulbs.size());
		}
		super.notifyDataSetChanged();
	}
}
