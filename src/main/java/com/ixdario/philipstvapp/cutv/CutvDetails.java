/*
 * Fragment that shows catch-up TV programs as a horizontal card list, with details, record and
 * share buttons and a blurred background for the selected card. The host sets `programs` (and
 * optionally `targetProgramId` or `selectedIndex`) before the view is built. `onActivityCreated`
 * then picks the start card and posts a scroll to it. Each selection through `onItemSelected`
 * refreshes the info text, starts an item resolve task and requests the thumbnail. The shared
 * `handler` receives the blurred bitmap and, only between `onStart` and `onStop`, the favourite
 * and program-update events.
 */
package com.ixdario.philipstvapp.cutv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.effects.BitmapBlur;
import com.ixdario.philipstvapp.epg.CutvManager;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.EpgItemResolveTask;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.MediaType;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TapCallback;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.HorizontalListView;
import com.ixdario.philipstvapp.widgets.ItemListener;
import com.ixdario.philipstvapp.widgets.Scroller;

import java.util.List;

public class CutvDetails extends BaseMainFragment implements Handler.Callback, View.OnClickListener, ItemListener {
    /**
     * Name used as the prefix for the string builders in `onClick`.
     */
    static final String TAG = CutvDetails.class.getSimpleName();
    /**
     * Event types the handler is registered for in `onStart` and removed from in `onStop`;
     * `handleMessage` reacts to both.
     */
    private static final EventType[] observedEvents = {EventType.MARKED_FAV, EventType.CUTV_PROGRAM_UPDATED};
    /**
     * DATA when `programs` has entries, ERROR when it is null or empty; `onItemSelected` does
     * nothing unless this is DATA.
     */
    CutvLoadState loadState;
    JeevesLauncherActivity activity;
    Scroller scroller;
    private TopBar topBar;
    List displayedPrograms;
    private CutvDetailsAdapter adapter;
    RelativeLayout loadingView;
    HorizontalListView listView;
    /**
     * Index of the last selected card, reused by MARKED_FAV to scroll back after the adapter
     * refreshes.
     */
    int currentPosition;
    /**
     * Height of the "more" button in pixels, subtracted from the content height in the overflow
     * test.
     */
    int moreButtonHeight;
    private RelativeLayout contentContainer;
    Program selectedProgram;
    ImageView blurImageView;
    BitmapBlur imageLoader;
    private final Handler handler = new Handler(this);
    /**
     * Must be filled by the caller before `onActivityCreated`, which copies it into
     * `displayedPrograms`.
     */
    public List programs = null;
    private TextView airedText = null;
    private TextView titleText = null;
    private Button recordButton = null;
    /**
     * Id of the program to open on; -1 means no target and the start index is used as is.
     */
    public int targetProgramId = -1;
    public int selectedIndex = -1;
    private ImageView shareButton = null;

    /**
     * Posts the scroll rather than running it at once, so it happens after the current layout or
     * callback pass.
     */
    private void selectPosition(int idx) {
        handler.post(new ScrollToIndexRunnable(this, idx));
    }

