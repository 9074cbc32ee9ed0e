/*
 * Presents an array of UPnP AV objects from one media server as a flat BrowseItem. Each per-row
 * method reads the object's type code from the same integer field and switches on it. That choice
 * sets a thumbnail URL, subtitle text and two drawable ids, with separate cases for containers,
 * video, audio and image items and a default for any other type. The array is copied, so later
 * changes to the caller's array do not show here. The path is the server's friendly name. Null
 * entries give null names, empty titles and -1 drawable ids.
 */
package com.ixdario.philipstvapp.search;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

public class UpnpItemsAdapter implements BrowseItem {
	private static final String TAG = UpnpItemsAdapter.class.getSimpleName();
    /**
     * Source device, read only by getPath for its friendly name.
     */
    AppDevice serviceLocator;
	private UPnPAVObject[] objects;
	/**
	 * -1 marks no focused row.
	 */
	private int focusedIndex = -1;
	/**
	 * Captured at construction. setImage reads its image loader, so the instance must exist when
	 * rows are drawn.
	 */
	private final AppEngine engine;
	
	public UpnpItemsAdapter(UPnPAVObject[] objs, AppDevice handle)
	{

		// Copies only the array; the entries are the same objects. A null objs throws here.
		objects = new UPnPAVObject[objs.length];
		System.arraycopy(objs, 0, objects, 0, objects.length);
		serviceLocator = handle;
		engine = AppEngine.getInstance();
		
	}
	
	@Override
	public BrowseItem getParent() {
		return null;
	}
	
	@Override
	public void setSelectedIndex(int index) {
		this.focusedIndex = index;
		
	}
	
	@Override
	public void setSelected(int index, boolean selected) {
		
	}
	
	@Override
	public void setImage(HybridImageView imageView, int position) {
		
		UPnPAVObject obj = objects[position];
		if (obj!=null){
			UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(obj.getIntegerValue(9));
			String mIcon = "";
			int defaultID =0;
			switch (type){
			case CONTAINER:
				mIcon = obj.getStringValue(22);
				defaultID = R.drawable.fv_ic_folder_layer;
				break;
			case VIDEOITEM:
				mIcon = obj.getStringValue(22);
				defaultID = R.drawable.cd_placeholder;
				break;
			case AUDIOITEM:
				mIcon = obj.getStringValue(22);
				defaultID = R.drawable.lo_music_placeholder;
				break;
			case IMAGEITEM:
				// Image items use the object's thumbnail URL; every other type reads the same
				// string field.
				mIcon = obj.getThumbnailURL();
				defaultID = R.drawable.go_image_ph;
				break;
			default:
				defaultID = R.drawable.lo_question_placeholder;
				mIcon = obj.getStringValue(22);
				// diagnostic message is built but not logged
				new StringBuilder("Error while fetching th icon ").append(type);
				break;
			}
			// The type's placeholder is set as both the default and the error image before the URL
			// load starts, so an empty or failing URL shows that placeholder.
			imageView.setDefaultImageResId(defaultID);
			imageView.setErrorImageResId(defaultID);
			imageView.setImageUrl(mIcon, engine.remoteManager.defaultImageLoader);
		}
		
	}
	@Override
	public void addChild(BrowseItem item) {
	
	}
	
	@Override
	public void setListener(ItemListener listener) {

	}

	@Override
	public void setData(Object data) {
	
	}

	@Override
	public void setExpanded(boolean expand) {
	
	}
	
	@Override
	public int getChildCount() {
		return 0;
	}
	
	@Override
	public String getName(int position) {
		// Positions outside the array throw ArrayIndexOutOfBoundsException.
		UPnPAVObject val = objects[position];
		String title=null;
		if(val!=null){
			title = val.getStringValue(0);
		}
		return title;
	}

