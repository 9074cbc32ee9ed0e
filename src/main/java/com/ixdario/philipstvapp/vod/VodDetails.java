/*
 * Shows a video-on-demand program's details as a full-screen fragment, with rent and share buttons
 * and a horizontal list of items. On attach it registers a Handler for VOD_PROGRAM_UPDATED bus
 * events. On activity creation it shows the loading view and posts recommendation-loading tasks
 * for the current program. When the update event arrives, handleMessage either pushes the program
 * to the UI thread through updateProgram or first downloads its info file. Selecting a list item
 * fills the header and decides whether the "more" and "less" text controls are needed. Renting
 * goes through startRental, either directly or after the user picks a supplier from a dialog.
 */
package com.ixdario.philipstvapp.vod;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.effects.BitmapBlur;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.ProgramDetails;
import com.ixdario.philipstvapp.epg.Supplier;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.DownloadManager;
import com.ixdario.philipstvapp.services.LoadRecommendationsTask;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.services.RemoveAndNotifyTask;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.MediaType;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TapCallback;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.widgets.HorizontalListView;
import com.ixdario.philipstvapp.widgets.ItemListener;
import com.ixdario.philipstvapp.widgets.Scroller;

import java.util.List;

/**
 * VOD details screen.
 * Has information about:
 * -description and cast of the chosen program
 * -rent and share buttons
 * -recommended titles
 */
public class VodDetails extends BaseMainFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, ItemListener {
    static final String TAG=VodDetails.class.getSimpleName();    
    
    /**
     * Read by onActivityCreated, onClick and handleMessage; it is replaced only by updateProgram,
     * and only while an activity is attached.
     */
    public ProgramDetails program;
    /**
     * Registered with the EventBus in onAttach and unregistered in onDetach; handleMessage acts
     * only on these types.
     */
    private static final EventType[] messageTypes = { 
    	EventType.VOD_PROGRAM_UPDATED
    };

    /**
     * Stays null if the host activity is not a JeevesLauncherActivity, and is cleared in onDetach,
     * so setLoading and updateProgram skip their UI posts when it is null.
     */
    JeevesLauncherActivity activity;
    /**
     * Created in onAttach with this fragment as its callback, so bus messages arrive in
     * handleMessage.
     */
    private Handler handler;
    private VodDetailsAdapter adapter;
    TextView titleView = null;
    Button rentButton = null;
	ImageView shareButton = null;
    
    /**
     * Height of the "more" control in pixels, subtracted from the text height before comparing it
     * with the visible area.
     */
    private int moreButtonHeight;
    private Scroller scroller;
    /**
     * onItemSelected does nothing unless this is DATA; showNoContent sets it to ERROR.
     */
    LoadState state;
    RelativeLayout fullContainer;
    /**
     * Supplier picker shown by onClick when a program has several suppliers; startRental dismisses
     * it.
     */
    private AlertDialog dialog;
    
    /**
     * Taken from the EPG manager's vodRecommender in onActivityCreated; when it is null, no
     * recommendation tasks are posted.
     */
    VodDataLoader session;
    
    /**
     * Left null if building BitmapBlur throws, and then showBlurredImage does nothing.
     */
    BitmapBlur imageCache;
    ImageView blurImageView; 
    RelativeLayout loadingView;
    
    HorizontalListView horizontalList;
    
    private TopBar topBar;
   
    /** 
     * Sends the rental request for the selected supplier to the device, logs an analytics event,
     * dismisses the supplier dialog and passes the program to the activity.
     * @param program
     * @param supplier
     */
    void startRental(ProgramDetails program, Supplier supplier){
    	// The factory may return null, for example when no remote function fits the device, so the
    	// tap is only sent when a function exists.
    	TapCallback f = DeviceFunctionFactory.createRemoteFunction(AppEngine.getInstance().selectedDevice, 
    			new VodDetailsCallback2(this), supplier.category, MediaType.VOD, supplier.supplierId, supplier.supplierElementId);
    	if (f != null){
			f.onTap();
		}
        Analytics.trackEvent(EventCategory.INTENT_PUSH,
                    EventAction.IP_VOD,
                    "VodDetails", -1L);
        // On the single-supplier path no dialog may exist, or only one from an earlier click,
        // hence the null and isShowing checks.
        if (dialog != null && dialog.isShowing()) {
        	dialog.dismiss();
        }
		// The activity is notified even when no remote function was created.
		activity.onVodItemSelected(program);
    }

