/*
 * Shows a horizontally snapping row of contextual controls, one adapter per OverlayType item,
 * grouped three to a screen, and keeps those adapters wired to an overlay fragment and the app's
 * event bus. applyData installs or adopts a ContextualControlRegistry, sets its pager as the list
 * adapter, then creates or rebinds an adapter for each requested item. The item setters and
 * getters below only touch adapters that already exist in that registry, so they do nothing until
 * applyData has run. Event-bus messages reach handleMessage through the view's Handler, which is
 * registered on attach and unregistered on detach; they either reset the swipe item or push the
 * matching adapter into the fragment tagged "Overlay". The static helpers apply a position picked
 * in that overlay to the right adapter, and show or hide an adapter's list and title.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.contextualcontrol.AmbilightItem;
import com.ixdario.philipstvapp.contextualcontrol.BrightnessItem;
import com.ixdario.philipstvapp.contextualcontrol.ChannelItem;
import com.ixdario.philipstvapp.contextualcontrol.CloseItem;
import com.ixdario.philipstvapp.contextualcontrol.ColorControlAdapter;
import com.ixdario.philipstvapp.contextualcontrol.ControlAdapter;
import com.ixdario.philipstvapp.contextualcontrol.MuteControlAdapter;
import com.ixdario.philipstvapp.contextualcontrol.NextControlAdapter;
import com.ixdario.philipstvapp.contextualcontrol.PauseControlAdapter;
import com.ixdario.philipstvapp.contextualcontrol.PlayControlAdapter;
import com.ixdario.philipstvapp.contextualcontrol.PlaylistControlAdapter;
import com.ixdario.philipstvapp.contextualcontrol.PointerSwipeAdapter;
import com.ixdario.philipstvapp.contextualcontrol.PowerControlAdapter;
import com.ixdario.philipstvapp.contextualcontrol.PresetsControlAdapter;
import com.ixdario.philipstvapp.contextualcontrol.PreviousItem;
import com.ixdario.philipstvapp.contextualcontrol.RecordControl;
import com.ixdario.philipstvapp.contextualcontrol.RecordStopControl;
import com.ixdario.philipstvapp.contextualcontrol.RecordingListControl;
import com.ixdario.philipstvapp.contextualcontrol.RepeatControl;
import com.ixdario.philipstvapp.contextualcontrol.RotateControl;
import com.ixdario.philipstvapp.contextualcontrol.ShareControl;
import com.ixdario.philipstvapp.contextualcontrol.ShuffleControl;
import com.ixdario.philipstvapp.contextualcontrol.SlideShowControl;
import com.ixdario.philipstvapp.contextualcontrol.SpeedAdapter;
import com.ixdario.philipstvapp.contextualcontrol.StopAdapter;
import com.ixdario.philipstvapp.contextualcontrol.StylesAdapter;
import com.ixdario.philipstvapp.contextualcontrol.SubtitleAdapter;
import com.ixdario.philipstvapp.contextualcontrol.TrackAdapter;
import com.ixdario.philipstvapp.contextualcontrol.VoiceLanguageAdapter;
import com.ixdario.philipstvapp.contextualcontrol.VoiceSearchCloseItem;
import com.ixdario.philipstvapp.contextualcontrol.VoiceSearchTvItem;
import com.ixdario.philipstvapp.contextualcontrol.VolumeItem;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.SnappingHorizontalListView;
import com.ixdario.philipstvapp.widgets.VerticalList;

public class ContextualControl extends SnappingHorizontalListView implements Handler.Callback
{
    private static final String TAG = ContextualControl.class.getSimpleName();

    /**
     * The two bus events this view listens for. The same array is used to register in
     * onAttachedToWindow and to unregister in onDetachedFromWindow, so both calls always cover the
     * same set.
     */
    private static final EventType[] eventTypes = new EventType[] {
            EventType.CL_UPDATE_CALLBACK,
            EventType.TVC_MOUSE_POINTER_STATE_CHANGE };

    /**
     * Defaults to white. The field is private and is read only through getTextColor.
     */
    private int textColor = Color.WHITE;
    public boolean canHandleTouch = true;
    /**
     * Holds the pager and one slot per item adapter. It starts as an empty registry so the null
     * checks below can read its fields before applyData runs. applyData may replace it with the
     * caller's registry, which is then shared by reference rather than copied.
     */
    ContextualControlRegistry data = new ContextualControlRegistry();
    /**
     * The ordered items this control shows, copied from applyData's argument. It stays null until
     * applyData gets a non-null array, and getScreens derives the page count from its length.
     */
    OverlayType[] overlayList;

    /**
     * Told through onDone each time applyData installs the pager.
     */
    private ContextualAction updateListener;

    /**
     * Built with this view as its Callback, so every message the event bus sends to it is handled
     * by handleMessage on the Looper of the thread that constructed the view.
     */
    public final Handler handler = new Handler(this);
    private int launcherId;

    /**
     * The three constructors mirror the standard View constructors, so the view can be inflated
     * from a layout or created in code. None of them does extra setup, so the registry is empty
     * and no overlay list exists until applyData.
     */
    public ContextualControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContextualControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextualControl(Context context) {
        super(context);
    }

    // Shows the given screen (one adapter page of controls)
    public final void onScreenScrollRequested(int screen, boolean animate) {
        // The screen number is used directly as the list position to scroll to; no range check
        // happens here.
        scrollToPosition(screen, animate);
    }

    public int getLauncherId() {
        return launcherId;
    }

    public void setLauncherId(int launcherId) {
        this.launcherId = launcherId;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout-editor previews skip bus registration, so no messages are delivered there.
        if( !isInEditMode() )
        {
            EventBus.register(handler, eventTypes);
        }
    }

    public void setCanHandleTouch(boolean canHandleTouch)
    {
        this.canHandleTouch = canHandleTouch;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleanup order matters. The pager is detached first so the list stops using it. The
        // handler is unregistered so no bus message can reach handleMessage after detach. The
        // overlay fragment's listener is cleared so it no longer refers to this view's adapters.
        // Only then does the base class detach.
        setAdapter(null);
        EventBus.unregister(handler, eventTypes);
        Context context = getContext();
        if( context != null )
        {
            // The context is cast to FragmentActivity, so this view must live in one; any other
            // context throws ClassCastException here.
            FragmentActivity act = (FragmentActivity)context;
            OverlayFragment of = (OverlayFragment)act.getSupportFragmentManager().findFragmentByTag("Overlay");
            if( of != null )
            {
                // Only the listener reference is dropped; the fragment itself and its other state
                // are left in place.
                of.listener = null;
            }
        }
        super.onDetachedFromWindow();
    }

    public void setControlUpdateListener(ContextualAction listener)
    {
        this.updateListener = listener;
    }

    /**
     * Runs in three steps: optionally adopt a registry, record the item list, then install the
     * pager and bind one adapter per item. A null source or overlays argument keeps the current
     * value. For example, calling with (null, provider, null) after a first call rebinds the
     * existing adapters to the new provider without changing the items.
     */
    public void applyData( ContextualControlRegistry source,
            OverlayDataProvider provider, OverlayType [] overlays)
    {
        // A registry without a pager is ignored entirely, so this view keeps its own data.
        if( source != null && source.pager != null )
        {
            // From here data and source are the same object. Adapters built for an earlier view
            // are reused and repointed at this one in the loop below.
            data = source;
            // The adopted pager is claimed by this view before anything else uses it.
            source.pager.owner = this;
            data.pager = source.pager;
            data.muteControl = source.muteControl;
            data.channelControl = source.channelControl;
            data.stylesControl = source.stylesControl;
            data.presetsControl = source.presetsControl;
            data.colorControl = source.colorControl;
            data.playlistControl = source.playlistControl;
            data.recordingItemControl = source.recordingItemControl;
            data.rotateControl = source.rotateControl;
            data.speedControl = source.speedControl;
            data.brightnessControl = source.brightnessControl;
            data.slideshowControl = source.slideshowControl;
            data.playControl = source.playControl;
            data.ambilightControl = source.ambilightControl;
            data.pauseControl = source.pauseControl;
            data.recordControl = source.recordControl;
            data.recordStopControl = source.recordStopControl;
            data.subtitleControl = source.subtitleControl;
            data.powerControl = source.powerControl;
            data.closeControl = source.closeControl;
            data.swipeControl = source.swipeControl;
            data.shuffleControl = source.shuffleControl;
            data.repeatControl = source.repeatControl;
            data.nextControl = source.nextControl;
            data.previousControl = source.previousControl;
            data.trackControl = source.trackControl;
            data.shareControl = source.shareControl;
            data.voiceSearchCloseControl = source.voiceSearchCloseControl;
            data.voiceSearchLanguageControl = source.voiceSearchLanguageControl;
            data.voiceSearchTvControl = source.voiceSearchTvControl;
        }

        if( overlays != null )
        {
            // A fresh copy, so later writes to the caller's array don't change which items this
            // view shows.
            overlayList = new OverlayType[overlays.length];
            System.arraycopy(overlays, 0, overlayList, 0, overlays.length);
        }

        // If no list has ever been supplied, nothing is installed: the update listener is not
        // called and no adapters are created. This holds even if a registry was just adopted.
        if( overlayList == null )
            return;

        // A registry that arrived without a pager, or the initial empty one, gets a new pager
        // bound to this view.
        if( data.pager == null)
        {
            data.pager = new ContextualPagerAdapter(this);
            data.pager.owner = this;
        }


        // setAdapter runs before onDone, and both run before the loop below creates or rebinds
        // this call's item adapters. The listener therefore sees the pager installed, but not yet
        // the new item wiring.
        setAdapter(data.pager);
        if( updateListener != null )
        {
            updateListener.onDone();
        }
        // Set again on every path, so a pager reused from another view always reports this view as
        // its owner.
        data.pager.owner = this;
        // Each case follows one pattern. It creates the adapter, with this view as parent, only
        // when its slot is empty. It then always rebinds the provider, the current context and
        // this view, so reused adapters stop referring to a previous view. A duplicate item just
        // rebinds the same adapter twice, and an item with no case gets no adapter.
        for(OverlayType item : overlayList)
        {
            switch(item)
            {
            case BRIGHTNESS:
                if( data.brightnessControl == null )
                {
                    data.brightnessControl = new BrightnessItem(this);
                }
                data.brightnessControl.setListener(provider);
                data.brightnessControl.context = getContext();
                data.brightnessControl.control = this;
                break;
            case CHANNEL:
                if( data.channelControl == null )
                {
                    data.channelControl = new ChannelItem(this);
                }
                data.channelControl.setListener(provider);
                data.channelControl.context = getContext();
                data.channelControl.control = this;
                break;
            case CLOSE:
                if( data.closeControl == null )
                {
                    data.closeControl = new CloseItem(this);
                }
                data.closeControl.setListener(provider);
                data.closeControl.context = getContext();
                data.closeControl.control = this;
                break;
            case COLOR:
                if( data.colorControl == null )
                {
                    data.colorControl = new ColorControlAdapter(this);
                }
                data.colorControl.setListener(provider);
                data.colorControl.context = getContext();
                data.colorControl.control = this;
                break;
            case MUTE:
                if( data.muteControl == null )
                {
                    data.muteControl = new MuteControlAdapter(this);
                }
                data.muteControl.setListener(provider);
                data.muteControl.context = getContext();
                data.muteControl.control = this;
                break;
            case NEXT:
                if( data.nextControl == null )
                {
                    data.nextControl = new NextControlAdapter(this);
                }
                data.nextControl.setListener(provider);
                data.nextControl.context = getContext();
                data.nextControl.control = this;
                break;
            case PAUSE:
                if( data.pauseControl == null )
                {
                    data.pauseControl = new PauseControlAdapter(this);
                }
                data.pauseControl.setListener(provider);
                data.pauseControl.context = getContext();
                data.pauseControl.control = this;
                break;
            case PLAY:

                if( data.playControl == null )
                {
                    data.playControl = new PlayControlAdapter(this);
                }
                data.playControl.setListener(provider);
                data.playControl.context = getContext();
                data.playControl.control = this;
                break;
            case PLAYLIST:
                if( data.playlistControl == null )
                {
                    data.playlistControl = new PlaylistControlAdapter(this);
                }
                data.playlistControl.setListener(provider);
                data.playlistControl.context = getContext();
                data.playlistControl.control = this;
                break;
            case POWER:
                if( data.powerControl == null )
                {
                    data.powerControl = new PowerControlAdapter(this);
                }
                data.powerControl.setListener(provider);
                data.powerControl.context = getContext();
                data.powerControl.control = this;
                break;
            case PREVIOUS:
                if( data.previousControl== null )
                {
                    data.previousControl = new PreviousItem(this);
                }
                data.previousControl.setListener(provider);
                data.previousControl.context = getContext();
                data.previousControl.control = this;
                break;
            case PRESETS:
                if( data.presetsControl == null )
                {
                    data.presetsControl = new PresetsControlAdapter(this);
                }
                data.presetsControl.setListener(provider);
                data.presetsControl.context = getContext();
                data.presetsControl.control = this;
                break;

            case RECORDINGITEM:
                if( data.recordingItemControl == null )
                {
                    data.recordingItemControl = new RecordingListControl(this);
                }
                data.recordingItemControl.setListener(provider);
                data.recordingItemControl.context = getContext();
                data.recordingItemControl.control = this;
                break;
            case ROTATE:

                if( data.rotateControl == null )
                {
                    data.rotateControl = new RotateControl(this);
                }
                data.rotateControl.setListener(provider);
                data.rotateControl.context = getContext();
                data.rotateControl.control = this;
                break;
            case SHUFFLE:
                if( data.shuffleControl == null )
                {
                    data.shuffleControl = new ShuffleControl(this);
                }
                data.shuffleControl.setListener(provider);
                data.shuffleControl.context = getContext();
                data.shuffleControl.control = this;
                break;
            case REPEAT:
                if( data.repeatControl == null )
                {
                    data.repeatControl = new RepeatControl(this);
                }
                data.repeatControl.setListener(provider);
                data.repeatControl.context = getContext();
                data.repeatControl.control = this;
                break;
            case SPEED:
                if( data.speedControl == null )
                {
                    data.speedControl = new SpeedAdapter(this);
                }
                data.speedControl.setListener(provider);
                data.speedControl.context = getContext();
                data.speedControl.control = this;
                break;
            case STOP:
                if( data.stopControl == null )
                {
                    data.stopControl = new StopAdapter(this);
                }
                data.stopControl.setListener(provider);
                data.stopControl.context = getContext();
                data.stopControl.control = this;
                break;
            case STYLES:
                if( data.stylesControl == null )
                {
                    data.stylesControl = new StylesAdapter(this);
                }
                data.stylesControl.setListener(provider);
                data.stylesControl.context = getContext();
                data.stylesControl.control = this;
                break;
            case SUBTITLE:
                if( data.subtitleControl == null )
                {
                    data.subtitleControl = new SubtitleAdapter(this);
                }
                data.subtitleControl.setListener(provider);
                data.subtitleControl.context = getContext();
                data.subtitleControl.control = this;
                break;
            case TRACK:
                if( data.trackControl == null )
                {
                    data.trackControl = new TrackAdapter(this);
                }
                data.trackControl.setListener(provider);
                data.trackControl.context = getContext();
                data.trackControl.control = this;
                break;
            case VOLUME:
                if( data.volumeControl == null )
                {
                    data.volumeControl = new VolumeItem(this);
                }
                data.volumeControl.setListener(provider);
                data.volumeControl.context = getContext();
                data.volumeControl.control = this;
                break;
            case AMBILIGHT:
                if( data.ambilightControl == null )
                {
                    data.ambilightControl = new AmbilightItem(this);
                }
                data.ambilightControl.setListener(provider);
                data.ambilightControl.context = getContext();
                data.ambilightControl.control = this;
                break;
            case SLIDESHOW:
                if( data.slideshowControl == null )
                {
                    data.slideshowControl = new SlideShowControl(this);
                }
                data.slideshowControl.setListener(provider);
                data.slideshowControl.context = getContext();
                data.slideshowControl.control = this;
                break;
            case SWIPE:
                if( data.swipeControl == null )
                {
                    data.swipeControl = new PointerSwipeAdapter(this);
                }
                data.swipeControl.setListener(provider);
                data.swipeControl.context = getContext();
                data.swipeControl.control = this;
                break;
            case RECORD:
                if( data.recordControl == null )
                {
                    data.recordControl = new RecordControl(this);
                }
                data.recordControl.setListener(provider);
                data.recordControl.context = getContext();
                data.recordControl.control = this;
                break;
            case RECORD_STOP:
                if( data.recordStopControl == null )
                {
                    data.recordStopControl = new RecordStopControl(this);
                }
                data.recordStopControl.setListener(provider);
                data.recordStopControl.context = getContext();
                data.recordStopControl.control = this;
                break;
            case SHARE:
                if (data.shareControl == null) {
                    data.shareControl = new ShareControl(this);
                }
                data.shareControl.setListener(provider);
                data.shareControl.context = getContext();
                data.shareControl.control = this;
                break;

                case VOICESEARCHCLOSE:
                    if (data.voiceSearchCloseControl == null) {
                        data.voiceSearchCloseControl = new VoiceSearchCloseItem(this);
                    }
                    data.voiceSearchCloseControl.setListener(provider);
                    data.voiceSearchCloseControl.context = getContext();
                    data.voiceSearchCloseControl.control = this;
                    break;
                case VOICESEARCHLANGUAGE:
                    if (data.voiceSearchLanguageControl == null) {
                        data.voiceSearchLanguageControl = new VoiceLanguageAdapter(this);
                    }
                    data.voiceSearchLanguageControl.setListener(provider);
                    data.voiceSearchLanguageControl.context = getContext();
                    data.voiceSearchLanguageControl.control = this;
                    break;
                case VOICESEARCHTV:
                    if (data.voiceSearchTvControl == null) {
                        data.voiceSearchTvControl = new VoiceSearchTvItem(this);
                    }
                    data.voiceSearchTvControl.setListener(provider);
                    data.voiceSearchTvControl.context = getContext();
                    data.voiceSearchTvControl.control = this;
                    break;

            // Items not listed above get nothing, and later lookups for them find a null slot.
            default:
                break;
            }
        }
        // Posted rather than run directly, so the task runs from the view's message queue after
        // applyData returns.
        post(new ControlHideTask(this));
        // The mute and volume adapters are linked to each other both ways, but only when the list
        // held both items. With only one of them, no link is made here.
        if(data.muteControl != null && data.volumeControl != null )
        {
            data.muteControl.muteSelector = data.volumeControl;
            data.volumeControl.muteController = data.muteControl;
        }
    }

    /**
     * Returns the live registry, so changes made through it affect this view directly.
     */
    public ContextualControlRegistry getData()
    {
        return data;
    }

    /**
     * Messages come from the event bus through handler. Returning false at the end lets Handler
     * also run its own handleMessage after this one.
     */
    @Override
    public boolean handleMessage(Message msg) {

        // msg.what holds an EventType value. Only the two types in eventTypes are registered; any
        // other type falls to default.
        switch(EventType.fromValue(msg.what))
        {
        case TVC_MOUSE_POINTER_STATE_CHANGE:
            // A pointer state change event only refreshes the swipe adapter's tap mode, via
            // resetSwipe.
            resetSwipe();
            break;
        case CL_UPDATE_CALLBACK:
            ControlAdapter control = null;
            // msg.obj must be a non-null OverlayType naming the item whose overlay needs
            // refreshing; any other object makes the cast or the switch throw.
            switch((OverlayType)msg.obj)
            {
            case BRIGHTNESS:
                control = data.brightnessControl;
                break;
            case CLOSE:
                control = data.closeControl;
                break;
            // COLOR, PLAYLIST, PRESETS and STYLES leave control null here. So do CHANNEL and
            // SHARE, which reach default. No overlay refresh happens for any of them.
            case COLOR:
                break;
            case MUTE:
                control = data.muteControl;
                break;
            case NEXT:
                control = data.nextControl;
                break;
            case PAUSE:
                control = data.pauseControl;
                break;
            case PLAY:

                control = data.playControl;
                break;
            case SHUFFLE:
                control= data.shuffleControl;
                break;
            case REPEAT:
                control= data.repeatControl;
                break;
            case RECORDINGITEM:
                control= data.recordingItemControl;
                break;

            case PLAYLIST:
                break;
            case POWER:
                control= data.powerControl;
                break;
            case PREVIOUS:
                control= data.previousControl;
                break;

            case PRESETS:
                break;
            case ROTATE:
                control = data.rotateControl;
                break;
            case SLIDESHOW:
                control = data.slideshowControl;
                break;
            case SPEED:
                control = data.speedControl;
                break;
            case STOP:
                control = data.stopControl;
                break;
            case STYLES:
                break;
            case SUBTITLE:
                control = data.subtitleControl;
                break;
            case TRACK:
                control = data.trackControl;
                break;
            case VOLUME:
                control = data.volumeControl;
                break;
            case AMBILIGHT:
                control = data.ambilightControl;
                break;
            case SWIPE:
                control = data.swipeControl;
                break;
            case RECORD:
                control = data.recordControl;
                break;
            case RECORD_STOP:
                control = data.recordStopControl;
                break;
            case VOICESEARCHCLOSE:
                control = data.voiceSearchCloseControl;
                break;
            case VOICESEARCHLANGUAGE:
                control = data.voiceSearchLanguageControl;
                break;
            case VOICESEARCHTV:
                control = data.voiceSearchTvControl;
                break;

            default:
                break;
            }
            // Each missing piece, whether the adapter, the context or the "Overlay" fragment, ends
            // handling quietly without an error.
            if( control == null )
                break;
            Context context = getContext();
            if( context == null )
                break;
            FragmentActivity act = (FragmentActivity)context;
            OverlayFragment of = (OverlayFragment)act.getSupportFragmentManager().findFragmentByTag("Overlay");
            if( of == null )
                break;
            // The fragment gets the adapter plus the tag of the view held in the adapter's control
            // field, which applyData sets to this view. That tag must be a String or null for the
            // cast to succeed.
            of.setListener(control, (String) control.control.getTag());
            // Items are set after the listener, and they come from the same adapter's listener,
            // which applyData set to the provider.
            of.setItems(control.listener);

        default:
            break;
        }
        return false;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Only stores the value; nothing here redraws items that are already shown.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public OverlayType[] getOverlayList()
    {
        // Returns a clone, so callers can't reorder or replace this view's items. It is null until
        // applyData has received a list.
        return (overlayList != null) ? overlayList.clone() : null;
    }

    /**
     * Each screen holds three items, rounding up. For example, 7 items give 7 / 3 = 2 screens,
     * plus one for the remainder, so 3 screens. Six items give 2 screens, and a null or empty list
     * gives 0.
     */
    public int getScreens()
    {
        int screenCount = 0;
        if( overlayList != null )
        {
            screenCount = overlayList.length / 3;
            if( overlayList.length % 3 != 0)
            {
                screenCount++;
            }
        }
        return screenCount;
    }

    /**
     * Stores state straight into selectedIndex without calling selectItem, so the adapter runs
     * none of its selection logic. It handles VOLUME, PLAY, STOP, AMBILIGHT, PAUSE, SLIDESHOW,
     * SWIPE, RECORD, RECORD_STOP and SHARE. Any other item, or a missing adapter, is ignored.
     */
    public final void setItemState(OverlayType item, int state)
    {
        switch(item)
        {
        case VOLUME:
            if( data.volumeControl == null )
                break;
            data.volumeControl.selectedIndex = state;
            break;
        case PLAY:
            if( data.playControl == null ) break;
            data.playControl.selectedIndex = state;
            break;
        case STOP:
            if( data.stopControl == null ) break;
            data.stopControl.selectedIndex = state;
            break;
        case AMBILIGHT:
            if( data.ambilightControl == null ) break;
            data.ambilightControl.selectedIndex = state;
            break;
        case PAUSE:
            if( data.pauseControl == null ) break;
            data.pauseControl.selectedIndex = state;
            break;
        case SLIDESHOW:
            if( data.slideshowControl == null ) break;
            data.slideshowControl.selectedIndex = state;
            break;
        case SWIPE:
            if( data.swipeControl == null ) break;
            data.swipeControl.selectedIndex = state;
            break;
        case RECORD:
            if( data.recordControl == null ) break;
            data.recordControl.selectedIndex = state;
            break;
        case RECORD_STOP:
            if( data.recordStopControl== null ) break;
            data.recordStopControl.selectedIndex = state;
            break;
        case SHARE:
            if( data.shareControl == null ) break;
            data.shareControl.selectedIndex = state;
            break;
        default:
            break;
        }
    }
    /**
     * Unlike setItemState, this acts on the adapter. VOLUME, SLIDESHOW and SWIPE select the state
     * as an index, with the flag set to true. PLAY, STOP, AMBILIGHT, PAUSE and SHARE are enabled
     * only when state equals VisibilityState.ON's ordinal, and disabled for any other value.
     */
    final public void notifyItemState(OverlayType item, int state)
    {
        switch(item)
        {
        case VOLUME:
            if( data.volumeControl == null )
                break;
            data.volumeControl.selectItem(state, true);
            break;
        case PLAY:
            if( data.playControl == null ) break;
            data.playControl.setEnabled(state == VisibilityState.ON.ordinal());
            break;
        case STOP:
            if( data.stopControl == null ) break;
            data.stopControl.setEnabled(state == VisibilityState.ON.ordinal());
            break;
        case AMBILIGHT:
            if( data.ambilightControl == null ) break;
            data.ambilightControl.setEnabled(state == VisibilityState.ON.ordinal());
            break;
        case PAUSE:
            if( data.pauseControl == null ) break;
            data.pauseControl.setEnabled(state == VisibilityState.ON.ordinal());
            break;
        case SLIDESHOW:
            if( data.slideshowControl == null ) break;
            data.slideshowControl.selectItem(state, true);
            break;
        case SWIPE:
            if( data.swipeControl == null ) break;
            data.swipeControl.selectItem(state, true);
            break;
        case SHARE:
            if( data.shareControl == null ) break;
            data.shareControl.setEnabled(state == VisibilityState.ON.ordinal());
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing until applyData has bound a SWIPE item.
     */
    public final void resetSwipe()
    {
        if( data.swipeControl == null )
            return;
        data.swipeControl.updateTapMode();
    }

    /**
     * SLIDESHOW and PRESETS report 0 whenever their adapter exists, whatever is selected. STYLES
     * and SPEED report the adapter's selectedIndex. Each of these four gives -1 when its adapter
     * is missing, and every other item gives 0.
     */
    final public int getItemState(OverlayType item)
    {
        switch(item)
        {
        case SLIDESHOW:
            return (data.slideshowControl!= null) ? 0 : -1;

        case STYLES:
            return (data.stylesControl!= null) ? data.stylesControl.selectedIndex : -1;

        case PRESETS:
            return (data.presetsControl!= null) ? 0 : -1;

        case SPEED:
            return (data.speedControl!= null) ? data.speedControl.selectedIndex : -1;
        }
        return 0;
    }

    /**
     * Only VOLUME is handled. Setting lastIndex to 1 turns off the one-step shift that
     * applySelection makes for volume positions, as traced there.
     */
    final public void setMinValue(OverlayType item)
    {
        switch(item)
        {
        case VOLUME:
            if( data.volumeControl == null )
                break;
            data.volumeControl.lastIndex = 1;
            break;
        }
    }

    /**
     * Looks up the adapter for the item and enables or disables it. Items not in the switch, or
     * whose adapter is missing, are left untouched.
     */
    final public void setItemActive(OverlayType item, boolean isActive)
    {
        ControlAdapter adapter = null;
        switch(item)
        {
        case AMBILIGHT:
            adapter = data.ambilightControl;
            break;
        case COLOR:
            adapter = data.colorControl;
            break;
        case NEXT:
            adapter = data.nextControl;
            break;
        case PAUSE:
            adapter = data.pauseControl;
            break;
        case PLAY:
            adapter = data.playControl;
            break;
        case PREVIOUS:
            adapter = data.previousControl;
            break;

        case SPEED:
            adapter = data.speedControl;
            break;
        case STYLES:
            adapter = data.stylesControl;
            break;
        case SHARE:
            adapter = data.shareControl;
            break;
        case VOICESEARCHLANGUAGE:
            adapter = data.voiceSearchLanguageControl;
            break;
        case VOICESEARCHTV:
            adapter = data.voiceSearchTvControl;
            break;
        default:
            break;
        }

        if( adapter != null )
        {
            adapter.setEnabled(isActive);
        }
    }

    /**
     * Only records the value in the adapter's overlayPosition field; nothing here redraws or
     * notifies. Unlisted items and missing adapters return without effect.
     */
    final public void setItemValue(OverlayType item, int value)
    {
        switch(item){
        case BRIGHTNESS:
            if( data.brightnessControl == null )
                return;
            data.brightnessControl.overlayPosition = value;
            break;
        case CHANNEL:
            if( data.channelControl == null )
                return;
            data.channelControl.overlayPosition = value;
            break;
        case COLOR:
            if( data.colorControl == null )
                return;
            data.colorControl.overlayPosition = value;
            break;
        case PLAYLIST:
            if( data.playlistControl == null )
                return;
            data.playlistControl.overlayPosition = value;
            break;
        case PRESETS:
            if( data.presetsControl == null )
                return;
            data.presetsControl.overlayPosition = value;
            break;
        case RECORDINGITEM:
            if( data.recordingItemControl == null )
                return;
            data.recordingItemControl.overlayPosition = value;
            break;
        case ROTATE:
            if( data.rotateControl == null )
                return;
            data.rotateControl.overlayPosition = value;
            break;
        case SPEED:
            if( data.speedControl == null )
                return;
            data.speedControl.overlayPosition = value;
            break;
        case SLIDESHOW:
            if( data.slideshowControl == null )
                return;
            data.slideshowControl.overlayPosition = value;
            break;
        case STYLES:
            if( data.stylesControl == null )
                return;
            data.stylesControl.overlayPosition = value;
            break;
        case SUBTITLE:
            if( data.subtitleControl == null )
                return;
            data.subtitleControl.overlayPosition = value;
            break;
        case VOLUME:
            if( data.volumeControl == null )
                return;
            data.volumeControl.overlayPosition = value;
            break;
        case VOICESEARCHLANGUAGE:
            if( data.voiceSearchLanguageControl == null )
                return;
            data.voiceSearchLanguageControl.overlayPosition = value;
            break;
        default:
            return;
        }

    }
    /**
     * Forwards key and the flag to the adapter's two-argument selectItem. SHARE always passes
     * false, whatever the flag. Items with no case here, such as REPEAT, are ignored.
     */
    final public void updateItem(OverlayType item, int key, boolean isVPControlChange)
    {
        switch(item){
        case VOLUME:
            if( data.volumeControl == null )
                return;
            data.volumeControl.selectItem(key, isVPControlChange);
            break;
        case MUTE:
            if( data.muteControl == null )
                return;
            data.muteControl.selectItem(key, isVPControlChange);
            break;
        case SUBTITLE:
            if( data.subtitleControl == null )
                return;
            data.subtitleControl.selectItem(key, isVPControlChange);
            break;
        case BRIGHTNESS:
            if( data.brightnessControl == null )
                return;
            data.brightnessControl.selectItem(key, isVPControlChange);
            break;
        case CHANNEL:
            if( data.channelControl == null )
                return;
            data.channelControl.selectItem(key, isVPControlChange);
            break;
        case COLOR:
            if( data.colorControl == null )
                return;
            data.colorControl.selectItem(key, isVPControlChange);
            break;
        case PLAYLIST:
            if( data.playlistControl == null )
                return;
            data.playlistControl.selectItem(key, isVPControlChange);
            break;
        case PRESETS:
            if( data.presetsControl == null )
                return;
            data.presetsControl.selectItem(key, isVPControlChange);
            break;
        case RECORDINGITEM:
            if( data.recordingItemControl == null )
                return;
            data.recordingItemControl.selectItem(key, isVPControlChange);
            break;
        case ROTATE:
            if( data.rotateControl == null )
                return;
            data.rotateControl.selectItem(key, isVPControlChange);
            break;
        case SPEED:
            if( data.speedControl == null )
                return;
            data.speedControl.selectItem(key, isVPControlChange);
            break;
        case SLIDESHOW:
            if( data.slideshowControl == null )
                return;
            data.slideshowControl.selectItem(key, isVPControlChange);
            break;
        case STYLES:
            if( data.stylesControl == null )
                return;
            data.stylesControl.selectItem(key, isVPControlChange);
            break;
        case TRACK:
            if( data.trackControl == null )
                return;
            data.trackControl.selectItem(key, isVPControlChange);
            break;
        case POWER:
            if( data.powerControl == null )
                return;
            new StringBuilder("itemNumber:").append(key).append("isCbRequired").append(isVPControlChange);
            data.powerControl.selectItem(key, isVPControlChange);
            break;
        case SHUFFLE:
            if( data.shuffleControl == null )
                return;
            data.shuffleControl.selectItem(key, isVPControlChange);
            break;
            case RECORD:
                if( data.recordControl == null )
                    return;
                data.recordControl.selectItem(key, isVPControlChange);
                break;
            case SHARE:
                if (data.shareControl == null) {
                    return;
                }
                data.shareControl.selectItem(key, false);
                break;

            case RECORD_STOP:
                if (data.recordStopControl == null) {
                    return;
                }
                data.recordStopControl.selectItem(key, isVPControlChange);
                break;

        case VOICESEARCHLANGUAGE:
            if( data.voiceSearchLanguageControl == null )
                return;
            data.voiceSearchLanguageControl.selectItem(key, isVPControlChange);
            break;
        case VOICESEARCHTV:
            if( data.voiceSearchTvControl == null )
                return;
            data.voiceSearchTvControl.selectItem(key, isVPControlChange);
            break;
        }
    }

    // Applies a position chosen in the overlay to the matching control of the given view.
    static void applySelection(ContextualControl control, OverlayType item, int position)
    {
        // Apart from the mute check, each case uses its adapter without a null check. The item's
        // adapter must therefore have been created by applyData before a position is applied.
        // These calls use the one-argument selectItem.
        switch(item)
        {
        case VOLUME:
        {
            // Keeps mute in step with volume. Position 0 selects mute's OFF ordinal, and any
            // positive position selects ON. Each happens only when mute is not already in that
            // state, so selectItem isn't repeated. A negative position leaves mute alone.
            if( control.data.muteControl != null )
            {
                if( position == 0 && control.data.muteControl.selectedIndex != VisibilityState.OFF.ordinal() )
                {
                    control.data.muteControl.selectItem(VisibilityState.OFF.ordinal(), true);
                }
                else if( position > 0 && control.data.muteControl.selectedIndex != VisibilityState.ON.ordinal() )
                {
                    control.data.muteControl.selectItem(VisibilityState.ON.ordinal(), true);
                }
            }
            // When lastIndex is 0, nonzero positions move down by one: position 5 selects index 4,
            // while 0 stays 0. After setMinValue sets lastIndex to 1, position 5 selects index 5.
            int index = position != 0 && control.data.volumeControl.lastIndex == 0 ? position - 1 : position;
            control.data.volumeControl.selectItem(index);
            break;
        }
        // SUBTITLE through SLIDESHOW pass the overlay position straight through as the adapter's
        // index.
        case SUBTITLE:
            control.data.subtitleControl.selectItem(position);
            break;
        case TRACK:
            control.data.trackControl.selectItem(position);
            break;
        case CHANNEL:
            control.data.channelControl.selectItem(position);
            break;
        case STYLES:
            control.data.stylesControl.selectItem(position);
            break;
        case PRESETS:
            control.data.presetsControl.selectItem(position);
            break;
        case COLOR:
            control.data.colorControl.selectItem(position);
            break;
        case PLAYLIST:
            control.data.playlistControl.selectItem(position);
            break;
        case RECORDINGITEM:
            control.data.recordingItemControl.selectItem(position);
            break;
        case ROTATE:
            control.data.rotateControl.selectItem(position);
            break;
        case BRIGHTNESS:
            control.data.brightnessControl.selectItem(position);
            break;
        case SPEED:
            control.data.speedControl.selectItem(position);
            break;
        case SLIDESHOW:
            control.data.slideshowControl.selectItem(position);
            break;
        case POWER:
        {
            // Position 0 maps to OFF's ordinal and every other position maps to ON's, so the power
            // adapter receives a state rather than a list index.
            int state;
            if( position == 0 )
            {
                state = VisibilityState.OFF.ordinal();
            }
            else
            {
                state = VisibilityState.ON.ordinal();
            }
            new StringBuilder("set selection value isOff:").append(state).append("position").append(position);
            control.data.powerControl.selectItem(state);
            break;
        }
        case SHUFFLE:
        {
            // Same two-way mapping as POWER. RECORD below uses it too, while REPEAT passes the raw
            // position.
            int state = position == 0 ? VisibilityState.OFF.ordinal() : VisibilityState.ON.ordinal();
            control.data.shuffleControl.selectItem(state);
            break;
        }
        case REPEAT:
            control.data.repeatControl.selectItem(position);
            break;
        case RECORD:
        {
            int state = position == 0 ? VisibilityState.OFF.ordinal() : VisibilityState.ON.ordinal();
            control.data.recordControl.selectItem(state);
            break;
        }
        case RECORD_STOP:
            // Always selects OFF's ordinal, whatever position was chosen.
            control.data.recordStopControl.selectItem(VisibilityState.OFF.ordinal());
            break;
        case VOICESEARCHLANGUAGE:
            control.data.voiceSearchLanguageControl.selectItem(position);
            break;
        default:
            break;
        }
    }

    // Shows the adapter's list and title inside the given view, or hides both.
    static void showItemList(boolean isVisible, ControlAdapter adapter, View view, int listId, int titleId)
    {
        // With an adapter, isVisible decides between binding and showing the list and title, or
        // hiding both. With no adapter, both are hidden whatever isVisible says, provided view is
        // not null.
        if( adapter != null )
        {
            // listId and titleId must name a VerticalList and a TextView inside view. An adapter
            // passed together with a null view throws here.
            VerticalList list = (VerticalList)view.findViewById(listId);
            TextView title = (TextView)view.findViewById(titleId);
            if( isVisible )
            {
                // The title's label is bound before the views are shown.
                adapter.bindLabel(title);
                list.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                // The adapter is handed the list through setSelector only after the list already
                // holds it as its adapter.
                list.setAdapter(adapter);
                adapter.setSelector(list);
            }
            else
            {
                list.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
            }
        }
        else if( view != null )
        {
            VerticalList list = (VerticalList)view.findViewById(listId);
            TextView title = (TextView)view.findViewById(titleId);
            list.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        }
    }
}
