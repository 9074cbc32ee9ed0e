/*
 * Pages the contextual control's overlays three to a screen for a snapping pager. getCount and
 * getViewTypeCount both come from control.getScreens(). getView maps a page position to a run of
 * three entries in control.overlayList, looks each OverlayType up to its ControlAdapter in
 * control.data, and hands the result to ContextualControl.showItemList for the left, middle and
 * right slots. The owner field supplies the Context used to inflate pages, so it must be set
 * before the first getView call.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.contextualcontrol.ControlAdapter;
import com.ixdario.philipstvapp.widgets.SnappingAdapter;
import com.ixdario.philipstvapp.widgets.ViewMode;

public final class ContextualPagerAdapter extends SnappingAdapter {

    /**
     * Its Context is cast to Activity to reach the layout inflater, so it must be non-null and an
     * Activity context whenever getView inflates a new page.
     */
    ContextualControl owner;

    /**
     * The snapping widget lays this adapter out in the fixed PAGE view mode.
     */
    @Override
    public final ViewMode createLayoutParams() {
        return ViewMode.PAGE;
    }

    @Override
    public final boolean isEmptyAdapter() {
        return true;
    }

    /**
     * Source of the screen count, the ordered overlayList and the per-type controls held in data.
     */
    final ContextualControl control;

    public ContextualPagerAdapter(ContextualControl control) {
        this.control = control;
    }

    @Override
    public final int getCount() {
        return this.control.getScreens();
    }

    /**
     * Items are not exposed by position: getItem returns null and getItemId returns 0 for every
     * page, so callers cannot use them to tell pages apart.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    /**
     * Each position is its own view type, so a recycled view is only handed back for the same
     * page. This is valid because positions stay below getCount, which equals getViewTypeCount.
     */
    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        // Inflates cc_item_layout against parent without attaching it, or reuses the recycled
        // view, which by the view-type rule already belongs to this page.
        view = view == null
                ? ((Activity) owner.getContext()).getLayoutInflater().inflate(R.layout.cc_item_layout, parent, false)
                : view;

        // each page shows three controls: left, middle and right
        int index = position * 3;

        // i picks the slot while index walks the overlay list, so page 2 covers indices 6, 7 and
        // 8.
        for (int i = 0; i < 3; i++, index++) {

            OverlayType type;
            ControlAdapter item;
            // Indices past the end of overlayList leave the slot empty. With 7 overlays, page 2
            // fills the left slot from index 6 and passes type null for the middle and right
            // slots.
            if (index < this.control.overlayList.length) {
                type = this.control.overlayList[index];
                // Each OverlayType selects the same-named control in control.data. A type with no
                // case here falls to default and gets a null item, yet type stays non-null, so
                // showItemList still receives true for that slot.
                switch (type) {
                    case VOLUME:
                        item = this.control.data.volumeControl;
                        break;
                    case SUBTITLE:
                        item = this.control.data.subtitleControl;
                        break;
                    case MUTE:
                        item = this.control.data.muteControl;
                        break;
                    case PLAY:
                        item = this.control.data.playControl;
                        break;
                    case STOP:
                        item = this.control.data.stopControl;
                        break;
                    case AMBILIGHT:
                        item = this.control.data.ambilightControl;
                        break;
                    case PAUSE:
                        item = this.control.data.pauseControl;
                        break;
                    case TRACK:
                        item = this.control.data.trackControl;
                        break;
                    case CHANNEL:
                        item = this.control.data.channelControl;
                        break;
                    case STYLES:
                        item = this.control.data.stylesControl;
                        break;
                    case PRESETS:
                        item = this.control.data.presetsControl;
                        break;
                    case COLOR:
                        item = this.control.data.colorControl;
                        break;
                    case PLAYLIST:
                        item = this.control.data.playlistControl;
                        break;
                    case RECORDINGITEM:
                        item = this.control.data.recordingItemControl;
                        break;
                    case ROTATE:
                        item = this.control.data.rotateControl;
                        break;
                    case BRIGHTNESS:
                        item = this.control.data.brightnessControl;
                        break;
                    case SPEED:
                        item = this.control.data.speedControl;
                        break;
                    case SLIDESHOW:
                        item = this.control.data.slideshowControl;
                        break;
                    case PREVIOUS:
                        item = this.control.data.previousControl;
                        break;
                    case NEXT:
                        item = this.control.data.nextControl;
                        break;
                    case SWIPE:
                        item = this.control.data.swipeControl;
                        break;
                    case CLOSE:
                        item = this.control.data.closeControl;
                        break;
                    case POWER:
                        item = this.control.data.powerControl;
                        break;
                    case SHUFFLE:
                        item = this.control.data.shuffleControl;
                        break;
                    case REPEAT:
                        item = this.control.data.repeatControl;
                        break;
                    case RECORD:
                        item = this.control.data.recordControl;
                        break;
                    case RECORD_STOP:
                        item = this.control.data.recordStopControl;
                        break;
                    case SHARE:
                        item = this.control.data.shareControl;
                        break;
                    case VOICESEARCHCLOSE:
                        item = this.control.data.voiceSearchCloseControl;
                        break;
                    case VOICESEARCHLANGUAGE:
                        item = this.control.data.voiceSearchLanguageControl;
                        break;
                    case VOICESEARCHTV:
                        item = this.control.data.voiceSearchTvControl;
                        break;
                    default:
                        item = null;
                        break;
                }
            } else {
                // Both are null, so showItemList receives false and no item for this slot.
                type = null;
                item = null;
            }

            // The slot number decides which list and name views in the page layout the item is
            // written to.
            switch (i) {
                case 0:
                    ContextualControl.showItemList(
                            type != null, item, view, R.id.left_cc_list, R.id.left_cc_name);
                    break;

                case 1:
                    ContextualControl.showItemList(
                            type != null, item, view, R.id.middle_cc_list, R.id.middle_cc_name);
                    break;

                case 2:
                    ContextualControl.showItemList(
                            type != null, item, view, R.id.right_cc_list, R.id.right_cc_name);
                    break;

                default:
                    break;
            }
        }

        return view;
    }

    /**
     * Must exceed the largest value getItemViewType returns. Both derive from getScreens, so
     * positions 0 through getScreens() - 1 all fit.
     */
    @Override
    public final int getViewTypeCount() {
        return control.getScreens();
    }
}
