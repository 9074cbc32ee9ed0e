/*
 * Draws a scrollable TV guide as a custom view: one row per channel, with a logo or name column on
 * the left and program cells laid along a time axis measured from baseTime. updateChannelList
 * fills the row list from the selected device's TV data manager and registers the view as the EPG
 * manager's update listener; that callback and PROGRAM_DATA_FETCHED events from the EventBus both
 * trigger redraws. onDraw turns the scroll offsets into a visible start time and a first row with
 * secondsToPixels and pixelsToSeconds, and the tap and long-press handlers repeat the same row and
 * time arithmetic to find the channel and program under a finger. Touch input goes through a
 * GestureDetector that locks each drag to one axis, while an OverScroller drives flings and
 * spring-back through computeScroll. onAttachedToWindow must run refreshEpg before scrollToNow,
 * then starts a once-a-minute clock tick and loads channels; onDetachedFromWindow undoes all of
 * this and recycles the icon bitmaps.
 */
package com.ixdario.philipstvapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.ixdario.philipstvapp.utils.Checks;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.Recording;
import com.ixdario.philipstvapp.epg.VoidCallback;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.ArrayList;
import java.util.List;

/**
 * TV guide grid: channel logos on the left, programs of each channel laid out along a time axis.
 */
public final class EpgView extends View
        implements Handler.Callback, GestureDetector.OnGestureListener, VoidCallback {
    private static final String TAG = EpgView.class.getSimpleName();
    /**
     * Event types the handler is registered for in onAttachedToWindow and unregistered from in
     * onDetachedFromWindow; each one arriving as a message is routed through handleMessage.
     */
    private static final EventType[] EVENTS_TO_WATCH = {
            EventType.PROGRAM_DATA_FETCHED,
    };

    /**
     * Shared no-op listener used whenever no scroll listener is set, so setScrollPosX can call
     * onTick without a null check.
     */
    private static final TickListener DEFAULT_SCROLL_LISTENER = new NoOpTickListener();

    /**
     * Serves two kinds of message: EventBus events, whose what is an EventType value, and the
     * view's own minute tick with code 1000.
     */
    private final Handler handler = new Handler(this);

    /**
     * Runs flings and horizontal spring-back; computeScroll reads its position each frame and
     * copies it to the axis locked by the current gesture.
     */
    private final OverScroller scroller = new OverScroller(getContext(), new DecelerateInterpolator());

    private TickListener scrollListener = DEFAULT_SCROLL_LISTENER;

    /**
     * Feeds onDown, onScroll, onFling, onSingleTapUp, onLongPress and onShowPress back into this
     * view, which is its own listener.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(),
            this);

    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; the tap handlers use it to
     * open program details or tune a channel.
     */
    private JeevesLauncherActivity activity = null;

    /**
     * Channel type whose channels are shown; set only when updateChannelList finds a TV data
     * manager, otherwise left null, and passed back when fetching logos and opening details.
     */
    private String channelType = null;

    // Start of the guide data, in seconds.
    public long baseTime = 0;

    private long nowSeconds = 0;      // Current time in seconds.
    /**
     * Pixels from baseTime to the left edge of the program area; setScrollPosX stores it
     * unclamped, and only spring-back on finger-up pulls it back into 0..maxPosX.
     */
    private int scrollPosX = 0;       // Horizontal scroll position
    private int scrollPosY = 0;       // Vertical scroll position
    /**
     * Right limit for horizontal flings and spring-back; onMeasure raises it to at least the view
     * width.
     */
    private int maxPosX = 0;          // Maximum horizontal scroll position

    /**
     * Axis lock for the current gesture: onScroll sets at most one of the pair, onTouchEvent
     * clears both on ACTION_DOWN, and flings and computeScroll act only on the locked axis.
     */
    private boolean horizontalScroll = false;
    private boolean verticalScroll = false;

    private final TextPaint programTextPaint = new TextPaint();
    private final TextPaint channelNamePaint = new TextPaint();
    private final TextPaint durationPaint = new TextPaint();
    private final TextPaint selectedTextPaint = new TextPaint();
    private final TextPaint selectedDurationPaint = new TextPaint();
    private final Paint fillPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final Paint highlightPaint = new Paint();
    /**
     * Row height in pixels; the same value is used for drawing rows, for the hit tests in the tap
     * handlers and for getMaxPosY.
     */
    private final int channelItemHeight;
    private final int channelThumbnailWidth;
    private final int channelLogoWidth;
    private final int channelLogoHeight;

    /**
     * Half the vertical gap between the two text lines of a cell: the title baseline sits this far
     * above the row middle and the second line starts this far below it.
     */
    private final int rowTextOffset;
    private final int programNameLeftEdge;

    private final int timeResolution;           // Time resolution in pixels per minute (scale factor).
    private final int minProgramDuration;       // Minimum program duration in pixels.

    /**
     * Read from the same dimension as programNameLeftEdge; drawProgram adds it to an icon width to
     * reserve room for that icon beside the text.
     */
    private final int textLeftEdge;

    private String loadingText;
    private String noProgramText;
    /**
     * Shown in a row whose channel has no program list and no fetch in progress, as opposed to
     * loadingText while a fetch runs.
     */
    private String tempNoProgramText;

    /**
     * Active icons are used for the program on air now and the inactive ones for all other cells;
     * onDetachedFromWindow recycles all four and onAttachedToWindow decodes them again.
     */
    private Bitmap reminderIcon;
    private Bitmap recIcon;
    private Bitmap recIconInactive;
    private Bitmap reminderIconInactive;
    private final int reminderIconWidth;
    private final int reminderIconHeight;
    private final int recIconWidth;
    private final int recIconHeight;
    /**
     * Rows in display order, holding Channel2 items; it is only filled while tvDataManager and
     * epgDataSource are set, which onDraw relies on when it calls both for each row.
     */
    public final List channels = new ArrayList<>();
    /**
     * Scratch rectangle shared by drawProgram's icons and onDraw's logo; every user sets all four
     * sides before drawing, so no value carries over between draws.
     */
    private final Rect tempRect = new Rect();

    /**
     * Obtained from the selected device in onAttachedToWindow; supplies the channel list and the
     * channel logos.
     */
    private TvDataManager tvDataManager = null;
    /**
     * Taken from AppEngine in updateChannelList; supplies the program lists per channel and calls
     * onDone when new data arrives.
     */
    public EpgManager epgDataSource = null;

    /**
     * Loads sizes, colours and strings from resources, sets up the seven paints, derives the
     * horizontal scroll limit from the screen width and decodes the four icon bitmaps.
     */
    public EpgView(Context context) {
        super(context);
        final Context context3 = getContext();
        if (!isInEditMode()) {
            // Skipped in the layout editor preview, where the context is not an app activity.
            Checks.check(TAG, context3 instanceof BaseFragmentActivity);
        }
        final Resources resources = context3.getResources();
        int epgProgramNameTextSize = resources.getDimensionPixelSize(R.dimen.epg_program_name_text_size);
        int epgProgramDurationTextSize = resources.getDimensionPixelSize(R.dimen.epg_program_dutation_size);
        int epgProgramHighlightColor = AppUtils.getColor(resources, R.color.white_semi_transparent);
        int epgBackgroundColor = AppUtils.getColor(resources, R.color.tv_guide_normal);
        int epgDividerColor = AppUtils.getColor(resources, R.color.tv_guide_divider);
        int epgSelectedTextColor = AppUtils.getColor(resources, R.color.tv_guide_active);
        int epgProgramTextColor = AppUtils.getColor(resources, R.color.tv_guide_program);
        int epgChannelTextColor = AppUtils.getColor(resources, R.color.tv_guide_channel_name);
        int epgDividerWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_program_seprator);
        this.channelItemHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_thumbnail_height);
        this.channelThumbnailWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_thumbnail_width);
        this.channelLogoWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_width);
        this.channelLogoHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_height);
        this.rowTextOffset = resources.getDimensionPixelSize(R.dimen.epg_program_rect_center);
        this.programNameLeftEdge = resources.getDimensionPixelSize(R.dimen.program_name_left_edge);
        this.timeResolution = resources.getDimensionPixelSize(R.dimen.epg_time_resolution);
        this.minProgramDuration = resources.getDimensionPixelSize(R.dimen.epg_program_min_duration);
        this.textLeftEdge = resources.getDimensionPixelSize(R.dimen.program_name_left_edge);
        this.loadingText = resources.getString(R.string.search_loading);
        this.noProgramText = resources.getString(R.string.cop_tg_no_program);
        this.tempNoProgramText = resources.getString(R.string.cop_tg_temp_no_program);
        this.gestureDetector.setIsLongpressEnabled(true);
        this.programTextPaint.setColor(epgProgramTextColor);
        this.programTextPaint.setStyle(Paint.Style.STROKE);
        this.programTextPaint.setAntiAlias(true);
        this.programTextPaint.setTextSize((float) epgProgramNameTextSize);
        this.programTextPaint.setTypeface(Typeface.DEFAULT);
        this.programTextPaint.setTextAlign(Paint.Align.LEFT);
        this.selectedTextPaint.setColor(epgSelectedTextColor);
        this.selectedTextPaint.setStyle(Paint.Style.STROKE);
        this.selectedTextPaint.setAntiAlias(true);
        this.selectedTextPaint.setTextSize((float) epgProgramNameTextSize);
        this.selectedTextPaint.setTypeface(Typeface.DEFAULT);
        this.selectedTextPaint.setTextAlign(Paint.Align.LEFT);
        this.channelNamePaint.setColor(epgChannelTextColor);
        this.channelNamePaint.setStyle(Paint.Style.STROKE);
        this.channelNamePaint.setAntiAlias(true);
        this.channelNamePaint.setTextSize((float) epgProgramNameTextSize);
        this.channelNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.durationPaint.setColor(epgProgramTextColor);
        this.durationPaint.setStyle(Paint.Style.STROKE);
        this.durationPaint.setAntiAlias(true);
        this.durationPaint.setTextSize((float) epgProgramDurationTextSize);
        this.durationPaint.setTypeface(Typeface.DEFAULT);
        this.durationPaint.setTextAlign(Paint.Align.LEFT);
        this.selectedDurationPaint.setColor(epgSelectedTextColor);
        this.selectedDurationPaint.setStyle(Paint.Style.STROKE);
        this.selectedDurationPaint.setAntiAlias(true);
        this.selectedDurationPaint.setTextSize((float) epgProgramDurationTextSize);
        this.selectedDurationPaint.setTypeface(Typeface.DEFAULT);
        this.selectedDurationPaint.setTextAlign(Paint.Align.LEFT);
        this.highlightPaint.setColor(epgProgramHighlightColor);
        this.fillPaint.setColor(epgBackgroundColor);
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setAntiAlias(true);
        this.dividerPaint.setColor(epgDividerColor);
        this.dividerPaint.setStyle(Paint.Style.STROKE);
        this.dividerPaint.setAntiAlias(true);
        this.dividerPaint.setStrokeWidth((float) epgDividerWidth);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen width comes from the activity's default display, not from this view, so it
        // can be read before the view has been measured.
        int deviceWidth = displayMetrics.widthPixels;
        // The full span of 691200 seconds converted to pixels, less one screen width, plus the
        // logo width; with a timeResolution of 4 that span is 46080 px, so on a 1920 px screen
        // with a 160 px logo the limit is 44320.
        setMaxPosX((secondsToPixels(691200) - deviceWidth) + this.channelLogoWidth);
        this.reminderIcon = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_reminder_ph);
        this.recIcon = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_rec_ph);
        this.recIconInactive = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_rec_ph_i);
        this.reminderIconInactive = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_reminder_ph_i);
        // All four icon size fields are read from the inactive record bitmap, so drawProgram lays
        // out both the reminder and the record icon with those dimensions.
        this.reminderIconWidth = this.recIconInactive.getWidth();
        this.reminderIconHeight = this.recIconInactive.getHeight();
        this.recIconWidth = this.recIconInactive.getWidth();
        this.recIconHeight = this.recIconInactive.getHeight();
    }

    /**
     * Same setup as the one-argument constructor; a change to the initialisation in one of the
     * three constructors has to be copied to the other two.
     */
    public EpgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Context context3 = getContext();
        if (!isInEditMode()) {
            Checks.check(TAG, context3 instanceof BaseFragmentActivity);
        }
        final Resources resources = context3.getResources();
        int epgProgramNameTextSize = resources.getDimensionPixelSize(R.dimen.epg_program_name_text_size);
        int epgProgramDurationTextSize = resources.getDimensionPixelSize(R.dimen.epg_program_dutation_size);
        int epgProgramHighlightColor = AppUtils.getColor(resources, R.color.white_semi_transparent);
        int epgBackgroundColor = AppUtils.getColor(resources, R.color.tv_guide_normal);
        int epgDividerColor = AppUtils.getColor(resources, R.color.tv_guide_divider);
        int epgSelectedTextColor = AppUtils.getColor(resources, R.color.tv_guide_active);
        int epgProgramTextColor = AppUtils.getColor(resources, R.color.tv_guide_program);
        int epgChannelTextColor = AppUtils.getColor(resources, R.color.tv_guide_channel_name);
        int epgDividerWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_program_seprator);
        this.channelItemHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_thumbnail_height);
        this.channelThumbnailWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_thumbnail_width);
        this.channelLogoWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_width);
        this.channelLogoHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_height);
        this.rowTextOffset = resources.getDimensionPixelSize(R.dimen.epg_program_rect_center);
        this.programNameLeftEdge = resources.getDimensionPixelSize(R.dimen.program_name_left_edge);
        this.timeResolution = resources.getDimensionPixelSize(R.dimen.epg_time_resolution);
        this.minProgramDuration = resources.getDimensionPixelSize(R.dimen.epg_program_min_duration);
        this.textLeftEdge = resources.getDimensionPixelSize(R.dimen.program_name_left_edge);
        this.loadingText = resources.getString(R.string.search_loading);
        this.noProgramText = resources.getString(R.string.cop_tg_no_program);
        this.tempNoProgramText = resources.getString(R.string.cop_tg_temp_no_program);
        this.gestureDetector.setIsLongpressEnabled(true);
        this.programTextPaint.setColor(epgProgramTextColor);
        this.programTextPaint.setStyle(Paint.Style.STROKE);
        this.programTextPaint.setAntiAlias(true);
        this.programTextPaint.setTextSize((float) epgProgramNameTextSize);
        this.programTextPaint.setTypeface(Typeface.DEFAULT);
        this.programTextPaint.setTextAlign(Paint.Align.LEFT);
        this.selectedTextPaint.setColor(epgSelectedTextColor);
        this.selectedTextPaint.setStyle(Paint.Style.STROKE);
        this.selectedTextPaint.setAntiAlias(true);
        this.selectedTextPaint.setTextSize((float) epgProgramNameTextSize);
        this.selectedTextPaint.setTypeface(Typeface.DEFAULT);
        this.selectedTextPaint.setTextAlign(Paint.Align.LEFT);
        this.channelNamePaint.setColor(epgChannelTextColor);
        this.channelNamePaint.setStyle(Paint.Style.STROKE);
        this.channelNamePaint.setAntiAlias(true);
        this.channelNamePaint.setTextSize((float) epgProgramNameTextSize);
        this.channelNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.durationPaint.setColor(epgProgramTextColor);
        this.durationPaint.setStyle(Paint.Style.STROKE);
        this.durationPaint.setAntiAlias(true);
        this.durationPaint.setTextSize((float) epgProgramDurationTextSize);
        this.durationPaint.setTypeface(Typeface.DEFAULT);
        this.durationPaint.setTextAlign(Paint.Align.LEFT);
        this.selectedDurationPaint.setColor(epgSelectedTextColor);
        this.selectedDurationPaint.setStyle(Paint.Style.STROKE);
        this.selectedDurationPaint.setAntiAlias(true);
        this.selectedDurationPaint.setTextSize((float) epgProgramDurationTextSize);
        this.selectedDurationPaint.setTypeface(Typeface.DEFAULT);
        this.selectedDurationPaint.setTextAlign(Paint.Align.LEFT);
        this.highlightPaint.setColor(epgProgramHighlightColor);
        this.fillPaint.setColor(epgBackgroundColor);
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setAntiAlias(true);
        this.dividerPaint.setColor(epgDividerColor);
        this.dividerPaint.setStyle(Paint.Style.STROKE);
        this.dividerPaint.setAntiAlias(true);
        this.dividerPaint.setStrokeWidth((float) epgDividerWidth);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        setMaxPosX((secondsToPixels(691200) - deviceWidth) + this.channelLogoWidth);
        this.reminderIcon = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_reminder_ph);
        this.recIcon = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_rec_ph);
        this.recIconInactive = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_rec_ph_i);
        this.reminderIconInactive = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_reminder_ph_i);
        this.reminderIconWidth = this.recIconInactive.getWidth();
        this.reminderIconHeight = this.recIconInactive.getHeight();
        this.recIconWidth = this.recIconInactive.getWidth();
        this.recIconHeight = this.recIconInactive.getHeight();
    }

    /**
     * Same setup as the one-argument constructor, with a default style attribute passed on to
     * View.
     */
    public EpgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Context context3 = getContext();
        if (!isInEditMode()) {
            Checks.check(TAG, context3 instanceof BaseFragmentActivity);
        }
        final Resources resources = context3.getResources();
        int epgProgramNameTextSize = resources.getDimensionPixelSize(R.dimen.epg_program_name_text_size);
        int epgProgramDurationTextSize = resources.getDimensionPixelSize(R.dimen.epg_program_dutation_size);
        int epgProgramHighlightColor = AppUtils.getColor(resources, R.color.white_semi_transparent);
        int epgBackgroundColor = AppUtils.getColor(resources, R.color.tv_guide_normal);
        int epgDividerColor = AppUtils.getColor(resources, R.color.tv_guide_divider);
        int epgSelectedTextColor = AppUtils.getColor(resources, R.color.tv_guide_active);
        int epgProgramTextColor = AppUtils.getColor(resources, R.color.tv_guide_program);
        int epgChannelTextColor = AppUtils.getColor(resources, R.color.tv_guide_channel_name);
        int epgDividerWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_program_seprator);
        this.channelItemHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_thumbnail_height);
        this.channelThumbnailWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_thumbnail_width);
        this.channelLogoWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_width);
        this.channelLogoHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_height);
        this.rowTextOffset = resources.getDimensionPixelSize(R.dimen.epg_program_rect_center);
        this.programNameLeftEdge = resources.getDimensionPixelSize(R.dimen.program_name_left_edge);
        this.timeResolution = resources.getDimensionPixelSize(R.dimen.epg_time_resolution);
        this.minProgramDuration = resources.getDimensionPixelSize(R.dimen.epg_program_min_duration);
        this.textLeftEdge = resources.getDimensionPixelSize(R.dimen.program_name_left_edge);
        this.loadingText = resources.getString(R.string.search_loading);
        this.noProgramText = resources.getString(R.string.cop_tg_no_program);
        this.tempNoProgramText = resources.getString(R.string.cop_tg_temp_no_program);
        this.gestureDetector.setIsLongpressEnabled(true);
        this.programTextPaint.setColor(epgProgramTextColor);
        this.programTextPaint.setStyle(Paint.Style.STROKE);
        this.programTextPaint.setAntiAlias(true);
        this.programTextPaint.setTextSize((float) epgProgramNameTextSize);
        this.programTextPaint.setTypeface(Typeface.DEFAULT);
        this.programTextPaint.setTextAlign(Paint.Align.LEFT);
        this.selectedTextPaint.setColor(epgSelectedTextColor);
        this.selectedTextPaint.setStyle(Paint.Style.STROKE);
        this.selectedTextPaint.setAntiAlias(true);
        this.selectedTextPaint.setTextSize((float) epgProgramNameTextSize);
        this.selectedTextPaint.setTypeface(Typeface.DEFAULT);
        this.selectedTextPaint.setTextAlign(Paint.Align.LEFT);
        this.channelNamePaint.setColor(epgChannelTextColor);
        this.channelNamePaint.setStyle(Paint.Style.STROKE);
        this.channelNamePaint.setAntiAlias(true);
        this.channelNamePaint.setTextSize((float) epgProgramNameTextSize);
        this.channelNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.durationPaint.setColor(epgProgramTextColor);
        this.durationPaint.setStyle(Paint.Style.STROKE);
        this.durationPaint.setAntiAlias(true);
        this.durationPaint.setTextSize((float) epgProgramDurationTextSize);
        this.durationPaint.setTypeface(Typeface.DEFAULT);
        this.durationPaint.setTextAlign(Paint.Align.LEFT);
        this.selectedDurationPaint.setColor(epgSelectedTextColor);
        this.selectedDurationPaint.setStyle(Paint.Style.STROKE);
        this.selectedDurationPaint.setAntiAlias(true);
        this.selectedDurationPaint.setTextSize((float) epgProgramDurationTextSize);
        this.selectedDurationPaint.setTypeface(Typeface.DEFAULT);
        this.selectedDurationPaint.setTextAlign(Paint.Align.LEFT);
        this.highlightPaint.setColor(epgProgramHighlightColor);
        this.fillPaint.setColor(epgBackgroundColor);
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setAntiAlias(true);
        this.dividerPaint.setColor(epgDividerColor);
        this.dividerPaint.setStyle(Paint.Style.STROKE);
        this.dividerPaint.setAntiAlias(true);
        this.dividerPaint.setStrokeWidth((float) epgDividerWidth);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        setMaxPosX((secondsToPixels(691200) - deviceWidth) + this.channelLogoWidth);
        this.reminderIcon = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_reminder_ph);
        this.recIcon = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_rec_ph);
        this.recIconInactive = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_rec_ph_i);
        this.reminderIconInactive = BitmapFactory.decodeResource(context3.getResources(), R.drawable.tvg_ic_reminder_ph_i);
        this.reminderIconWidth = this.recIconInactive.getWidth();
        this.reminderIconHeight = this.recIconInactive.getHeight();
        this.recIconWidth = this.recIconInactive.getWidth();
        this.recIconHeight = this.recIconInactive.getHeight();
    }

    /**
     * Converts a duration in seconds to pixels at timeResolution pixels per minute, multiplying in
     * long before dividing so large spans do not overflow int; with a resolution of 4, 3600
     * seconds give 240 px, and anything under 15 seconds gives 0.
     */
    public final int secondsToPixels(long seconds) {
        return (int) ((((long) this.timeResolution) * seconds) / 60);
    }

    /**
     * Inverse of secondsToPixels with integer truncation: at a resolution of 4, 240 px give 3600
     * seconds and each pixel is 15 seconds; timeResolution must not be zero or the division
     * throws.
     */
    private long pixelsToSeconds(int pixels) {
        return (((long) pixels) * 60) / ((long) this.timeResolution);
    }

    /**
     * Called by the EPG manager once updateChannelList has made this view its update listener; it
     * only schedules a redraw, and onDraw fetches the new lists.
     */
    @Override
    public final void onDone() {
        this.postInvalidateOnAnimation();
    }

    /**
     * Draws one program cell at the canvas origin, which the caller has already translated and
     * clipped to the cell of size width by height; a null recording draws an empty cell, with the
     * no-program text only when showTimes is set, and every cell gets a divider outline.
     */
    private void drawProgram(Canvas canvas, Recording recording, int width, int height, boolean showTimes, boolean selected) {
        TextPaint titlePaint;
        TextPaint timePaint;
        if (selected) {
            titlePaint = this.selectedTextPaint;
            timePaint = this.selectedDurationPaint;
        } else {
            titlePaint = this.programTextPaint;
            timePaint = this.durationPaint;
        }
        int offsetTime = 0;
        int offset = 0;
        if (recording != null) {
            // Reserves room at the right for icons: with both a reminder and a recording the title
            // line leaves space for the reminder icon and the second line for the record icon;
            // with only one of them, only the title line is shortened.
            if (recording.hasReminder && recording.isRecording) {
                offset = this.reminderIconWidth + this.textLeftEdge;
                offsetTime = this.recIconWidth + this.textLeftEdge;
            } else if (recording.hasReminder) {
                offset = this.reminderIconWidth + this.textLeftEdge;
            } else if (recording.isRecording) {
                offset = this.recIconWidth + this.textLeftEdge;
            }
            CharSequence title = recording.title;
            // The second line joins seriesId and channelName with a hyphen and uses the duration
            // paint.
            String text = recording.seriesId + "-" + recording.channelName;
            CharSequence titleWithEllipses = TextUtils.ellipsize(title, titlePaint, width - this.programNameLeftEdge - offset, TextUtils.TruncateAt.END);
            // Title baseline sits rowTextOffset above the row middle; with a height of 100 and an
            // offset of 8 it is at 42.
            canvas.drawText(titleWithEllipses.toString(), (float) this.programNameLeftEdge, (float) ((height / 2) - this.rowTextOffset), titlePaint);
            text = TextUtils.ellipsize(text, timePaint, width - this.programNameLeftEdge - offsetTime, TextUtils.TruncateAt.END).toString();
            // Second line starts rowTextOffset below the middle and adds its own text size because
            // drawText positions by baseline; with height 100, offset 8 and size 20 the baseline
            // is at 78.
            canvas.drawText(text, (float) this.programNameLeftEdge, timePaint.getTextSize() + ((float) ((height / 2) + this.rowTextOffset)), timePaint);
            Bitmap recIcon;
            Bitmap reminderIcon;
            if (selected) {
                recIcon = this.recIcon;
                reminderIcon = this.reminderIcon;
            } else {
                recIcon = this.recIconInactive;
                reminderIcon = this.reminderIconInactive;
            }
            // Reminder icon is right-aligned with a programNameLeftEdge margin and its bottom
            // rests on the title baseline.
            if (recording.hasReminder) {
                this.tempRect.left = (width - this.programNameLeftEdge) - this.reminderIconWidth;
                this.tempRect.top = (height / 2) - this.rowTextOffset - this.reminderIconHeight;
                this.tempRect.right = this.tempRect.left + this.reminderIconWidth;
                this.tempRect.bottom = this.tempRect.top + this.reminderIconHeight;
                canvas.drawBitmap(reminderIcon, null, this.tempRect, this.fillPaint);
            }
            if (recording.isRecording) {
                this.tempRect.left = (width - this.programNameLeftEdge) - this.recIconWidth;
                // When a reminder already holds the title-line slot, the record icon moves down to
                // start at the second line; otherwise it takes the title-line slot itself.
                if (recording.hasReminder) {
                    this.tempRect.top = (height / 2) + this.rowTextOffset;
                } else {
                    this.tempRect.top = (height / 2) - this.rowTextOffset - this.recIconHeight;
                }
                this.tempRect.right = this.tempRect.left + this.recIconWidth;
                this.tempRect.bottom = this.tempRect.top + this.recIconHeight;
                canvas.drawBitmap(recIcon, null, this.tempRect, this.fillPaint);
            }
        } else if (showTimes) {
            // Empty cell text is the no-program string, cut with an ellipsis to fit the cell
            // width.
            CharSequence t = TextUtils.ellipsize(this.noProgramText, titlePaint, width - this.programNameLeftEdge, TextUtils.TruncateAt.END);
            canvas.drawText(t.toString(), (float) this.programNameLeftEdge, (float) ((height / 2) - this.rowTextOffset), titlePaint);
        }
        // The outline is drawn last so it stays on top of the text and icons.
        canvas.drawRect(0, 0, width, height, this.dividerPaint);
    }

    /**
     * Draws an empty cell covering the time from startTime to endTime starting at x = left and
     * returns its width in pixels, or 0 when nothing is drawn, so callers can add it to their
     * running x position.
     */
    private int drawGap(Canvas canvas, long startTime, long endTime, int left, int height) {
        // Draws unless startTime is at least a minute after endTime; onDraw relies on this to
        // return 0 when the first visible program began before the left edge.
        if (startTime < 60 + endTime) {
            // With a resolution of 4, a gap from 1000 to 1900 seconds is 60 px wide; the
            // no-program text appears only if that width reaches minProgramDuration.
            int width = secondsToPixels((long) ((int) (endTime - startTime)));
            canvas.save();
            canvas.translate((float) left, 0.0f);
            canvas.clipRect(0, 0, width, height);
            drawProgram(canvas, null, width, height, width >= this.minProgramDuration, false);
            canvas.restore();
            return width;
        }
        return 0;
    }

    /**
     * Wall-clock epoch seconds, refreshed on every draw and every minute tick so the on-air
     * highlight follows the clock.
     */
    private void updateNowTime() {
        this.nowSeconds = System.currentTimeMillis() / 1000;
    }

    /**
     * Rebuilds the channel rows for the given channel type: clears the current rows, hooks this
     * view to the EPG manager and keeps each active-list channel that has an scid, then either
     * redraws or posts PROGRAM_DATA_NOT_AVAILABLE.
     */
    public final void updateChannelList(String channelType) {
        // Read on every call, so a manager swapped in AppEngine since the last call is picked up
        // here.
        this.epgDataSource = AppEngine.getInstance().epgManager;
        boolean channelsRemoved = false;
        if (this.epgDataSource != null) {
            // The old rows are cleared only when a manager exists; with no manager the previous
            // rows stay and the emptiness check below decides the outcome.
            clearChannels();
            this.channelType = null;
            this.epgDataSource.updateListener = this;
            if (this.tvDataManager != null) {
                this.channelType = channelType;
                // The value returned for the channel type is used as the number of entries to read
                // from the active list, indexes 0 to size-1.
                int size = this.tvDataManager.getChannelPosition(this.channelType);
                for (int i = 0; i < size; i++) {
                    Channel2 channelItem = this.tvDataManager.getActiveListChannel(i);
                    if (channelItem.getScid() != null) { // a channel the programme-data server knows
                        new StringBuilder("updateChannelList()==> ---------add: ").append(channelItem.getScid());
                        channels.add(channelItem);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("updateChannelList()==> channelsRemoved: ").append(i);
                        stringBuilder.append(" ").append(channelItem.getPreset());
                        // Channels without an scid are skipped; the flag feeds the one-time notice
                        // below.
                        channelsRemoved = true;
                    }
                }
            }
        }
        // Also taken when tvDataManager is null, in which case channelType is still null and the
        // event carries null.
        if (channels.isEmpty()) {
            new StringBuilder("updateChannelList()==>  update failed with channelType is ").append(this.channelType);
            EventBus.post(EventType.PROGRAM_DATA_NOT_AVAILABLE, this.channelType);
        } else {
            new StringBuilder("updateChannelList()==> update success with channelType is ").append(this.channelType);
            this.postInvalidateOnAnimation();
        }
        // The preference is set to false before the notice is posted, so the channels-removed
        // notice appears at most once per stored preference value.
        if (channelsRemoved && Preferences.getBoolean(SettingKey.BOOL_TVGUIDE_FIRST_TIME)) {
            Preferences.putBoolean(SettingKey.BOOL_TVGUIDE_FIRST_TIME, false);
            String m = getResources().getString(R.string.cop_tg_no_info_available);
            BaseEventSource baseEventSource = new BaseEventSource(m, AppEvent.CHANNELS_REMOVED);
            EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, baseEventSource);
        }
    }

    /**
     * Marks every held channel as off screen before dropping it, the same marking onDraw applies
     * to rows that leave the visible area.
     */
    private void clearChannels() {
        for (Channel2 channel : (List<Channel2>) channels) {
            channel.setOffScreen(true);
        }
        channels.clear();
    }

    private int getChannelCount() {
        return channels.size();
    }

    private int getChannelItemHeight() {
        return this.channelItemHeight;
    }

    private int getMaxPosX() {
        return this.maxPosX;
    }

    private int getScrollPosX() {
        return this.scrollPosX;
    }

    private void setMaxPosX(int maxPos) {
        this.maxPosX = maxPos;
    }

    /**
     * Sets baseTime from AppUtils.getDayStartSeconds for the current time and sets nowSeconds;
     * scrollToNow and all drawing measure time from these two values, so this has to run first.
     */
    public final void refreshEpg() {
        long currentTimeMillis = System.currentTimeMillis();
        String timeString = AppUtils.formatTime(currentTimeMillis);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("refreshEPG() ,nowTime:").append(currentTimeMillis);
        stringBuilder.append(" ,nowTimeString:").append(timeString);
        // Changing baseTime moves every cell, since onDraw computes its visible start as baseTime
        // plus the scroll offset.
        this.baseTime = AppUtils.getDayStartSeconds(currentTimeMillis);
        this.nowSeconds = currentTimeMillis / 1000;
    }

    /**
     * Puts the current time at the left edge of the program area; at a resolution of 4 and 52200
     * seconds since baseTime, scrollPosX becomes 3480.
     */
    public final void scrollToNow() {
        setScrollPosX(secondsToPixels(this.nowSeconds - this.baseTime));
        this.postInvalidateOnAnimation();
    }

    /**
     * Called by the framework while redrawing; as long as the scroller is running it copies the
     * current position to the locked axis and asks for another frame.
     */
    @Override
    public final void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // With neither axis locked, or both, the scroller keeps running but its position is
            // not applied.
            if (horizontalScroll && !verticalScroll) {
                setScrollPosX(x);
            }
            if (verticalScroll && !horizontalScroll) {
                setScrollPosY(y);
            }
            this.postInvalidateOnAnimation();
            return;
        }
        int height = getMeasuredHeight();
        int itemHeight = getChannelItemHeight();
        int posY = getScrollPosY();
        int numItems = getChannelCount();
    }

    /**
     * Stores the position unclamped and reports the time under the middle of the whole view to the
     * scroll listener; with width 1000, scrollPosX 3480 and resolution 4 that is (500 + 3480) × 60
     * / 4 = 59700 seconds after baseTime.
     */
    public final void setScrollPosX(int posX) {
        this.scrollPosX = posX;
        int centerOfScreen = getMeasuredWidth() / 2;
        long centerTime = pixelsToSeconds(centerOfScreen + this.scrollPosX);
        // A middle point left of baseTime, possible during an overscroll, is reported as baseTime
        // itself.
        if (centerTime >= 0) {
            this.scrollListener.onTick(centerTime + this.baseTime);
        } else {
            this.scrollListener.onTick(this.baseTime);
        }
    }

    /**
     * Height of all rows minus the view height, never negative; 30 rows of 100 px in an 800 px
     * view give 2200, and with no rows the result is 0.
     */
    public final int getMaxPosY() {
        int channelItemHeight = getChannelItemHeight();
        int contentHeight = getChannelCount() * channelItemHeight;
        int displayHeight = getMeasuredHeight();
        if (contentHeight > displayHeight) {
            return contentHeight - displayHeight;
        }
        return 0;
    }

    public final int getScrollPosY() {
        return this.scrollPosY;
    }

    /**
     * Clamps into 0..getMaxPosY, so vertical scrolling cannot go past the first or last row.
     */
    private void setScrollPosY(int posY) {
        if (posY < 0) {
            this.scrollPosY = 0;
        } else if (posY > getMaxPosY()) {
            this.scrollPosY = getMaxPosY();
        } else {
            this.scrollPosY = posY;
        }
    }

    /**
     * Runs on the thread that created the handler; returns true so every message counts as
     * handled.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        // Minute tick: update the clock, redraw so the on-air highlight moves, and post the next
        // tick, a chain that lasts until onDetachedFromWindow removes all pending messages.
        if (msg.what == 1000) {
            updateNowTime();
            this.postInvalidateOnAnimation();
            this.handler.sendEmptyMessageDelayed(1000, 60000);
        } else {
            // Any other code is an EventBus event; only PROGRAM_DATA_FETCHED is registered, and it
            // just triggers a redraw.
            EventType eventType = EventType.fromValue(msg.what);
            switch (eventType) {
                case PROGRAM_DATA_FETCHED:
                    this.postInvalidateOnAnimation();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Order matters here: refreshEpg sets baseTime and nowSeconds before scrollToNow uses them,
     * and the channel list is loaded last, once tvDataManager is known.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshEpg();
        EventBus.register(this.handler, EVENTS_TO_WATCH);
        // The cast requires the hosting activity to be a JeevesLauncherActivity; any other
        // activity throws ClassCastException on attach.
        this.activity = (JeevesLauncherActivity) getContext();
        scrollToNow();
        // Starts the minute tick chain handled by handleMessage.
        this.handler.sendEmptyMessageDelayed(1000, 60000);
        Resources resources = this.activity.getResources();
        // onDetachedFromWindow recycles the icons, so a view attached again must decode them
        // afresh; recIcon stands as the check for all four.
        if (this.recIcon.isRecycled()) {
            this.reminderIcon = BitmapFactory.decodeResource(resources, R.drawable.tvg_ic_reminder_ph);
            this.recIcon = BitmapFactory.decodeResource(resources, R.drawable.tvg_ic_rec_ph);
            this.recIconInactive = BitmapFactory.decodeResource(resources, R.drawable.tvg_ic_rec_ph_i);
            this.reminderIconInactive = BitmapFactory.decodeResource(resources, R.drawable.tvg_ic_reminder_ph_i);
        }
        this.loadingText = resources.getString(R.string.search_loading);
        this.noProgramText = resources.getString(R.string.cop_tg_no_program);
        this.tempNoProgramText = resources.getString(R.string.cop_tg_temp_no_program);

        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null) {
            this.tvDataManager = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);
            // Rows are loaded only when the device exposes a TV data manager that reports a
            // current channel type; otherwise the view stays empty until updateChannelList is
            // called from outside.
            if (this.tvDataManager != null && this.tvDataManager.channelManager.getCurrentChannelType() != null) {
                updateChannelList(this.tvDataManager.channelManager.getCurrentChannelType());
            } else {
                new StringBuilder("onAttachedToWindow()==> mTvDataManager: ").append(this.tvDataManager);
            }
        }
    }

    /**
     * Reverses onAttachedToWindow: drops the rows, stops events and the tick, detaches from the
     * EPG manager, clears its program cache and recycles the icons, which must not be drawn again
     * until reattach decodes them.
     */
    @Override
    protected final void onDetachedFromWindow() {
        clearChannels();
        EventBus.unregister(this.handler, EVENTS_TO_WATCH);
        // A null token removes every pending message, including the next minute tick.
        this.handler.removeCallbacksAndMessages(null);
        if (this.epgDataSource != null) {
            this.epgDataSource.updateListener = null;
            this.epgDataSource.programCache.clearCache();
            this.epgDataSource = null;
        }
        this.tvDataManager = null;
        this.activity = null;
        this.reminderIconInactive.recycle();
        this.recIconInactive.recycle();
        this.reminderIcon.recycle();
        this.recIcon.recycle();
        super.onDetachedFromWindow();
    }

    /**
     * A new touch stops any running fling or spring-back immediately; the return value is ignored
     * because onTouchEvent always returns true.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        this.scroller.forceFinished(true);
        this.postInvalidateOnAnimation();
        return false;
    }

    /**
     * Draws the visible rows top to bottom, each with its programs clipped to the area right of
     * the logo column and then its logo or name, and updates each channel's off-screen flag as it
     * goes.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateNowTime();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Time at the left edge of the program area; cells are placed at pixel offsets from this
        // value.
        long startTime = this.baseTime + pixelsToSeconds(this.scrollPosX);
        int itemHeight = getChannelItemHeight();
        int scrollPosY = getScrollPosY();
        // Finds the first row to draw: with itemHeight 100 and scrollPosY 250, offset becomes -50
        // and index 2, then -150 and 1, so drawing begins one row above the first partly visible
        // row.
        int offset = -(scrollPosY % itemHeight);
        int channelIndex = scrollPosY / itemHeight;
        if (offset != 0) {
            offset -= itemHeight;
            channelIndex--;
        }
        // Brings a negative index back to 0: with scrollPosY 50, the step above gives offset -150
        // and index -1, and this loop turns them into -50 and 0.
        while (channelIndex < 0) {
            offset += itemHeight;
            channelIndex++;
        }
        // Rows above the first drawn one are marked off screen.
        for (int i = 0; i < channelIndex; i++) {
            if (i < getChannelCount()) {
                ((Channel2) this.channels.get(i)).setOffScreen(true);
            }
        }
        int numItems = getChannelCount();
        // Draws rows until one starts below the bottom edge or the rows run out; each pass pushes
        // the row translation and clip, which the second restore at the end of the pass pops.
        for (; offset < height && channelIndex < numItems; channelIndex++, offset += itemHeight) {
            canvas.save();
            canvas.translate(0.0f, (float) offset);
            canvas.clipRect(0, 0, width, itemHeight);
            Channel2 currentChannelItem = (Channel2) this.channels.get(channelIndex);
            int channelThumbnailWidth = this.channelThumbnailWidth;
            // The list is copied, so the loop below works on a fixed snapshot even if the source
            // list changes during this pass.
            List programList = this.epgDataSource.getProgramList(currentChannelItem);
            ArrayList<Recording> epgProgramList2;
            if (programList != null) {
                epgProgramList2 = new ArrayList<Recording>(programList.size());
                epgProgramList2.addAll(programList);
            } else {
                epgProgramList2 = null;
            }
            canvas.save();
            // Second save: program cells use coordinates that start right of the logo column.
            canvas.translate((float) channelThumbnailWidth, 0.0f);
            canvas.clipRect(0, 0, width - channelThumbnailWidth, itemHeight);
            if (epgProgramList2 != null && !epgProgramList2.isEmpty()) {
                int programIndex = 0;
                Recording curProgram = epgProgramList2.get(0);
                long endTime = curProgram.endTime;
                // Skip ahead to the first program that has not ended before the visible start.
                while (endTime < startTime) {
                    programIndex++;
                    if (programIndex >= epgProgramList2.size()) {
                        break;
                    }
                    curProgram = epgProgramList2.get(programIndex);
                    endTime = curProgram.endTime;
                }
                // Every program ended before the visible start, so the whole row shows an empty
                // cell.
                if (programIndex >= epgProgramList2.size()) {
                    drawProgram(canvas, null, width, itemHeight, true, false);
                } else {
                    // Fills the space between the left edge and the first remaining program; when
                    // that program began more than a minute before the left edge this draws
                    // nothing.
                    drawGap(canvas, startTime, curProgram.startTime, 0, itemHeight);
                }
                int size = epgProgramList2.size();
                while (programIndex < size) {
                    long programStartTime = curProgram.startTime;
                    // startPixel is negative for a program that began before the left edge; its
                    // width comes from the record's number field, not from its start and end
                    // times.
                    int startPixel = secondsToPixels(programStartTime - startTime);
                    int programWidth = curProgram.number;
                    canvas.save();
                    canvas.translate((float) startPixel, 0.0f);
                    canvas.clipRect(0, 0, programWidth, itemHeight);
                    // A program is on air when the current second lies within its start and end,
                    // inclusive; that cell gets the highlight fill and the active paints and
                    // icons.
                    boolean isOnNow = programStartTime <= this.nowSeconds && endTime >= this.nowSeconds;
                    if (programWidth >= this.minProgramDuration) {
                        if (isOnNow) {
                            canvas.drawRect(0.0f, 0.0f, (float) programWidth, (float) itemHeight, this.highlightPaint);
                            drawProgram(canvas, curProgram, programWidth, itemHeight, true, true);
                        } else {
                            drawProgram(canvas, curProgram, programWidth, itemHeight, true, false);
                        }
                    } else {
                        // Cells narrower than minProgramDuration get only the divider outline,
                        // with no text.
                        drawProgram(canvas, null, programWidth, itemHeight, false, false);
                    }
                    canvas.restore();
                    programIndex++;
                    // After the last program the rest of the row is filled with an empty cell that
                    // starts at its right edge.
                    if (programIndex >= size) {
                        canvas.save();
                        canvas.translate((float) (startPixel + programWidth), 0.0f);
                        canvas.clipRect(0, 0, width - startPixel, itemHeight);
                        drawProgram(canvas, null, width - startPixel, itemHeight, true, false);
                        canvas.restore();
                        break;
                    }
                    curProgram = epgProgramList2.get(programIndex);
                    long nextEndTime = curProgram.endTime;
                    if (programIndex < size) {
                        // The gap before the next program is drawn right after the current cell
                        // and its width is added to programWidth, so the check below includes the
                        // gap.
                        programWidth += drawGap(canvas, endTime, curProgram.startTime, startPixel + programWidth, itemHeight);
                    }
                    // Stops once the right edge has passed the view width, as later programs would
                    // all be clipped.
                    if (programWidth + startPixel > width) {
                        break;
                    }
                    // endTime is carried forward so it belongs to curProgram at the top of the
                    // next pass.
                    endTime = nextEndTime;
                }
            } else {
                int textLeft = this.programNameLeftEdge;
                // Shows the loading text while the channel is fetching, or queued with a pending
                // fetch; otherwise the temporary no-program text.
                canvas.drawText(!currentChannelItem.isFetching() && (!currentChannelItem.isQueued() || currentChannelItem.getPendingFetch() == null)
                        ? TextUtils.ellipsize(this.tempNoProgramText, this.programTextPaint, width - textLeft, TextUtils.TruncateAt.END).toString()
                        : TextUtils.ellipsize(this.loadingText, this.programTextPaint, width - textLeft, TextUtils.TruncateAt.END).toString(), (float) textLeft,
                        (float) ((itemHeight / 2) - this.rowTextOffset), this.programTextPaint);
            }
            // Top divider of the row across the program area.
            canvas.drawLine(0.0f, 0.0f, (float) width, 0.0f, this.dividerPaint);
            canvas.restore();
            // The logo is drawn after the program area is restored, in row coordinates that start
            // at x = 0.
            Bitmap currentChannelBitmap = this.tvDataManager.getChannelLogo(currentChannelItem, this.channelType, this.channelLogoWidth, this.channelLogoHeight);
            if (currentChannelBitmap != null && !currentChannelBitmap.isRecycled()) {
                canvas.save();
                canvas.clipRect(0, 0, channelThumbnailWidth, itemHeight);
                int targetWidth = this.channelLogoWidth;
                int targetHeight = this.channelLogoHeight;
                int originalWidth = currentChannelBitmap.getWidth();
                int originalHeight = currentChannelBitmap.getHeight();
                // Fits the logo inside the logo box while keeping its aspect ratio by taking the
                // smaller of the two ratios, then centres it in the logo column: a 200×50 bitmap
                // in a 120×60 box gives ratios 0.6 and 1.2, so 120×30, and in a 160×100 cell it
                // sits at left 20, top 35.
                float widthRatio = ((float) targetWidth) / ((float) originalWidth);
                float heightRatio = ((float) targetHeight) / ((float) originalHeight);
                if (!(widthRatio <= heightRatio)) {
                    widthRatio = heightRatio;
                }
                int scaledWidth = (int) (((float) originalWidth) * widthRatio);
                int scaledHeight = (int) (widthRatio * ((float) originalHeight));
                int logoLeft = (channelThumbnailWidth - scaledWidth) / 2;
                int logoTop = (itemHeight - scaledHeight) / 2;
                this.tempRect.right = scaledWidth + logoLeft;
                this.tempRect.bottom = scaledHeight + logoTop;
                this.tempRect.top = logoTop;
                this.tempRect.left = logoLeft;
                canvas.drawBitmap(currentChannelBitmap, null, this.tempRect, this.fillPaint);
            } else {
                // Falls back to the channel name, with its baseline at half the row height, when
                // no usable logo exists; like the logo branch it saves the canvas, keeping the two
                // restores below balanced.
                canvas.save();
                canvas.clipRect(0, 0, channelThumbnailWidth, itemHeight);
                String channelTitle = currentChannelItem.getName();
                if (channelTitle != null && !TextUtils.isEmpty(channelTitle)) {
                    canvas.drawText(TextUtils.ellipsize(channelTitle, this.channelNamePaint, channelThumbnailWidth - this.programNameLeftEdge, TextUtils.TruncateAt.END).toString(), (float) this.programNameLeftEdge, ((float) this.channelItemHeight) / 2.0f, this.channelNamePaint);
                }
            }
            // First restore pops the logo clip, second pops the row translation and clip.
            canvas.restore();
            canvas.restore();
            currentChannelItem.setOffScreen(false);
        }
        // Rows below the last drawn one are marked off screen.
        for (; channelIndex < numItems; channelIndex++) {
            ((Channel2) this.channels.get(channelIndex)).setOffScreen(true);
        }
        // Vertical divider between the logo column and the program area, over the full view
        // height.
        canvas.drawLine((float) this.channelThumbnailWidth, 0.0f, (float) this.channelThumbnailWidth, (float) height, this.dividerPaint);
    }

    /**
     * Starts a fling only along the axis locked by the preceding drag, and only when that axis's
     * speed exceeds the other's by more than 10; velocities are negated because the content moves
     * opposite to the finger.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int maxX = getMeasuredWidth();
        this.scroller.forceFinished(true);
        if ((Math.abs(velocityX) - Math.abs(velocityY)) > 10.0f && (horizontalScroll && !verticalScroll)) {
            // Horizontal range is 0..maxPosX, with up to one view width of overscroll that the
            // scroller brings back.
            this.scroller.fling(getScrollPosX(), 0, -((int) velocityX), 0, 0, getMaxPosX(), 0, 0, maxX, 0);
        }
        if ((Math.abs(velocityY) - Math.abs(velocityX)) > 10.0f && (verticalScroll && !horizontalScroll)) {
            // Vertical range is 0..getMaxPosY with no overscroll.
            this.scroller.fling(0, getScrollPosY(), 0, -((int) velocityY), 0, 0, 0, getMaxPosY(), 0, 0);
        }
        this.postInvalidateOnAnimation();
        return true;
    }

    /**
     * Long press on a program that is on air now tunes to its channel, but only when the selected
     * device has the JSON notification capability.
     */
    @Override
    public final void onLongPress(MotionEvent e) {
        this.postInvalidateOnAnimation();
        int x = (int) e.getX();
        int y = (int) e.getY();
        if (this.activity != null && JeevesLauncherActivity.getAppEngine() != null && JeevesLauncherActivity.getAppEngine().selectedDevice != null && JeevesLauncherActivity.getAppEngine().selectedDevice.hasCapability(ServiceType.JSON_NOTIFICATION)) {
            int itemHeight = getChannelItemHeight();
            int scrollPosY = getScrollPosY();
            int offset = -(scrollPosY % itemHeight);
            int channelIndex = scrollPosY / itemHeight;
            if (offset != 0) {
                offset -= itemHeight;
                channelIndex--;
            }
            while (channelIndex < 0) {
                offset += itemHeight;
                channelIndex++;
            }
            // Walks down row by row until the offset passes the touch point, so channelIndex - 1
            // is the row under the finger: with itemHeight 100, scrollPosY 250 and y 120 the walk
            // ends at index 4, giving row 3, drawn from 50 to 150.
            while (offset < y) {
                offset += itemHeight;
                channelIndex++;
            }
            Channel2 channelItem = null;
            if (channelIndex - 1 >= 0 && channelIndex - 1 < this.channels.size()) {
                channelItem = (Channel2) this.channels.get(channelIndex - 1);
            }
            if (this.activity != null && channelItem != null) {
                List epgProgramList = this.epgDataSource.getProgramList(channelItem);
                if (epgProgramList != null) {
                    int size = epgProgramList.size();
                    for (int i = 0; i < size; i++) {
                        Recording program = (Recording) epgProgramList.get(i);
                        // Time under the finger: visible start plus the x distance from the logo
                        // column edge; a touch inside the logo column yields a time before the
                        // visible start.
                        long touchedTime = this.baseTime + pixelsToSeconds(this.scrollPosX) + pixelsToSeconds(x - this.channelThumbnailWidth);
                        long startTime = program.startTime;
                        long endTime = program.endTime;
                        // Bounds are strict, so a touch exactly on a program's start or end
                        // matches no program.
                        if (startTime < touchedTime && touchedTime < endTime) {
                            if (startTime <= this.nowSeconds && endTime >= this.nowSeconds) {
                                this.activity.launchRemoteTadChannel(this.channelType, channelItem);
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("onChannelProgramLongClicked() called,channelItem:");
                                stringBuilder.append(channelItem);
                                stringBuilder.append("Program at index:").append(i);
                                stringBuilder.append(" is:").append(program.title);
                                stringBuilder.append(" is clicked");
                            }
                            // The first program under the finger ends the search whether or not it
                            // is on air.
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Keeps the horizontal limit at least as wide as the view, so spring-back never targets a
     * range narrower than the screen.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.maxPosX < getMeasuredWidth()) {
            setMaxPosX(getMeasuredWidth());
        }
    }

    /**
     * Restores the scroll offsets saved by onSaveInstanceState; other states go straight to the
     * superclass.
     */
    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof EpgView$SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        EpgView$SavedState savedState = (EpgView$SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setScrollPosX(savedState.posX);
        // Clamped against the rows present now; with no rows loaded yet getMaxPosY is 0, so the
        // restored vertical offset becomes 0.
        setScrollPosY(savedState.posY);
    }

    /**
     * Saves both scroll offsets on top of the superclass state.
     */
    @Override
    protected final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        EpgView$SavedState savedState = new EpgView$SavedState(superState);
        savedState.posX = this.scrollPosX;
        savedState.posY = this.scrollPosY;
        return savedState;
    }

    /**
     * Applies drag distance to the locked axis; distances are positive when the finger moves left
     * or up, so adding them to the position scrolls the content with the finger.
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        this.scroller.forceFinished(true);
        int scrollPositionX = getScrollPosX();
        int scrollPositionY = getScrollPosY();
        int newX = ((int) distanceX) + scrollPositionX;
        int newY = ((int) distanceY) + scrollPositionY;
        // The first axis whose distance exceeds the other's by more than 10 px locks for the rest
        // of the gesture; each check is skipped once the other axis is locked.
        if (!verticalScroll && (Math.abs(distanceX) - Math.abs(distanceY)) > 10.0f) {
            horizontalScroll = true;
            verticalScroll = false;
        }
        if (!horizontalScroll && (Math.abs(distanceY) - Math.abs(distanceX)) > 10.0f) {
            verticalScroll = true;
            horizontalScroll = false;
        }
        // The horizontal position is stored unclamped, while setScrollPosY clamps the vertical
        // one.
        if (horizontalScroll && !verticalScroll) {
            setScrollPosX(newX);
        }
        if (verticalScroll && !horizontalScroll) {
            setScrollPosY(newY);
        }
        this.postInvalidateOnAnimation();
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
        this.postInvalidateOnAnimation();
    }

    /**
     * A tap in the logo column opens channel details with program id -1; a tap further right opens
     * the program under the finger, found with the same row walk and time arithmetic as
     * onLongPress.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        int itemHeight = getChannelItemHeight();
        int scrollPosY = getScrollPosY();
        int offset = -(scrollPosY % itemHeight);
        int channelIndex = scrollPosY / itemHeight;
        if (offset != 0) {
            offset -= itemHeight;
            channelIndex--;
        }
        while (channelIndex < 0) {
            offset += itemHeight;
            channelIndex++;
        }
        while (offset < y) {
            offset += itemHeight;
            channelIndex++;
        }
        // A tap below the last row or outside the rows leaves the channel null.
        Channel2 clickedChannel = (channelIndex - 1 < 0 || channelIndex - 1 >= this.channels.size()) ? null : (Channel2) this.channels.get(channelIndex - 1);
        List epgProgramList;
        if (x < this.channelThumbnailWidth) {
            this.activity.showChannelProgramDetails(this.channelType, clickedChannel, -1, false);
        } else {
            // x becomes relative to the program area before being turned into seconds.
            x -= this.channelThumbnailWidth;
            if (this.activity != null && clickedChannel != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("channel item at index:").append(channelIndex - 1);
                stringBuilder.append(" is  ").append(clickedChannel.getName());
                epgProgramList = this.epgDataSource.getProgramList(clickedChannel);
                if (epgProgramList != null) {
                    int size = epgProgramList.size();
                    for (int i = 0; i < size; i++) {
                        Recording recording = (Recording) epgProgramList.get(i);
                        long touchedTime = this.baseTime + pixelsToSeconds(this.scrollPosX) + pixelsToSeconds(x);
                        long startTime = recording.startTime;
                        long endTime = recording.endTime;
                        // Strict bounds again, so a tap exactly on a boundary opens nothing; the
                        // first match stops the loop.
                        if (startTime < touchedTime && touchedTime < endTime) {
                            this.activity.showChannelProgramDetails(this.channelType, clickedChannel, recording.programId, false);
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("onChannelProgramClicked() called,");
                            stringBuilder2.append("Program at index:").append(i);
                            stringBuilder2.append(" is:").append(recording.title);
                            stringBuilder2.append(" is clicked");
                            break;
                        }
                    }
                }
            }
        }
        // Logged for every tap, whether or not a program was found.
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "EpgView", -1L);
        return true;
    }

    /**
     * Feeds every event to the gesture detector first, then resets the axis lock on ACTION_DOWN
     * and springs back on ACTION_UP; returning true keeps the whole gesture coming to this view.
     */
    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
        }
        if (event.getAction() == 0) {
            this.horizontalScroll = false;
            this.verticalScroll = false;
        }
        // On finger-up with no fling running, springBack starts only when the horizontal offset
        // lies outside 0..maxPosX; computeScroll then animates it back, applying it only if the
        // released gesture was locked horizontally.
        if (event.getAction() == 1 && this.scroller.isFinished()) {
            int posX = getScrollPosX();
            int maxX = getMaxPosX();
            if (this.scroller.springBack(posX, 0, 0, maxX, 0, 0)) {
                performClick();
                this.postInvalidateOnAnimation();
            }
        }
        return true;
    }

    /**
     * Lets the base class run click handling and accessibility events; always reports the click as
     * handled.
     */
    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Passing null restores the no-op listener instead of storing null.
     */
    public final void setEPGScrollListener(TickListener listener) {
        if (listener == null) {
            this.scrollListener = DEFAULT_SCROLL_LISTENER;
        } else {
            this.scrollListener = listener;
        }
    }
}