	@Override
	public int getSize() {
		return objects != null ? objects.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return objects[position];
	}
	@Override
	public String getTitle(int position) {
		
		UPnPAVObject obj = objects[position];
		String title="";

		if(obj!=null){
			
			UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(obj.getIntegerValue(9));
			switch (type){
			case CONTAINER:
				// Containers show string field 1 as it is.
				title = obj.getStringValue(1);
				break;
			case VIDEOITEM:
			// Video and audio combine duration and description. A positive duration is formatted,
			// and a non-blank description is appended after ", ". For a formatted duration D and
			// description "Live set", the title is "D, Live set". With no positive duration, only
			// a non-blank description is used, and otherwise the title stays empty.
			case AUDIOITEM:{
				//Getting the Duration;
				long duration = obj.getResourceValueLong(45,0);
				
				//Check for description
				String desc = obj.getStringValue(1);
				
				//Duration is only valid when there is duration greater than 0
				if (duration>0)
				{
					title = AppUtils.formatDuration(duration);
					
					//Check for Description validation
					if (desc != null && desc.trim().length()>0){
						title +=", ";
						title +=desc;
					}
					
					
				} else {
					new StringBuilder("Duration Ignored ").append(obj.getStringValue(0));
					if (desc != null && desc.trim().length()>0)
						title=desc;
				}
				break;
			}
			case IMAGEITEM:
				{
				// Image items also show string field 1 directly.
				title = obj.getStringValue(1);
				break;
				}
			default:
				new StringBuilder("Description error ").append(type);
				break;
			}	
		}

		// Unknown types and null entries return the empty string set above.
		return title;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	public int getSelectedIndex() {
		return this.focusedIndex;
	}

	@Override
	public BrowseItem getChildAt(int position) {
		return null;
	}

	@Override
	public String getPath() {
		// serviceLocator must be non-null.
		return serviceLocator.getFriendlyName();
	}
	
	@Override
	public boolean isSelectableAt(int position) {
		return false;
	}
	
	@Override
	public int getOffset(int position) {
		
		UPnPAVObject obj = objects[position];

		// Stays -1 for null entries and for types the switch does not list.
		int resourceId=-1;
		if(obj!=null){
			
			UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(obj.getIntegerValue(9));
			switch (type){
			case CONTAINER:
				// Containers get the plain browser icon here, while getLevel returns its
				// highlighted variant. The other types share the same ids in both methods.
				resourceId = R.drawable.mn_ic_contentbrowser;
				break;
			case VIDEOITEM:
				resourceId = R.drawable.cd_placeholder;
				break;
			case AUDIOITEM:
				resourceId = R.drawable.lo_music_placeholder;
				break;
			case IMAGEITEM:
				resourceId = R.drawable.go_image_ph;
				break;
			default:
				new StringBuilder("Error while fetching th icon ").append(type);
				break;
			}	
		}

		return resourceId;
		
	}

	@Override
	public ItemType getType() {
		// The adapter as a whole reports FOLDER, whatever its items' types.
		return ItemType.FOLDER;
	}

	@Override
	public int getLevel(int position) {
	UPnPAVObject obj = objects[position];
		
		// -1 for null entries and unlisted types, as in getOffset.
		int resourceId=-1;
		if(obj!=null){
			
			UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(obj.getIntegerValue(9));
			switch (type){
			case CONTAINER:
				resourceId = R.drawable.mn_ic_contentbrowser_hl;
				break;
			case VIDEOITEM:
				resourceId = R.drawable.cd_placeholder;
				break;
			case AUDIOITEM:
				resourceId = R.drawable.lo_music_placeholder;
				break;
			case IMAGEITEM:
				resourceId = R.drawable.go_image_ph;
				break;
			default:
				new StringBuilder("Error while fetching th icon ").append(type);
				break;
			}	
		}

		return resourceId;
	
	}
	
	@Override
	public Object getTag() {
		return null;
	}
	
	
	@Override
	public Object getValue() {
		return null;
	}
	
}
