/*
 * Hosts the search screen, where a text field and a voice panel both feed queries into the shared
 * SearchManager taken from the AppEngine, and shows the results in an expandable list. runSearch
 * resets that manager, registers this view as its listener and starts the channel, recording,
 * local, device, cloud and TV-data searches. Results come back through onSearchResults and
 * onSearchComplete and are posted to the UI thread. Voice input moves the animation view through
 * INITIALIZED, VOICESEARCHSETUP and ENABLED via onUpdate, and the saved BOOL_VOICE_SEARCH_TV
 * preference decides whether a recognised phrase is searched on the phone or sent to the TV as a
 * global search. Views are looked up only in onAttachedToWindow, so setAppEngine and attachment
 * must come before searching, and most other methods need the view attached.
 */
package com.ixdario.philipstvapp.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.ChannelSource;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.appsettings.ApplicationSettings;
import com.ixdario.philipstvapp.search.LanguageAdapter;
import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.epg.ProgramDetails;
import com.ixdario.philipstvapp.epg.VoiceSearchListener;
import com.ixdario.philipstvapp.epg.VoiceSearchManager;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.framework.LeftPanel;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.IntentMode;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.ContentBrowseItem;
import com.ixdario.philipstvapp.services.QueryByNameTask;
import com.ixdario.philipstvapp.services.SearchChannelsByNameTask;
import com.ixdario.philipstvapp.services.SearchManager;
import com.ixdario.philipstvapp.services.SearchResultListener;
import com.ixdario.philipstvapp.services.SearchType;
import com.ixdario.philipstvapp.simplyshare.LocalPlayerFragment;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.LaunchListener;
import com.ixdario.philipstvapp.tvdata.AppLauncher;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.MediaType;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TapCallback;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.HeightAnimation;
import com.ixdario.philipstvapp.widgets.SearchList;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ixdario.philipstvapp.utils.Checks;

/**
 * One instance serves as the handler callback, text watcher, click, touch and list listener,
 * app-launch listener, voice listener and search-result listener. The list, field and button
 * listeners are wired in onAttachedToWindow, and this view is passed out as a listener in
 * runSearch, startGlobalSearch and setVisibility.
 */