    /**
     * Shows the blurred program image as background.
     */
    final void showBlurredImage(com.android.volley.toolbox.ImageLoader.ImageContainer response) {
        if (response != null && this.imageCache != null) {
            Bitmap bitmap = this.imageCache.blurBitmap(response.getBitmap());
            // The fade spans 35% of the blurred height, e.g. 210 pixels for a 600-pixel bitmap.
            Bitmap blurred = BitmapBlur.applyGradientFade(bitmap, bitmap.getHeight() * 0.35F);
            // Bitmaps taller than 400 pixels make the view fill its parent with layout weight 0.2.
            if (bitmap.getHeight() > 400) {
                this.blurImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.2F));
            }
            if (blurred != null) {
                AppUtils.setImageBitmap(this.getResources(), blurred, this.blurImageView);
            }
            bitmap.recycle();
        }
    }

    /**
     * Switches to the error state and shows the "no content" message.
     */
    final void showNoContent() {
        // ERROR stops onItemSelected from overwriting the no-content title.
        this.state = LoadState.ERROR;
        if (this.horizontalList != null) {
            this.horizontalList.setVisibility(View.VISIBLE);
            this.horizontalList.setSelectedIndex(0);
        }
        this.fullContainer.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.rentButton.setLayoutParams(params);
        this.titleView.setText(this.getResources().getString(R.string.cop_no_content));
        AppDevice selectedDevice = AppEngine.getInstance().selectedDevice;
        // The buttons stay INVISIBLE and keep their layout space when the device lacks JSON
        // notifications, whereas onItemSelected uses GONE.
        if (selectedDevice != null && selectedDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
            this.rentButton.setVisibility(View.VISIBLE);
            this.shareButton.setVisibility(View.VISIBLE);
        } else {
            this.rentButton.setVisibility(View.INVISIBLE);
            this.shareButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.VOD_DETAIL;
    }    
    
       
    /**
     * Posts the visibility change to the UI thread, so callers on other threads can use it; it is
     * skipped once onDestroy cleared the loading view or onDetach cleared the activity.
     */
    final void setLoading(boolean isLoading) {
        	if (loadingView != null && activity != null) {
                activity.runOnUiThread(
                		new VisibilityUpdater(this, isLoading));
            }
        }
    /**
     * Shows the details of the selected item. The more indicators are displayed
     * only when the item's text does not fit in its scroller.
     */
    
    @Override
	public final void onItemSelected(View view, int position) {
        // Only the DATA state fills the header; in ERROR the no-content message stays.
        if (this.state == LoadState.DATA) {
        	if (this.fullContainer.getVisibility() != View.VISIBLE) {
        		this.fullContainer.setVisibility(View.VISIBLE);
        	}
        	this.titleView.setText(
        			 this.getResources().getString(R.string.watch_action_on_demand));
        	
        	AppDevice selectedDevice = AppEngine.getInstance().selectedDevice;
        	
        	// Check if buttons should be visible based on enabled feature json
        	if (selectedDevice != null && selectedDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
        		this.rentButton.setVisibility(View.VISIBLE);    
        		this.shareButton.setVisibility(View.VISIBLE);            	
            } else {
            	this.rentButton.setVisibility(View.GONE);
            	this.shareButton.setVisibility(View.GONE);
            }
        	
			if (this.program != null && this.program.imageUrl != null) {
				String url = this.program.imageUrl;
				AppEngine engine = this.getEngine();
				engine.remoteManager.defaultImageLoader.get(url, 
						new VodImageResponseListener(this), 
						this.getResources().getDimensionPixelSize(R.dimen.image_sampling_width),
						this.getResources().getDimensionPixelSize(R.dimen.image_sampling_height));
			}
			// The tag holds the item's CastViewHolder; items without one skip the text-overflow
			// check.
			CastViewHolder holder = (CastViewHolder)view.getTag();
			if (holder != null) {
				 this.scroller = holder.scroller;
				 int scrollerParentHeight = ((View)this.scroller.getParent()).getMeasuredHeight();
				 View childView = holder.scrollChild;
				 HorizontalListView listView = this.horizontalList;
				 int childCount = listView.getChildCount();
				 // Re-measures every visible child at the exact item width and list height so the
				 // scroll child's measured height is current before the comparison below.
				 for (int i = 0; i < childCount; i++) {
					 View v = listView.getChildAt(i);
					 int childWidth = View.MeasureSpec.makeMeasureSpec(listView.itemWidth, View.MeasureSpec.EXACTLY);
					 int childHeight = View.MeasureSpec.makeMeasureSpec(listView.getHeight() - v.getPaddingTop() - v.getPaddingTop(), View.MeasureSpec.EXACTLY);
					 
					 v.measure(childWidth, childHeight);
				 }
				 // Resets the text to its top so a previously scrolled item starts from the
				 // beginning.
				 scroller.scrollTo(0,0);
				 // Example: with a parent height of 300, text height 380 and more-control height
				 // 60, 300 < 320 shows the controls; with text height 350, 300 < 290 is false and
				 // they are hidden.
				 boolean shouldShow = scrollerParentHeight < childView.getMeasuredHeight() - moreButtonHeight;
				 View lessText = holder.lessText;
				 View moreContainer = holder.moreContainer;
				if (shouldShow) {
					// Touch is switched only when the visibility actually changes, so repeated
					// selections of the same item do not toggle it again.
					if(moreContainer.getVisibility() != View.VISIBLE){
						moreContainer.setVisibility(View.VISIBLE); 
						scroller.setTouchEnabled(true);
					}
					if(lessText.getVisibility() != View.VISIBLE){
						lessText.setVisibility(View.VISIBLE);
					}
				} else {
					if(moreContainer.getVisibility() != View.GONE){
						moreContainer.setVisibility(View.GONE); 
						scroller.setTouchEnabled(false);
					}
					if(lessText.getVisibility() != View.GONE){
						lessText.setVisibility(View.GONE);
					}
				}				
				// When both controls are hidden, scrolling by touch is enabled regardless of the
				// branch above.
				if (moreContainer.getVisibility() == View.GONE && lessText.getVisibility() == View.GONE) {
					scroller.setTouchEnabled(true);
				}
			}
        }
		
    }
	
   
    	
	/**
	 * Shows the loaded program: the list is refreshed and the loading view hidden.
	 */
	static void bindDetails(VodDetails details) {
		// Null checks are needed because onDestroy clears the adapter and loading view while a
		// posted runnable may still call this.
		if (details.adapter != null) {
			details.adapter.notifyDataSetChanged();
		}
		if (details.loadingView != null) {
			details.loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the program's details as fetched (left empty) after the details request failed, so the next
	 * update does not ask for them again; nothing is stored.
	 */
	final void updateProgramLocallyOnly() {
		// An empty description makes the hasDescription check in handleMessage pass on the next
		// update, so updateProgram runs instead of another download.
		if (program != null && program.description == null) {
			program.description = "";
		}
	}

	/**
	 * This method updates the program details.
	 */
	public final void updateProgram(ProgramDetails program) {
		// While detached, the update is dropped entirely, including the program field.
		if(activity != null){
			this.program = program;
			activity.runOnUiThread(
					new DataLoadedRunnable(this, program));
		}
	}
	
	@Override
	public final boolean allowsBackNavigation() {
		return false;
	}    

    @Override
    public final void onShown() {
        super.onShown();
        TopBar topBar = activity.topBar;
        topBar.setTitle(Screen.VOD_DETAILS);
        topBar.setupLeftButton(false);
    }
   
    @Override
    public final boolean isDismissible() {
    	return false;
    }  
    @Override
    public final boolean isFullscreen() {		
		return true;
	}

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
    	DownloadManager mgr;
        // Maps the message's what value back to the bus event type.
        EventType msgType = EventType.fromValue(msg.what);
        switch (msgType) {
        case VOD_PROGRAM_UPDATED:
        	ProgramDetails pd = this.program;
            // This event may come too soon, without description and cast.
            // We can still download the content, but we will only
            // update the header panel at a later stage, when info is received.
        	boolean hasDescription = (pd.description != null || pd.cast!= null && !this.program.cast.isEmpty());
        	if (hasDescription) {
            	this.updateProgram(pd);
            } else {
            	AppEngine engine = AppEngine.getInstance();
                mgr = engine != null ? engine.contentManager : null;
            	// The rating field carries the info file's URL; when null, a URL ending in
            	// "<genre>_<year>.info" is built and stored back into rating so later downloads
            	// reuse it.
            	String infoUrl = pd.rating;
                String genre = pd.genre;
                String year = pd.year;
                if (infoUrl == null) {                                  
                    infoUrl = new StringBuffer("http://vodinfo.example/work/")
                            .append(genre).append("_").append(year).append(".info").toString();
                    pd.rating = infoUrl;
                }
                if (mgr != null) {                      	
                    // High-priority GET with no body or encoding; the result goes to
                    // VodDetailsCallback, which holds this fragment.
                    mgr.enqueueDownload(Priority.HIGH, 
                                infoUrl, 
                                HttpMethod.GET, 
                                null, ContentEncoding.NONE, 
                                null, 2,
                                new VodDetailsCallback(this), false);
                }             
            }
            break; 
        default:
            new StringBuilder("Unhandled message:").append(msgType);
        	break;
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    /**
     * Sets loading state to true and queues the tasks that load the program's
     * recommendations.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
        super.onActivityCreated(savedInstanceState);
        
        // The loading view is shown before the recommendation tasks are queued.
        this.setLoading(true);
    	
        // A failure to create the blur helper is tolerated; the screen then shows no blurred
        // background.
        try {
            this.imageCache = new BitmapBlur(this.getActivity());
        } catch (RuntimeException e) {
            this.imageCache = null;           
        } 
        AppEngine app = AppEngine.getInstance();        
        EpgManager epg = app != null ? app.epgManager : null;
    	if (epg != null) {    		
            this.session = epg.vodRecommender;            
    	}
        
    	// Both tasks are posted on the same cutvVodDatabase, the removal task first and the
    	// recommendation load second, using the current program.
    	if (this.session != null) { 
	    	VodDataLoader loader = this.session;     
	    	ProgramDetails program = this.program;
	    	VodDataLoader nsession = this.session;       
	    	CutvService f = loader.vodService;
	    	f.cutvVodDatabase.post(new RemoveAndNotifyTask(f, program, nsession));         
    	}
    	if (this.session != null) {
	    	VodDataLoader loader = this.session;     
	    	ProgramDetails program = this.program;
	    	CutvService f = loader.vodService;
	    	f.cutvVodDatabase.post(new LoadRecommendationsTask(f, program));
    	}
    }    
    
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Other activity types leave the activity field null.
        if (act instanceof JeevesLauncherActivity) {
        	this.activity = (JeevesLauncherActivity) act;
        }
        // Registration happens on every attach and is undone in onDetach with the same handler and
        // types.
        this.handler = new Handler(this);
        EventBus.register(this.handler, VodDetails.messageTypes);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wa_rent && this.activity != null) {
            // Program details may not be set yet.
            if (this.program != null  
            		&& this.program.tags != null) {
            	
            	
		    	List<Supplier> rentalSuppliers = this.program.tags;
		    	// Several suppliers open a picker whose clicks reach onItemClick, one supplier
		    	// rents directly, and an empty list does nothing.
		    	if (rentalSuppliers.size() > 1) {
	            	
	                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
	                builder.setTitle("");
	                View view = View.inflate(activity, R.layout.rent_dialog, null);
	                builder.setView(view);
	                ListView listView = (ListView) view.findViewById(R.id.rent_list);
	                listView.setOnItemClickListener(this);
	                listView.setAdapter(new RentItemsAdapter(this));
	                dialog = builder.create();
	                dialog.show();
            	} else if (rentalSuppliers.size() > 0) {               
                	startRental(this.program, rentalSuppliers.get(0));
            	}
            	
            }
        } else if (v.getId() == R.id.wa_share && this.activity != null) {
        	
        	// Asks the activity to share with null text.
        	this.activity.shareText((String) null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        // Create, inflate and return the view hierarchy
        RelativeLayout listContainer = (RelativeLayout) inflater.inflate(R.layout.vod_details, container, false);
        
        this.horizontalList = (HorizontalListView) listContainer.findViewById(R.id.list);
        this.horizontalList.setOnItemSelectedListener(this);
        this.titleView = (TextView) listContainer.findViewById(R.id.wa_title);
        this.fullContainer = (RelativeLayout) listContainer.findViewById(R.id.wa_full_container);
        // The details panel is forced to the full screen width, read through the attached
        // activity.
        this.fullContainer.getLayoutParams().width = AppUtils.getScreenWidth((Context)this.activity);    	
        this.rentButton = (Button)listContainer.findViewById(R.id.wa_rent);
        this.shareButton = (ImageView)listContainer.findViewById(R.id.wa_share);
        this.rentButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        
        this.adapter = new VodDetailsAdapter(this);
        
        this.topBar = this.activity.topBar;
        
        this.loadingView = (RelativeLayout)listContainer.findViewById(R.id.loading);
        this.blurImageView = (ImageView)listContainer.findViewById(R.id.blurr_image_view);
        
        this.horizontalList.setAdapter(this.adapter);
        
        // Cached once so onItemSelected does not look up the resource on every selection.
        this.moreButtonHeight = this.getResources().getDimensionPixelSize(R.dimen.cc_more_button_height);

        return listContainer;
    }    
        
    @Override
    public void onDestroy() {
    	// These view references are cleared; bindDetails and setLoading check them for null before
    	// use.
    	this.horizontalList = null;
    	this.titleView = null;
    	this.adapter = null;
    	this.topBar = null;
    	this.loadingView = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Unregistering and then removing queued messages ensures handleMessage does not run after
        // the activity reference is cleared.
        EventBus.unregister(this.handler, VodDetails.messageTypes);
        this.handler.removeCallbacksAndMessages(null);
        this.activity = null;
        super.onDetach();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes program.tags directly, the same list whose size caused the dialog
        // to open.
        startRental(this.program, (Supplier) this.program.tags.get(position));
		
	}

	@Override
	public final boolean isSelected() {
		
		// Always reports this screen as selected.
		return true;
	}

}