    // Shows the "more" views and enables scrolling only when the content is taller than its container
    static void updateScrollIndicators(CutvDetails details, CutvCardHolder holder) {
        // A null holder leaves the scroller and indicators untouched.
        if (holder != null) {
            details.scroller = holder.scroller;
            int parentHeight = ((View) details.scroller.getParent()).getMeasuredHeight();
            View content = holder.scrollChild;
            details.scroller.scrollTo(0, 0);
            // Example: parent 400px, content 500px, button 80px gives 400 < 420, so the content
            // overflows; with content 460px, 400 < 380 is false and the indicators are hidden.
            boolean overflows = parentHeight < content.getMeasuredHeight() - details.moreButtonHeight;
            View moreIndicator = holder.moreContainer;
            View moreButton = holder.lessText;
            if (overflows) {
                if (moreButton.getVisibility() != View.VISIBLE) {
                    moreButton.setVisibility(View.VISIBLE);
                    details.scroller.setTouchEnabled(true);
                }
                if (moreIndicator.getVisibility() != View.VISIBLE) {
                    moreIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                if (moreButton.getVisibility() != View.GONE) {
                    moreButton.setVisibility(View.GONE);
                    details.scroller.setTouchEnabled(false);
                }
                if (moreIndicator.getVisibility() != View.GONE) {
                    moreIndicator.setVisibility(View.GONE);
                }
            }
            // When both views end up hidden, touch is turned back on, so the disabled state set in
            // the else branch above does not last past this call.
            if (moreButton.getVisibility() == View.GONE && moreIndicator.getVisibility() == View.GONE) {
                details.scroller.setTouchEnabled(true);
            }
        }
    }

    private void showProgramInfo(Program program) {
        // A null program leaves the previous title and aired text on screen.
        if (program != null) {
            // Parses the program's genre field with the pattern yyyy-MM-dd'T'HH:mm and reformats
            // it as MMMM dd yyyy; a null or empty result becomes an empty string.
            String formattedDate = AppUtils.formatDate(AppUtils.parseDate(program.genre, "yyyy-MM-dd'T'HH:mm"), "MMMM dd yyyy");

            if (formattedDate == null || formattedDate.isEmpty()) {
                formattedDate = "";
            }
            titleText.setText(getResources().getString(R.string.watch_action_catch_up));
            String str = program.channelName;
            if (str == null) {
                str = "";
            }
            // The channel name goes into the aired template, followed by a dash and the formatted
            // date.
            airedText.setText(String.format(getResources().getString(R.string.recordings_aired), str) + "-" + formattedDate);
        }
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.CUTV_DETAIL;
    }

    @Override
    public final boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public final boolean isSelected() {
        return true;
    }

    @Override
    public final void onItemSelected(View view, int i) {
        // In ERROR state the list holds no programs, so selections are ignored.
        if (loadState == CutvLoadState.DATA) {
            blurImageView.setBackgroundResource(android.R.color.transparent);
            if (contentContainer.getVisibility() != View.VISIBLE) {
                contentContainer.setVisibility(View.VISIBLE);
            }
            // The bound check keeps `getItem` within the adapter's range; an index at or past the
            // count skips the program update but still sets the buttons.
            if (adapter != null && i < adapter.getCount()) {
                Program program = (Program) adapter.getItem(i);
                selectedProgram = program;
                // Both indices are stored: `currentPosition` for the favourite refresh and the
                // public `selectedIndex`.
                selectedIndex = currentPosition = i;
                showProgramInfo(program);
                EpgManager manager = AppEngine.getInstance().epgManager;
                if (manager != null) {
                    CutvManager cutvManager = manager.todRecommender;
                    CutvService cutvService = cutvManager.cutvService;
                    // Posts a resolve task for the chosen program to the CUTV service's VOD
                    // database handler; no task is posted without an EPG manager.
                    cutvService.cutvVodDatabase.post(new EpgItemResolveTask(cutvService, program, cutvManager));
                }
            }
            AppDevice appDevice = AppEngine.getInstance().selectedDevice;
            // Record and share are shown only when a device is selected and it supports JSON
            // notifications.
            if (appDevice == null || !appDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                recordButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            } else {
                recordButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }
            if (selectedProgram != null && selectedProgram.thumbnailUrl != null) {
                String programThumbUrl = selectedProgram.thumbnailUrl;
                // The thumbnail is loaded at the sampling size from resources; `CutvImageListener`
                // receives the result.
                getEngine().remoteManager.defaultImageLoader.get(programThumbUrl, new CutvImageListener(this),
                        getResources().getDimensionPixelSize(R.dimen.image_sampling_width),
                        getResources().getDimensionPixelSize(R.dimen.image_sampling_height));
            }
            // Deferred through the handler so it runs after this selection callback returns.
            handler.post(new TagClickRunnable(this, view));
        }
    }

    @Override
    public final boolean isFullscreen() {
        return true;
    }

    @Override
    public final boolean isDismissible() {
        // Dismissal needs more than one card, loaded data and a scroller that is set and not
        // scrolling.
        return adapter != null && adapter.getCount() > 1 && loadState == CutvLoadState.DATA && scroller != null && !scroller.scrolling;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages with what 2000 carry a Bitmap in `obj`; it fades in over 200 ms from a
        // transparent colour layer.
        if (message.what == 2000) {
            Bitmap bitmap = (Bitmap) message.obj;
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new ColorDrawable(0), new BitmapDrawable(getResources(), bitmap)});
            AppUtils.setImageWithTransition(blurImageView, transitionDrawable);
            transitionDrawable.startTransition(200);
        } else {
            // Any other value is mapped through `EventType.fromValue` to one of the observed
            // events.
            EventType fromId = EventType.fromValue(message.what);
            switch (fromId) {
                case MARKED_FAV:
                    // Re-renders the cards and scrolls back to the saved position, because the
                    // refresh can move the list.
                    adapter.notifyDataSetChanged();
                    selectPosition(currentPosition);
                    break;
                case CUTV_PROGRAM_UPDATED:
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (message.obj instanceof Program) {
                        // Only a Program payload updates the text; the loading view is hidden
                        // either way.
                        showProgramInfo((Program) message.obj);
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning false marks the message as not handled.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        List list = programs;
        displayedPrograms = list;
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            loadState = CutvLoadState.DATA;
            // An empty or missing list switches to ERROR and fills the detail area with a
            // no-content title and a blank aired line.
            if (list == null || list.size() <= 0) {
                loadState = CutvLoadState.ERROR;
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setSelectedIndex(0);
                }
                contentContainer.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.cop_no_content));
                AppDevice selectedDev = AppEngine.getInstance().selectedDevice;
                // As in `onItemSelected`, the buttons need a device with JSON notifications; in
                // this case they become invisible and keep their space, and record is relabelled
                // as play.
                if (selectedDev == null || !selectedDev.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                    recordButton.setVisibility(View.INVISIBLE);
                    shareButton.setVisibility(View.INVISIBLE);
                } else {
                    recordButton.setVisibility(View.VISIBLE);
                    recordButton.setText(R.string.watch_action_play);
                    recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);
                    shareButton.setVisibility(View.VISIBLE);
                }
                airedText.setText(" ");
                loadingView.setVisibility(View.GONE);
            } else {

                programs = list;
                // The search starts at `selectedIndex`, clamped to 0 when it is -1.
                int i = Math.max(selectedIndex, 0);
                // Example: `targetProgramId` 7 and ids [3, 7, 9] stop the loop at index 1. If no
                // id matches, the index ends equal to the list size. The search only runs when the
                // adapter has more than one item.
                if (targetProgramId >= 0 && adapter.getCount() > 1) {
                    int i2 = targetProgramId;
                    while (i < programs.size() && Integer.valueOf(((Program) programs.get(i)).id).intValue() != i2) {
                        i++;
                    }
                }
                selectPosition(i);
            }
        }
        try {
            // If the blur loader throws a RuntimeException it stays null, so its users must check
            // for null.
            imageLoader = new BitmapBlur(getActivity());
        } catch (RuntimeException e) {
            imageLoader = null;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Other host activities leave `activity` null, which turns `onClick` into a no-op and
        // fails `onCreateView` and `onShown`.
        if (context instanceof JeevesLauncherActivity) {
            activity = (JeevesLauncherActivity) context;
        }
    }

    @Override
    public void onClick(View view) {
        if (activity != null) {
            // Record is handled only with a selected program. It builds a device function from the
            // selected device, this fragment's callback, the program's start time and id as CUTV
            // media. A null function is not tapped, but analytics and `onOnlineTvSelected` still
            // run.
            if (view.getId() == R.id.wa_record) {

                new StringBuilder().append(TAG).append("--Kira");

                AppEngine instance = AppEngine.getInstance();
                AppDevice selectedDev = instance.selectedDevice;
                if (selectedProgram != null) {
                    String selectedDeviceAddress = selectedProgram.startTime;
                    new StringBuilder().append(TAG).append("--Kira");
                    new StringBuilder("onClick()==>      selectedDev: ").append(selectedDev);
                    new StringBuilder().append(TAG).append("--Kira");
                    new StringBuilder().append(TAG).append("--Kira");
                    new StringBuilder("onClick()==>       CutvItemId: ").append(selectedProgram.id);
                    TapCallback merlinCallback = DeviceFunctionFactory.createRemoteFunction(selectedDev, new CutvDetailsCallback(this), selectedDeviceAddress, MediaType.CUTV, selectedProgram.id, "");
                    if (merlinCallback != null) {
                        merlinCallback.onTap();
                    } else {
                        new StringBuilder().append(TAG).append("--Kira");
                    }
                    Analytics.trackEvent(EventCategory.INTENT_PUSH, EventAction.IP_CUTV, "CutvDetails", -1L);
                    activity.onOnlineTvSelected(selectedProgram);
                } else {
                    new StringBuilder().append(TAG).append("--Kira");
                }
            } else if (view.getId() == R.id.wa_share) {
                // Share passes null text to the host activity.
                activity.shareText((String) null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        RelativeLayout viewGroup2 = (RelativeLayout) layoutInflater.inflate(R.layout.cutv_details, viewGroup, false);
        listView = (HorizontalListView) viewGroup2.findViewById(R.id.list);
        listView.setOnItemSelectedListener(this);
        airedText = (TextView) viewGroup2.findViewById(R.id.wa_aired_cutv);
        titleText = (TextView) viewGroup2.findViewById(R.id.wa_title);
        contentContainer = (RelativeLayout) viewGroup2.findViewById(R.id.wa_full_container);
        // Widens the detail container to the full screen width; this and `activity.topBar` below
        // need `onAttach` to have stored the activity.
        contentContainer.getLayoutParams().width = AppUtils.getScreenWidth(activity);
        recordButton = (Button) viewGroup2.findViewById(R.id.wa_record);
        recordButton.setOnClickListener(this);
        shareButton = (ImageView) viewGroup2.findViewById(R.id.wa_share);
        shareButton.setOnClickListener(this);
        // The adapter is created here, before `onActivityCreated` reads `adapter.getCount()`.
        adapter = new CutvDetailsAdapter(this);
        topBar = activity.topBar;
        loadingView = (RelativeLayout) viewGroup2.findViewById(R.id.loading);
        blurImageView = (ImageView) viewGroup2.findViewById(R.id.blurr_image_view);
        listView.setAdapter(adapter);
        moreButtonHeight = getResources().getDimensionPixelSize(R.dimen.cc_more_button_height);
        return viewGroup2;
    }

    @Override
    public void onDestroy() {
        // Drops view references on destroy; anything still posted to `handler` then finds these
        // fields null.
        listView = null;
        airedText = null;
        titleText = null;
        adapter = null;
        topBar = null;
        loadingView = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events arrive only while the fragment is started.
        EventBus.register(handler, observedEvents);
    }

    @Override
    public void onStop() {
        EventBus.unregister(handler, observedEvents);
        super.onStop();
    }

    @Override
    public final void onShown() {
        super.onShown();
        // Sets the shared top bar for this screen each time it is shown.
        TopBar topBar = activity.topBar;
        topBar.setTitle(Screen.CUTV_DETAILS);
        topBar.setupLeftButton(false);
    }
}