public class Searchlayout extends RelativeLayout implements Handler.Callback, TextWatcher, View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, TextView.OnEditorActionListener, LaunchListener,
		VoiceSearchListener, ItemListener, UpdateListener, PositionListener, SearchResultListener {

	static final String TAG = Searchlayout.class.getSimpleName();

	/**
	 * Set true in onAttachedToWindow and false in onDetachedFromWindow. onSearchStart, onReady,
	 * onSearchStop and onItemChanged check it before touching views.
	 */
	private boolean attached;

	/**
	 * Built with this view as its Callback, so EventBus messages for EVENTS are handled in
	 * handleMessage on the looper of the thread that created the view.
	 */
	private final Handler handler = new Handler(this);

	/**
	 * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so both calls
	 * must use this same array.
	 */
	private static final EventType[] EVENTS = { EventType.THUMBNAIL_IMAGE_DOWNLOADED, EventType.SETTINGS_VOICE_LANGAUGE_CHANGE,
			EventType.ADM_TV_CAPABILITY_ADDED, EventType.ADM_TV_CAPABILITY_LOST, EventType.NM_WIFI_DISABLED, EventType.NM_WIFI_ENABLED,
			EventType.AE_TV_SELECTION_CHANGE };
	/**
	 * Set by onItemLongClick so that the child click which can follow a long press is skipped.
	 * onChildClick resets it after every call.
	 */
	private boolean ignoreChildClick;
	/**
	 * Holds row views for reuse. onPositionChanged takes rows from the front of this list before
	 * it inflates new childrow layouts.
	 */
	final List recycledViews = new ArrayList();

	private View rootView = null;

	private VoiceSearchAnimationView voiceAnimationView = null;

	private TextView voiceStatusLabel = null;

	private VoiceSearchManager voiceRecognizer = null;

	RelativeLayout voiceSearchWrapper = null;

	private HorizontalScrollView voiceResultContainer = null;

	private LinearLayout voiceResultLayout = null;

	private HorizontalScrollView voiceWrapperResultContainer = null;

	private LinearLayout voiceWrapperResultLayout = null;

	SearchList searchList = null;

	public SearchExpandableAdapter searchAdapter = null;

	EditText searchEditText = null;

	ImageView clearButton = null;

	ImageView micButton = null;

	RelativeLayout loadingLayout = null;
	ProgressBar loadingProgress = null;

	TextView noResultView = null;

	/**
	 * The last text or voice query. updateVoiceState puts it back in the field, and a tap on the
	 * voice wrapper hides the voice panel only when it is non-blank.
	 */
	String lastQuery = null;

	private AppEngine appEngine = null;

	private SearchUpdateListener searchUpdateListener = null;

	private View searchParent = null;
	private ImageButton onTvButton = null;
	private ImageButton onPhoneButton = null;
	ArrayAdapter languageAdapter = null;
	Spinner languageSpinner = null;
	Button languageButton = null;
	/**
	 * The mic button switches this to VOICE_SEARCH. updateVoiceState shows the voice panel only in
	 * that mode.
	 */
	public SearchMode searchMode = SearchMode.TEXT_SEARCH;

	/**
	 * The constructors only pass their arguments to RelativeLayout. Every view field stays null
	 * until onAttachedToWindow runs.
	 */
	public Searchlayout(Context context) {
		super(context);
	}

	public Searchlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Searchlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Hides the mic on any edit. onTextChanged shows it again once the text becomes empty.
		micButton.setVisibility(View.GONE);
	}

	/**
	 * Resets the shared SearchManager and fans the query out to every search source. The sources
	 * report into that manager, and it reports back to this view through onSearchResults and
	 * onSearchComplete. appEngine must already be set.
	 */
	final void runSearch(String query) {

		noResultView.setVisibility(View.GONE);
		loadingProgress.setVisibility(View.GONE);
		// The loading layout is shown only when voice search targets the phone, that is when
		// BOOL_VOICE_SEARCH_TV is false.
		if (!Preferences.getBoolean(SettingKey.BOOL_VOICE_SEARCH_TV))
			loadingLayout.setVisibility(View.VISIBLE);

		voiceSearchWrapper.setVisibility(View.GONE);
		searchList.setVisibility(View.GONE);

		// The manager is reset before any task starts, so results held from the previous query are
		// cleared and callbacks go to this view.
		SearchManager cloudSearch = appEngine.dlnaManager;

		cloudSearch.context = getContext();
		cloudSearch.searchString = query.trim();
		cloudSearch.results.clear();
		cloudSearch.listener = Searchlayout.this;
		cloudSearch.searchCount = 0;

		CutvService contentService = cloudSearch.contentManager;
		Checks.checkNotNull(CutvService.TAG, cloudSearch);
		contentService.channelDatabase.post(new SearchChannelsByNameTask(contentService, query, cloudSearch));
		contentService = cloudSearch.contentManager;
		Checks.checkNotNull(CutvService.TAG, cloudSearch);
		contentService.recordingDatabase.post(new QueryByNameTask(contentService, query, cloudSearch));
		// These two objects are neither kept nor started here. Whatever work they do begins in
		// their constructors.
		new LocalSearchThread(query, cloudSearch);
		new DeviceSearchThread(query, cloudSearch);
		// Starts three cloud searches on the same manager, one each for EPG, CUT_TV and VOD.
		cloudSearch.search(query, SearchType.EPG);
		cloudSearch.search(query, SearchType.CUT_TV);
		cloudSearch.search(query, SearchType.VOD);
		new TvDataSearchTask(query, cloudSearch).execute(query);
	}

	/**
	 * Shows the phone/TV toggle row only while a TV is connected. Without a TV it forces phone
	 * mode and saves BOOL_VOICE_SEARCH_TV as false, so runSearch, onResult and setVisibility treat
	 * later voice searches as phone searches.
	 */
	private void updateVoiceButtons() {
		if (isTvConnected()) {
			searchParent.setVisibility(View.VISIBLE);
			onTvButton.setEnabled(true);
		} else {
			searchParent.setVisibility(View.INVISIBLE);
			onTvButton.setEnabled(false);
			onTvButton.setSelected(false);
			onPhoneButton.setSelected(true);
			Preferences.putBoolean(SettingKey.BOOL_VOICE_SEARCH_TV, false);
		}

		// During VOICESEARCHSETUP all three buttons are disabled. INITIALIZED and ERROR enable the
		// language and phone buttons again, but the TV button is enabled only by the connection
		// branch above. Any other state leaves the enabled flags as they were.
		if (voiceAnimationView.getVoiceSearchState() == VoiceSearchState.VOICESEARCHSETUP) {
			languageButton.setEnabled(false);
			onTvButton.setEnabled(false);
			onPhoneButton.setEnabled(false);
		} else if (voiceAnimationView.getVoiceSearchState() == VoiceSearchState.INITIALIZED
				|| voiceAnimationView.getVoiceSearchState() == VoiceSearchState.ERROR) {
			languageButton.setEnabled(true);
			onPhoneButton.setEnabled(true);
		}
	}

	/**
	 * In voice mode it shows the panel and resets the state to INITIALIZED. The onUpdate call then
	 * moves it to VOICESEARCHSETUP and prepares the voice screen.
	 */
	private void updateVoiceState() {
		if (searchMode == SearchMode.VOICE_SEARCH) {
			voiceAnimationView.setVisibility(View.VISIBLE);
			voiceSearchWrapper.setVisibility(View.VISIBLE);

			voiceAnimationView.setVoiceSearchState(VoiceSearchState.INITIALIZED);
			onUpdate();
		} else {
			voiceAnimationView.setVisibility(View.GONE);
			voiceSearchWrapper.setVisibility(View.GONE);
		}
		// The last query is put back in the field only when a search for it has finished, shown
		// either by results in the adapter or by the no-result label.
		if (lastQuery != null && (!searchAdapter.isEmpty() || noResultView.getVisibility() == View.VISIBLE)) {
			searchEditText.setText(lastQuery);
		}
	}

	// Shows the result list and hides the progress, empty and voice views
	static void showSearchResults(Searchlayout searchlayout) {
		searchlayout.noResultView.setVisibility(View.GONE);
		searchlayout.loadingProgress.setVisibility(View.GONE);
		searchlayout.loadingLayout.setVisibility(View.VISIBLE);
		searchlayout.voiceSearchWrapper.setVisibility(View.GONE);
		searchlayout.searchList.setVisibility(View.VISIBLE);
	}

	private void showSearchContainer() {
		rootView.findViewById(R.id.search_layout_search_container).setVisibility(View.VISIBLE);
	}

	/**
	 * Flag 0 hides the keyboard with no conditions, using the window token of the search field.
	 */
	private void hideKeyboard() {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEditText.getWindowToken(),
				0);
	}

	/**
	 * Returns true only when TV control is supported, the context is a BaseFragmentActivity, and a
	 * current device exists that has JSON_NOTIFICATION capability and an intent mode other than
	 * NONE.
	 */
	private boolean isTvConnected() {
		if (DeviceUtils.isTvControlSupported() && getContext() instanceof BaseFragmentActivity) {
			AppDevice currentDevice = BaseFragmentActivity.getDeviceManagerFromEngine();
			if (currentDevice != null && currentDevice.hasCapability(ServiceType.JSON_NOTIFICATION)
					&& currentDevice.getAuthSettings().intentMode != IntentMode.NONE) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onSearchStart() {
		// The buttons are enabled first, and then updateVoiceButtons disables them again if the
		// state calls for it.
		if (attached) {
			voiceStatusLabel.setText(getResources().getString(R.string.voice_search_did_not_understand));
			onPhoneButton.setEnabled(true);
			languageButton.setEnabled(true);
			updateVoiceButtons();
		}

	}

	@Override
	public final void onVolumeChanged(int avgPowerDb) {
		// Passes the average power in dB to the animation view for its circle sizes. The
		// invalidate call forces a redraw with the new levels.
		voiceAnimationView.setCircleLevels(avgPowerDb);
		voiceAnimationView.invalidate();

	}

	/**
	 * Reveals the hidden children of a group, from index 4 onward, with an overlay animation
	 * instead of an instant re-layout. The rows are built in the anim_view overlay below the
	 * tapped row, which slides down into place while every visible list row from the tapped one
	 * down is pushed down by the same distance.
	 */
	@Override
	public final void onPositionChanged(int groupPosition, int position) {
		try {
			if (searchList != null) {
				long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, position);
				int flatPosition = searchList.getFlatListPosition(packedPosition);
				// getChildAt counts only the views on screen, so the flat position is converted to
				// an index relative to the first visible row.
				int startPosition = flatPosition - searchList.getFirstVisiblePosition();
				// The group is found by its index into the key order of the groups map, so that
				// order must match the group positions of the adapter.
				BrowseItem browseResultList = (BrowseItem) searchAdapter.groups.get(searchAdapter.groups.keySet().toArray()[groupPosition]);
				searchAdapter.setGroupExpanded(groupPosition, true);
				int size = browseResultList.getSize();
				int animationSize = size - 4;
				int height = getResources().getDimensionPixelSize(R.dimen.search_item_height);
				if (searchList.getChildAt(startPosition) != null) {
					int bottomOfLastVisible = searchList.getChildAt(startPosition).getBottom();
					int bottomofList = searchList.getBottom();
					// This counts the whole rows that fit between the tapped row and the bottom of
					// the list, rounded down. With a height of 100 px, a row bottom of 500 and a
					// list bottom of 800, the count is 3.
					int lastVisibleSize = (bottomofList - bottomOfLastVisible) / height;
					// Caps the animation at the rows that fit plus two. Continuing the example, a
					// group of 10 gives 10 - 4 = 6 rows, and since 3 + 2 = 5 is smaller than 6,
					// only 5 rows are animated, which are children 4 to 8.
					if (lastVisibleSize + 2 < animationSize) {
						animationSize = 2 + lastVisibleSize;
					}
					LinearLayout translateView = (LinearLayout) findViewById(R.id.anim_view);

					translateView.removeAllViews();
					translateView.setOrientation(LinearLayout.VERTICAL);
					LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height * animationSize);
					// Adds one row height to the tapped row's top, so the overlay starts at that
					// row's bottom edge.
					params.topMargin = searchList.getChildAt(startPosition).getTop() + height;
					translateView.setLayoutParams(params);
					LinearLayout childrenWrapper = new LinearLayout(getContext());
					childrenWrapper.setOrientation(LinearLayout.VERTICAL);
					childrenWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * animationSize));
					for (int i = 4; i < 4 + animationSize; i++) {
						LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
						View rowView = null;
						if (recycledViews.size() > 0) {
							rowView = (View) recycledViews.remove(0);
						}
						if (rowView == null) {
							rowView = inflater.inflate(R.layout.childrow, null, false);
							rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources()
									.getDimensionPixelSize(R.dimen.search_item_height)));
						}

						TextView childText = (TextView) rowView.findViewById(R.id.title);
						BrowseItem browseItem = (BrowseItem) searchAdapter.groups.get(searchAdapter.groups.keySet().toArray()[groupPosition]);

						childText.setText(browseItem.getName(i));

						HybridImageView listIcon = (HybridImageView) rowView.findViewById(R.id.search_data_icon);
						listIcon.setDefaultImageResId(R.drawable.cd_placeholder);
						listIcon.setErrorImageResId(R.drawable.cd_placeholder);
						// The image is cleared to the placeholder before setImage, so a recycled
						// row does not keep showing its old picture.
						listIcon.setImageUrl(null, appEngine.remoteManager.defaultImageLoader);
						browseItem.setImage(listIcon, i);
						childrenWrapper.addView(rowView);
					}
					translateView.addView(childrenWrapper);
					translateView.setVisibility(View.VISIBLE);

					// The wrapper starts one full block height above its final place and slides
					// down to it over 300 ms. setFillAfter keeps it at the end position.
					int from = -animationSize * height;
					TranslateAnimation expand = new TranslateAnimation(0, 0, from, 0);
					expand.setDuration(300);
					expand.setFillAfter(true);
					childrenWrapper.startAnimation(expand);

					int toChange = startPosition;

					for (; toChange < searchList.getChildCount(); toChange++) {
						View view = searchList.getChildAt(toChange);
						TranslateAnimation childAnimation = new TranslateAnimation(0, 0, 0, animationSize * height);
						childAnimation.setDuration(300);

						// Only the last visible row gets the listener, so ExpandAnimationListener
						// runs once, after every row has moved.
						if (toChange == searchList.getChildCount() - 1) {
							childAnimation.setAnimationListener(new ExpandAnimationListener(this, translateView, childrenWrapper));
						}
						view.startAnimation(childAnimation);
					}

				}
			}
		}

		catch (Exception exception) {
			new StringBuilder("Excpetion at onMoreClick: ").append(exception.getMessage());
		}

	}

	@Override
	public final void onItemChanged(BrowseItem item) {
		// Reached through the ContentBrowseItem listener set in onChildClick, or directly from it.
		// It hides the progress and hands the item to the activity's menu handling.
		if (attached) {
			loadingProgress.setVisibility(View.GONE);
			((JeevesLauncherActivity) getContext()).onMenuItemClicked(item, true, true);
		}
	}

	@Override
	public final void onStatusChanged(VoiceSearchState state) {
		voiceAnimationView.setVoiceSearchState(state);
		voiceAnimationView.invalidate();

	}

	/**
	 * Receives the recognised phrase, with several suggestions separated by commas. In phone mode
	 * the search bar comes back and the voice panel is reset. In TV mode onUpdate moves the voice
	 * state on.
	 */
	@Override
	public final void onResult(String strResults) {
		voiceAnimationView.invalidate();
		if (!Preferences.getBoolean(SettingKey.BOOL_VOICE_SEARCH_TV)) {
			showSearchContainer();
			if (searchAdapter.getGroupCount() > 0) {
				voiceSearchWrapper.setBackgroundColor(AppUtils.getColor(getResources(), R.color.microphone_circle_background_activated));
			}
			voiceStatusLabel.setText("");
			voiceSearchWrapper.setVisibility(View.GONE);
			Analytics.startScreen(ScreenId.SEARCH);
			voiceAnimationView.setVoiceSearchState(VoiceSearchState.INITIALIZED);
		} else {
			onUpdate();
		}

		if (strResults != null) {
			// TV search needs both the saved preference and a live TV connection. If either fails,
			// the suggestions go to the phone container instead.
			boolean tvSearch = (Preferences.getBoolean(SettingKey.BOOL_VOICE_SEARCH_TV) && isTvConnected()) ? true : false;

			View container = voiceResultContainer;
			LinearLayout results = voiceResultLayout;
			if (tvSearch) {
				container = voiceWrapperResultContainer;
				results = voiceWrapperResultLayout;
			}
			container.setVisibility(View.VISIBLE);
			results.removeAllViews();
			// For "news,weather" on the phone, "news" is searched at once and both words become
			// tappable labels. On the TV the loading view is hidden and nothing is searched until
			// a label is tapped.
			if (strResults.contains(",")) {
				String[] strings = strResults.split(",");
				if (tvSearch) {
					loadingLayout.setVisibility(View.GONE);
				} else {
					searchEditText.setText(strings[0]);
					lastQuery = strings[0];
					runSearch(strings[0]);
				}
				for (int i = 0; i < strings.length; i++) {
					TextView text = new TextView(getContext());
					text.setText(strings[i]);
					text.setTextColor(Color.WHITE);
					text.setTextSize(getResources().getInteger(R.integer.voice_search_suggestion_label));
					text.setOnClickListener(new SuggestionClickListener(this, tvSearch));
					results.addView(text);
					View separator = new View(getContext());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(
							R.dimen.voice_search_suggestion_label_separator_width), LayoutParams.MATCH_PARENT);
					separator.setLayoutParams(params);
					separator.setBackgroundColor(Color.TRANSPARENT);
					results.addView(separator);
				}
			} else {
				lastQuery = strResults;
				searchEditText.setText(strResults);
				if (tvSearch) {
					startGlobalSearch(strResults);
				} else {
					runSearch(strResults);
				}
			}
		}

	}

	@Override
	public final void onSearchResults(Map map) {
		// Results can arrive off the UI thread, so they are posted to this view's message queue
		// before being applied.
		post(new AppBoardingRunnable(this, map));
	}

	@Override
	public final void onSearchComplete(boolean showSearchIntent) {
		// Both runnables go into the same queue, so the clear step always runs before
		// SearchCompleteRunnable.
		if (showSearchIntent) {
			post(new ClearViewRunnable(this));
		}
		post(new SearchCompleteRunnable(this));
	}

	@Override
	public final void onSearchStop() {
		if (attached) {
			voiceStatusLabel.setText("Processing....");
		}

	}

	@Override
	public final void onPositionSelected(int groupPosition, int childPosition) {

		// Collapses the extra rows between child 4 of the group and the selected child.
		// hidePositions is the visible index just before child 4, so the loop stops at child 4. If
		// child 4 is at visible index 6 and the selection is at 10, rows 9, 8, 7 and 6 shrink to
		// height 0.
		long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
		int flatPosition = searchList.getFlatListPosition(packedPosition);
		int startPosition = flatPosition - searchList.getFirstVisiblePosition();
		int height = getResources().getDimensionPixelSize(R.dimen.search_item_height);
		long desiredChildItem = ExpandableListView.getPackedPositionForChild(groupPosition, 4);
		int hidePositions = searchList.getFlatListPosition(desiredChildItem) - searchList.getFirstVisiblePosition() - 1;

		for (int hide = startPosition - 1; hide > hidePositions; hide--) {

			// Rows scrolled above the top of the list have negative indices and are skipped.
			if (hide >= 0) {
				View view = searchList.getChildAt(hide);

				HeightAnimation animation = new HeightAnimation(view, true, height, 0);
				view.setAnimation(animation);
				view.startAnimation(animation);
				animation.setAnimationListener(new CollapseAnimationListener(this, view, groupPosition));
			}
		}

	}

	/**
	 * Sends the query to the selected TV as a GLOBAL_SEARCH intent, with this view as the launch
	 * listener. Nothing happens when there is no engine, no selected device or no launcher for it.
	 */
	protected final void startGlobalSearch(String query) {
		AppEngine engine = AppEngine.getInstance();
		AppDevice tv = (engine != null) ? engine.selectedDevice : null;
		AppLauncher launcher;

		TvApplication app = new TvApplication(null, null, null, "android.search.action.GLOBAL_SEARCH", 0, query, null);
		if (tv != null && (launcher = DeviceFunctionFactory.getAppLauncher(tv, this)) != null) {
			launcher.launch(app);
		}
	}

	@Override
	public final void onReady() {
		if (attached) {
			voiceStatusLabel.setText(getResources().getString(R.string.voice_search_listening));
		}

	}

	@Override
	public final void onUpdate() {
		// A single call never does both steps. This branch ends in ENABLED, so the INITIALIZED
		// check below fails. The first call from INITIALIZED only prepares the screen, and a later
		// call from VOICESEARCHSETUP or ERROR starts recognition.
		if (voiceAnimationView.getVoiceSearchState() == VoiceSearchState.VOICESEARCHSETUP
				|| voiceAnimationView.getVoiceSearchState() == VoiceSearchState.ERROR) {
			VoiceSearchManager manager = voiceRecognizer;
			// English, French and German use the "DTV" recognizer, every other language uses web search
			if (!manager.language.equals("eng-GBR") && !manager.language.equals("fra-FRA")
					&& !manager.language.equals("deu-DEU")) {
				manager.session = manager.recognizer.createRecognizer("websearch", manager.language, manager,
						manager.handler);
			} else {
				manager.session = manager.recognizer.createRecognizer("DTV", manager.language, manager,
						manager.handler);
			}
			manager.session.start();
			EventBus.post(EventType.SEARCH_VOICE);
			// Runs while the state is still VOICESEARCHSETUP or ERROR, so the buttons are disabled
			// for setup or re-enabled after an error before the state becomes ENABLED.
			updateVoiceButtons();

			voiceAnimationView.setVoiceSearchState(VoiceSearchState.ENABLED);
		}

		if (voiceAnimationView.getVoiceSearchState() == VoiceSearchState.INITIALIZED) {
			updateVoiceButtons();
			voiceAnimationView.setVoiceSearchState(VoiceSearchState.VOICESEARCHSETUP);
			noResultView.setVisibility(View.GONE);
			searchAdapter.setGroups(null);
			if (searchAdapter.getGroupCount() > 0) {
				voiceSearchWrapper.setBackgroundColor(AppUtils.getColor(getResources(), R.color.visualizer_background));
			}
			// With zero margins the voice wrapper covers the space of the search bar, and the
			// search container is made invisible below.
			setVoiceSearchWrapperMargins(true);
			rootView.findViewById(R.id.search_layout_search_container).setVisibility(View.INVISIBLE);
			hideKeyboard();

			voiceResultContainer.setVisibility(View.GONE);
			voiceStatusLabel.setText(getResources().getString(R.string.voice_search_tap));
			Analytics.stopScreen(ScreenId.SEARCH);
			Analytics.startScreen(ScreenId.VOICE_SEARCH);

		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what carries the EventType value posted through EventBus. The method returns false
		// for every message.
		EventType eventType = EventType.fromValue(msg.what);

		switch (eventType) {
		case SETTINGS_VOICE_LANGAUGE_CHANGE:
			// Syncs the spinner with the saved language index, copies its label to the button and
			// rebuilds the recognizer. The recognizer exists only after the view has first been
			// made visible.
			languageSpinner = (Spinner) rootView.findViewById(R.id.voice_search_select_language_spinner);
			int position = Preferences.getInt(SettingKey.INT_VOICE_LANGUAGE);
			languageSpinner.setSelection(position);
			String language = (String) languageSpinner.getSelectedItem();
			languageButton.setText(language);
			if (voiceRecognizer != null) {
				voiceRecognizer.initRecognizer();
			}
			break;
		case ADM_TV_CAPABILITY_ADDED:
		case ADM_TV_CAPABILITY_LOST:
		case NM_WIFI_DISABLED:
		case NM_WIFI_ENABLED:
		case AE_TV_SELECTION_CHANGE:
			updateVoiceButtons();
			break;
		}

		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		// The flag is set first, so callbacks arriving during setup already see the view as
		// attached.
		attached = true;
		super.onAttachedToWindow();
		rootView = this;

		ImageView searchIcon = (ImageView) rootView.findViewById(R.id.search_layout_search_icon);
		searchIcon.setOnClickListener(this);

		clearButton = (ImageView) findViewById(R.id.search_layout_search_clear);

		clearButton.setOnClickListener(this);

		ImageView backArrow = (ImageView) findViewById(R.id.voice_search_back);
		backArrow.setOnClickListener(this);

		micButton = (ImageView) findViewById(R.id.search_layout_mic);
		micButton.setOnClickListener(this);

		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading);
		loadingProgress = (ProgressBar) rootView.findViewById(R.id.content_loading);
		noResultView = (TextView) rootView.findViewById(R.id.no_result);
		// An edit text that is already set is kept. Every other view is looked up again on each
		// attach.
		if (searchEditText == null) {
			searchEditText = (EditText) rootView.findViewById(R.id.search_layout_search);
		}
		searchEditText.setOnEditorActionListener(this);
		searchEditText.addTextChangedListener(this);
		searchEditText.setOnTouchListener(this);
		// A new adapter is created on every attach, so results from an earlier attachment are not
		// shown.
		searchAdapter = new SearchExpandableAdapter();
		searchAdapter.listener = this;

		// The context must be both a FragmentActivity and a BaseFragmentActivity, or these casts
		// throw.
		LayoutInflater layoutInflater = ((FragmentActivity) getContext()).getLayoutInflater();
		FragmentActivity activity = (FragmentActivity) getContext();
		searchAdapter.inflater = layoutInflater;
		searchAdapter.activity = (BaseFragmentActivity) activity;

		searchList = (SearchList) rootView.findViewById(R.id.search_layout_search_results);
		searchList.setGroupIndicator(null);
		searchList.setChildDivider(null);
		searchList.setDivider(null);
		searchList.setOnChildClickListener(this);
		searchList.setOnItemLongClickListener(this);
		searchList.setAdapter(searchAdapter);

		voiceResultContainer = (HorizontalScrollView) rootView.findViewById(R.id.voice_search_result_container);
		voiceResultLayout = (LinearLayout) rootView.findViewById(R.id.voice_search_result);
		voiceWrapperResultContainer = (HorizontalScrollView) rootView.findViewById(R.id.voice_search_wrapper_result_container);
		voiceWrapperResultLayout = (LinearLayout) rootView.findViewById(R.id.voice_search_wrapper_result);

		voiceAnimationView = (VoiceSearchAnimationView) rootView.findViewById(R.id.meter_view);
		voiceStatusLabel = (TextView) rootView.findViewById(R.id.voice_search_status_label);
		voiceSearchWrapper = (RelativeLayout) rootView.findViewById(R.id.voice_search_wrapper);
		voiceSearchWrapper.setOnClickListener(this);

		voiceAnimationView.setOnHandleSearchClick(this);

		languageButton = (Button) rootView.findViewById(R.id.voice_search_select_language);
		onTvButton = (ImageButton) rootView.findViewById(R.id.voice_search_on_tv);
		onPhoneButton = (ImageButton) rootView.findViewById(R.id.voice_search_on_phone);
		languageButton.setOnClickListener(this);
		onTvButton.setOnClickListener(this);
		onPhoneButton.setOnClickListener(this);
		searchParent = rootView.findViewById(R.id.search_parent);
		updateVoiceButtons();

		languageAdapter = new LanguageAdapter(getContext());
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner = (Spinner) rootView.findViewById(R.id.voice_search_select_language_spinner);
		languageSpinner.setAdapter(languageAdapter);
		languageSpinner.setOnItemSelectedListener(new LanguageSelectionListener(this));

		int position = Preferences.getInt(SettingKey.INT_VOICE_LANGUAGE);
		// -1 means no language has been saved yet. The spinner then picks the LANGUAGES entry that
		// matches the voice code derived from the TV guide language, and keeps its default if none
		// matches.
		if (position == -1) {
			String language = ApplicationSettings.toVoiceLanguageCode(Preferences.getString(SettingKey.STRING_TV_GUIDE_LANGUAGE_CODE));
			for (int i = 0; i < ApplicationSettings.LANGUAGES.length; i++) {
				if (ApplicationSettings.LANGUAGES[i].value.equalsIgnoreCase(language)) {
					languageSpinner.setSelection(i);
					break;
				}
			}
		} else {
			languageSpinner.setSelection(position);
		}

		updateVoiceState();
		EventBus.register(handler, EVENTS);

		if (voiceSearchWrapper != null && searchAdapter.getGroupCount() > 0) {
			voiceSearchWrapper.setBackgroundColor(AppUtils.getColor(getResources(), R.color.microphone_circle_background_activated));
		}

		// Clearing and then requesting focus makes the field take focus again when the view is
		// visible.
		if (searchEditText != null && getVisibility() == View.VISIBLE) {
			searchEditText.clearFocus();
			searchEditText.requestFocus();
		} else {
			hideKeyboard();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Sends the tapped child to searchUpdateListener, cast to the type that matches its
		// group's ItemType.
		if (!ignoreChildClick) {

			BrowseItem browseItem = searchAdapter.getGroupAdapter(groupPosition);
			ItemType type = browseItem.getType();

			switch (type) {
			case CHANNEL_ITEM:
				if (searchUpdateListener != null) {
					searchUpdateListener.onChannelSelected((Channel2) browseItem.getItem(childPosition));
				}
				break;
			case NOW_ON_TV:
			case EPG_ITEM:
				if (searchUpdateListener != null) {
					searchUpdateListener.onBroadcastSelected((Broadcast) browseItem.getItem(childPosition));
				}
				break;

			case RECORDING_ITEM: {

				if (searchUpdateListener != null) {
					Recording recording = (Recording) browseItem.getItem(childPosition);
					searchUpdateListener.onRecordingSelected(recording, childPosition);
				}
				break;
			}
			case APP_ITEM:
				if (searchUpdateListener != null) {
					searchUpdateListener.onApplicationSelected((TvApplication) browseItem.getItem(childPosition));
				}
				break;
			case VOD_ITEM:
				if (searchUpdateListener != null) {
					searchUpdateListener.onVodSelected((ProgramDetails) browseItem.getItem(childPosition));
				}
				break;
			case CUTV_ITEM:
				if (searchUpdateListener != null) {
					searchUpdateListener.onCutvProgramSelected((Program) browseItem.getItem(childPosition));
				}
				break;
			case FOLDER:
				// The UPnP object type is read with getIntegerValue(9). Media items play locally
				// as a one-item list starting at index 0, and containers are browsed further.
				UPnPAVObject object = (UPnPAVObject) searchAdapter.getChild(groupPosition, childPosition);
				UPnPAVInfo.ObjectType objectType = UPnPAVInfo.ObjectType.getType(object.getIntegerValue(9));
				switch (objectType) {
				case IMAGEITEM:
				case VIDEOITEM:
				case AUDIOITEM:
					loadingProgress.setVisibility(GONE);
					LocalPlayerFragment fragment = (LocalPlayerFragment) ((JeevesLauncherActivity) getContext()).getOrCreatePlayerFragment(
							ChannelSource.LOCAL_DLNA, false);
					fragment.setLocalPlayer(new UPnPAVObject[] { object }, 0, false, false, true);
					break;
				case CONTAINER:
					loadingProgress.setVisibility(VISIBLE);
					Object data = object.getTag();
					// The cast requires FOLDER groups to be UpnpItemsAdapter instances, because
					// their serviceLocator is needed to browse the child container.
					UpnpItemsAdapter adapter = (UpnpItemsAdapter) browseItem;
					ContentBrowseItem childBrowseItem = new ContentBrowseItem(adapter.serviceLocator, object);
					// With no tag, the item is registered with this view as its listener and then
					// expanded. When the tag already holds data, the item goes straight to
					// onItemChanged.
					if (data == null) {
						childBrowseItem.setListener(Searchlayout.this);
						childBrowseItem.setExpanded(true);
					} else {
						onItemChanged(childBrowseItem);
					}
					break;
				default:
					new StringBuilder("Error while fetching th icon ").append(type);
					break;
				}

				break;
			default:
				break;
			}
		}
		// Reset after every click, so one long press suppresses only the next child click.
		ignoreChildClick = false;
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_layout_search_icon:
			// The search icon and the back arrow both close the screen through
			// setVisibility(GONE), which also detaches the search listener.
			setVisibility(View.GONE);
			if (searchUpdateListener != null) {
				searchUpdateListener.onSearchClosed();
			}
			hideKeyboard();

			break;
		case R.id.search_layout_search_clear:
			// Empties the field, the voice suggestions and the results, then shows the keyboard
			// with SHOW_IMPLICIT, which is flag 1.
			searchEditText.setText("");
			voiceResultLayout.removeAllViews();
			searchAdapter.setGroups(null);
			loadingLayout.setVisibility(View.GONE);
			noResultView.setVisibility(View.GONE);
			searchEditText.requestFocus();
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, 1);
			break;
		case R.id.search_layout_mic:

			if (loadingProgress != null) {
				loadingProgress.setVisibility(View.GONE);
			}

			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
			}

			// Enters voice mode at INITIALIZED. onUpdate then moves it to VOICESEARCHSETUP and
			// prepares the voice screen.
			searchMode = SearchMode.VOICE_SEARCH;
			voiceSearchWrapper.setVisibility(View.VISIBLE);
			voiceAnimationView.setVisibility(View.VISIBLE);

			voiceAnimationView.setVoiceSearchState(VoiceSearchState.INITIALIZED);
			onUpdate();

			break;
		case R.id.voice_search_wrapper:

			// Tapping the panel returns to the results only when a non-blank earlier query exists,
			// the voice state is idle and the search targets the phone.
			if (lastQuery != null && lastQuery.trim().length() > 0 && voiceAnimationView.getVoiceSearchState() == VoiceSearchState.INITIALIZED
					&& !Preferences.getBoolean(SettingKey.BOOL_VOICE_SEARCH_TV)) {
				voiceSearchWrapper.setVisibility(View.GONE);
			}

			break;
		case R.id.voice_search_back:

			if (loadingProgress != null) {
				loadingProgress.setVisibility(View.GONE);
			}
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
			}
			setVisibility(View.GONE);
			if (searchUpdateListener != null) {
				searchUpdateListener.onSearchClosed();
			}
			hideKeyboard();

			break;
		case R.id.voice_search_select_language:
			int position = Preferences.getInt(SettingKey.INT_VOICE_LANGUAGE);

			// The spinner is first synced to the saved index, then its dropdown is opened as if
			// the spinner had been tapped.
			languageSpinner.setSelection(position);
			languageSpinner.performClick();
			break;
		case R.id.voice_search_on_phone:
			onTvButton.setSelected(false);
			onPhoneButton.setSelected(true);
			// The saved preference is read by runSearch, onResult, updateVoiceButtons and
			// setVisibility.
			Preferences.putBoolean(SettingKey.BOOL_VOICE_SEARCH_TV, false);
			break;
		case R.id.voice_search_on_tv:
			onTvButton.setSelected(true);
			onPhoneButton.setSelected(false);
			Preferences.putBoolean(SettingKey.BOOL_VOICE_SEARCH_TV, true);
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		// Pending messages are dropped, so handleMessage never runs against a detached layout.
		EventBus.unregister(handler, EVENTS);
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String query = v.getText().toString();
		// Only the search action of the keyboard does anything. An empty query just hides the
		// keyboard. A search runs on the trimmed text while lastQuery keeps the text as typed.
		// Returning false leaves the default editor handling in place.
		if (query != null && query.length() > 0 && actionId == EditorInfo.IME_ACTION_SEARCH) {
			Analytics.trackEvent(EventCategory.SEARCH, EventAction.SEARCH_TEXT, "Free", -1L);

			voiceResultContainer.setVisibility(View.GONE);
			searchAdapter.setGroups(null);
			runSearch(query.trim());
			lastQuery = query;
			hideKeyboard();
		} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard();
		}
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// The flag is set before anything else, since returning false below lets the list deliver
		// its normal click, which onChildClick then skips.
		ignoreChildClick = true;

		// The id is tested with getPackedPositionType, so only child rows are handled and group
		// headers are ignored.
		if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			long pos = searchList.getExpandableListPosition(position);
			int groupNum = ExpandableListView.getPackedPositionGroup(pos);
			int childNum = ExpandableListView.getPackedPositionChild(pos);
			BrowseItem browseResutlLists = searchAdapter.getGroupAdapter(groupNum);
			ItemType type = browseResutlLists.getType();
			Channel2 simpleChannel;
			switch (type) {
			case CHANNEL_ITEM:
				if (searchUpdateListener != null) {
					searchUpdateListener.onChannelLongClicked((Channel2) browseResutlLists.getItem(childNum));
				}
				break;
			case NOW_ON_TV:
			case EPG_ITEM:
				Broadcast broadCast = (Broadcast) browseResutlLists.getItem(childNum);
				// For broadcasts, the program field of type Channel2 is passed on as the channel
				// that was long-clicked.
				simpleChannel = broadCast.program;
				if (searchUpdateListener != null) {
					searchUpdateListener.onChannelLongClicked(simpleChannel);
				}
				break;
			case FOLDER:
				UPnPAVObject object = (UPnPAVObject) searchAdapter.getChild(groupNum, childNum);
				UPnPAVInfo.ObjectType objectType = UPnPAVInfo.ObjectType.getType(object.getIntegerValue(9));
				switch (objectType) {
				case IMAGEITEM:
				case VIDEOITEM:
				case AUDIOITEM:

					loadingProgress.setVisibility(GONE);
					LocalPlayerFragment fragment = (LocalPlayerFragment) ((JeevesLauncherActivity) getContext()).getOrCreatePlayerFragment(
							ChannelSource.LOCAL_DLNA, false);
					fragment.setLocalPlayer(new UPnPAVObject[] { object }, 0, false, false, true);
					break;
				default:
					new StringBuilder("Error while fetching th icon ").append(type);
					break;
				}

				break;
			case CUTV_ITEM:
				// Builds a tap action for the selected device from the program's start time and id
				// with the CUTV media type. It runs that action if one exists, and then reports
				// the program as selected.
				if (appEngine != null) {
					Program program = (Program) browseResutlLists.getItem(childNum);
					TapCallback callback = DeviceFunctionFactory.createRemoteFunction(appEngine.selectedDevice, new CutvResponseListener(this),
							program.startTime, MediaType.CUTV, program.id, "");

					if (callback != null) {
						callback.onTap();
					}
					if (searchUpdateListener != null) {
						searchUpdateListener.onCutvProgramSelected((Program) browseResutlLists.getItem(childNum));
					}
				}
				break;

			case RECORDING_ITEM:
				if (searchUpdateListener != null) {
					Recording recording = (Recording) browseResutlLists.getItem(childNum);
					AppDevice appDevice = AppEngine.getInstance().selectedDevice;
					if (appDevice != null) {
						TvDataManager tvDataManager = (TvDataManager) appDevice.getCapability(ServiceType.TV_DATA_MANAGER);
						// Statuses 2 and 6 pass the recording's index in the scheduled list.
						// Statuses 0 and 1 pass its index in the recordings list. Any other status
						// does nothing.
						switch (recording.status) {
						case 2:
						case 6:
							int removeSchedule = tvDataManager.recordingManager.indexOfScheduledItem(recording);
							searchUpdateListener.onScheduledRecordingSelected(removeSchedule);
							break;
						case 0:
						case 1:
							int remove = tvDataManager.recordingManager.indexOfRecording(recording);
							searchUpdateListener.onRecordingSelected(recording, remove);
							break;
						}
					}
				}
				break;
			}
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String query = s.toString();
		// The current visibility is checked so the clear and mic buttons switch only when the text
		// moves between empty and non-empty.
		if (query.length() > 0 && clearButton.getVisibility() != View.VISIBLE) {
			clearButton.setVisibility(View.VISIBLE);
			micButton.setVisibility(View.GONE);
		} else if (query.length() == 0 && clearButton.getVisibility() == View.VISIBLE) {
			clearButton.setVisibility(View.GONE);
			micButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.search_layout_search:
			switch (event.getAction()) {
			// On finger-up with text present, the clear button is shown. Returning false lets the
			// EditText still handle the touch itself.
			case MotionEvent.ACTION_UP:
				Editable editable = searchEditText.getText();
				if (editable != null && editable.toString().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
					micButton.setVisibility(View.GONE);
				}
				v.performClick();
				break;
			}
		}
		return false;
	}

	/**
	 * Must be called before runSearch, setVisibility(GONE) or a CUTV long-click can reach the
	 * search manager and devices.
	 */
	public void setAppEngine(AppEngine engine) {
		this.appEngine = engine;
	}

	/**
	 * Works only after onAttachedToWindow, because searchEditText is null before that.
	 */
	public void setInitString(String init) {
		searchEditText.setText(init);
	}

	public void setSearchUpdateListener(SearchUpdateListener listener) {
		this.searchUpdateListener = listener;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Closing clears the manager's listener and count and hides both suggestion containers. It
		// then moves focus to the clear button and switches analytics to the menu screen.
		if (visibility == View.GONE) {
			LeftPanel frame = (LeftPanel) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.left_frame);
			if (frame != null && searchEditText != null) {
				searchEditText.clearFocus();

			}
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
			}
			if (appEngine != null && appEngine.dlnaManager != null) {
				SearchManager searchManager = appEngine.dlnaManager;
				// Reset listener and count
				searchManager.listener = null;
				searchManager.searchCount = 0;
			}

			if (clearButton != null) {
				clearButton.requestFocus();
			}
			if (voiceResultContainer != null) {
				voiceResultContainer.setVisibility(View.GONE);
			}
			if (voiceWrapperResultContainer != null) {
				voiceWrapperResultContainer.setVisibility(View.INVISIBLE);
			}
			Analytics.stopScreen(ScreenId.SEARCH);
			Analytics.startScreen(ScreenId.MENU);
		} else if (visibility == View.VISIBLE) {
			// Opening needs the view attached, since the label and buttons are used without null
			// checks. It creates a new VoiceSearchManager each time, with this view as its
			// listener.
			searchEditText.requestFocus();
			voiceRecognizer = new VoiceSearchManager(getContext());
			voiceRecognizer.listener = this;
			((InputMethodManager) ((Activity) getContext()).getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, 1);
			if (voiceSearchWrapper != null) {
				voiceSearchWrapper.setVisibility(View.VISIBLE);
				if (searchAdapter.getGroupCount() > 0) {
					voiceSearchWrapper.setBackgroundColor(AppUtils.getColor(getResources(), R.color.microphone_circle_background_activated));
				}
				voiceAnimationView.setVoiceSearchState(VoiceSearchState.INITIALIZED);
			}
			voiceStatusLabel.setText("");
			// The TV toggle is selected only when the saved preference asks for it and the TV
			// button is currently enabled.
			if (Preferences.getBoolean(SettingKey.BOOL_VOICE_SEARCH_TV) && onTvButton.isEnabled()) {
				onTvButton.setSelected(true);
				onPhoneButton.setSelected(false);
			} else {
				onPhoneButton.setSelected(true);
				onTvButton.setSelected(false);
			}
			showSearchContainer();
			setVoiceSearchWrapperMargins(false);
			voiceAnimationView.invalidate();
			updateVoiceState();
			searchEditText.setSelection(searchEditText.getText().length());
			Analytics.stopScreen(ScreenId.MENU);
			Analytics.startScreen(ScreenId.SEARCH);

			if (rootView != null) {
				languageSpinner = (Spinner) rootView.findViewById(R.id.voice_search_select_language_spinner);
				String language = (String) languageSpinner.getSelectedItem();
				languageButton.setText(language);
			}
		}
	}

	/**
	 * true removes every margin, so the voice wrapper fills the space used during voice setup.
	 * false offsets it by the search bar height so the bar stays visible above it. setLayoutParams
	 * applies the change.
	 */
	protected void setVoiceSearchWrapperMargins(boolean state) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceSearchWrapper.getLayoutParams();
		if (state) {
			params.setMargins(0, 0, 0, 0);
		} else {
			params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.search_bar_container_height), 0, 0);
		}
		voiceSearchWrapper.setLayoutParams(params);
	}

}
