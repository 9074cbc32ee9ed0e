/*
 * Presents a list of Recording objects as a single BrowseItem group in search results. Callers
 * fill or replace the public recordings list. getSize treats a null list as zero items, while
 * getItem, getName and setImage index into it through getRecording. Rows show only the recording
 * name, with an empty subtitle. Thumbnails are fetched by programId through the AppEngine
 * singleton with its certImageLoader. Structural and selection hooks do nothing except remember
 * the selected index, which starts at -1.
 */
package com.ixdario.philipstvapp.search;

import android.content.Context;
import android.widget.ImageView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.ItemListener;
import com.ixdario.philipstvapp.framework.ItemType;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class RecordingsAdapter implements BrowseItem {
    private final static String TAG = ChannelResultsAdapter.class.getSimpleName();
    /**
     * May be reassigned, even to null; only getSize guards against null, so the other readers need
     * a non-null list.
     */
    public List recordings = new ArrayList();
    /**
     * Context used for resources
     */
    private final Context context;
    /**
     * Current selected position
     */
    private int selectedPosition = -1;

    @Override
    public void addChild(BrowseItem item) {
    }

    /**
     * Only the context is kept; image loading reaches the AppEngine singleton when each row is
     * bound.
     */
    public RecordingsAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public BrowseItem getChildAt(int position) {
        return null;
    }

    @Override
    public int getLevel(int position) {
        return R.drawable.lo_video_placeholder;
    }

    @Override
    public int getOffset(int position) {
        return R.drawable.lo_video_placeholder;
    }

    @Override
    public ItemType getType() {
        return ItemType.RECORDING_ITEM;
    }

    @Override
    public BrowseItem getParent() {
        return null;
    }

    @Override
    public String getPath() {
        return context.getResources().getString(R.string.recordings_header);
    }

    @Override
    public String getName(int position) {
        final Recording item = getRecording(position);
        if (item != null) {
            // A null element gives a null name rather than an exception.
            return item.getName();
        }
        return null;
    }

    @Override
    public String getTitle(int position) {
        // Always empty, so the subtitle line of a child row is blank for recordings.
        return "";
    }

    @Override
    public int getSize() {
        // A null list counts as no recordings: after recordings = null, getSize returns 0 and the
        // group shows no rows.
        return recordings != null ? recordings.size() : 0;
    }

    @Override
    public Object getItem(final int index) {
        return getRecording(index);
    }

    @Override
    public void setSelectedIndex(int index) {
        selectedPosition = index;
    }

    @Override
    public int getSelectedIndex() {
        return selectedPosition;
    }

    @Override
    public void setSelected(int index, boolean selected) {
    }

    @Override
    public boolean isSelectableAt(int index) {
        return false;
    }

    @Override
    public void setExpanded(boolean expanded) {
    }

    @Override
    public void setListener(final ItemListener listener) {
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }

    /**
     * Sets corresponding thumbnail image of the recording
     */
    @Override
    public void setImage(final HybridImageView imageView, final int position) {
        final Recording recording = getRecording(position);
        if (recording != null) {
            // Crops the image to fill the view, and shows the disc placeholder while loading and
            // on error.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setDefaultImageResId(R.drawable.cd_placeholder);
            imageView.setErrorImageResId(R.drawable.cd_placeholder);

            final AppEngine engine = AppEngine.getInstance();
            // With no engine instance, no URL is set at all and only the placeholder settings
            // apply.
            if (engine != null) {
                // Clears the URL first, mirroring the reset that getChildRow does before it calls
                // setImage.
                imageView.setImageUrl(null, engine.remoteManager.certImageLoader);

                // Recordings look up thumbnails by programId, whereas the EPG adapters use clid.
                final String imageUrl = engine.epgManager.getThumbnailUrl(recording.programId);
                imageView.setImageUrl(imageUrl, engine.remoteManager.certImageLoader);
                AppUtils.setImageBitmap(imageView, null);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void setData(Object item) {

    }

    /**
     * Get recording at position
     * @return Recording
     */
    private Recording getRecording(final int index) {
        // An out-of-range index throws IndexOutOfBoundsException; an element that is not a
        // Recording throws ClassCastException.
        return (Recording) recordings.get(index);
    }

    /**
     * Read statically by SearchExpandableAdapter.getGroupView for the group header icon.
     */
    public static int getIconResId() {
        return R.drawable.mn_ic_search_recordings;
    }

}
