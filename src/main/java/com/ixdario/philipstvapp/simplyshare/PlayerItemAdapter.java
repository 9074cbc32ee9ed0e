/*
 * Builds one full-page view per UPnP item for a snapping pager, picking a layout from
 * BasePlayerView.getPlayerType applied to each item's getIntegerValue(9). Subclasses supply the
 * item list, the current player, the app engine, the activity and several mode flags.
 * getItemViewType and getView read these same inputs, so the type reported for a position matches
 * the layout getView builds for it. With no player or a playback error, each position gets an
 * information view with a status message. Image items load from a cached local file or a URL;
 * audio items show metadata placed by device class, orientation and contextual controls.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.SnappingAdapter;
import com.ixdario.philipstvapp.widgets.ViewMode;
import com.ixdario.upnp.UPnPAVObject;

import java.util.List;

/**
 * Adapter that provides the player views for a list of items.
 */
public abstract class PlayerItemAdapter extends SnappingAdapter {

    private static final String TAG = PlayerItemAdapter.class.getSimpleName();

    /**
     * Constructor.
     */
    public PlayerItemAdapter() {
        super();
    }

    /**
     * Abstract method that gets access to the list of items to display to the
     * user.
     *
     * @return list of type UPnPAVObject
     */
    public abstract List getItems();

    /**
     * Abstract method that gets access to the actual player.
     *
     * @return the currently selected player
     */
    public abstract AppDevice getPlayer();

    /**
     * Gets access to the application engine that contains references to
     * managers used to support data management and access to UPnP services.
     *
     * @return a reference to the app engine
     */
    public abstract AppEngine getAppEngine();

    /**
     * Activity used to retrieve context.
     *
     * @return An instance of the activity
     */
    public abstract Activity getActivity();

    /**
     * Method that allows a consumer of the adapter to indicate whether an
     * image item shows its thumbnail instead of its first resource.
     *
     * @return true if the thumbnail is to be used
     */
    public abstract boolean isResourceMode();

    /**
     * Method that allows a consumer of the adapter to indicate whether the
     * simply share content displayed is local.
     *
     * @return true if a browser for local content
     */
    public abstract boolean isLocalDms();

    /**
     * Method that allows a consumer of the adapter to indicate whether
     * playback is in error and players to display and info layer.
     *
     * @return true if playback is in error.
     */
    public abstract boolean isPlaybackError();

    /**
     * Method that allows players to inform the view pager of then need to
     * display contextual controls to the user. The audio meta data is then
     * inset so it is not hidden behind the controls.
     *
     * @return true if contextual controls are needed to be displayed
     */
    public abstract boolean hasContextualControl();

    /**
     * Always true for every subclass, because the method is final.
     */
    @Override
    public final boolean isEmptyAdapter() {
        return true;
    }

    /**
     * Returns 0 rather than failing when the subclass has no list yet; getItems is called twice,
     * so it should return the same list both times.
     */
    @Override
    public int getCount() {
        return getItems() != null ? getItems().size() : 0;
    }

    /**
     * Returns null when there is no list; otherwise position must lie inside the list, or List.get
     * throws.
     */
    @Override
    public Object getItem(int position) {
        return getItems() != null ? getItems().get(position) : null;
    }

    /**
     * Every position shares id 0, so ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Android adapters require every value returned by getItemViewType to be at least 0 and below
     * this count, so types 0 to 3 fit.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // 3 is the fallback for no list, a null object, no player or a playback error, matching
        // the information layout getView uses when there is no player or playback has failed.
        int result = 3;

        if (getItems() != null) {
            UPnPAVObject object = (UPnPAVObject) getItems().get(position);

            if (object != null && getPlayer() != null && !isPlaybackError()) {
                result = BasePlayerView.getPlayerType(((UPnPAVObject) object).getIntegerValue(9));
            }
        }

        return result;
    }

    /**
     * Every item is laid out as a full page.
     */
    @Override
    public ViewMode createLayoutParams() {
        return ViewMode.PAGE;
    }

    /**
     * Three paths: with no list, convertView is returned unchanged; with no player or a playback
     * error, a fresh information view with a status message is inflated on each call and
     * convertView is ignored; otherwise convertView is reused if given or inflated by player type,
     * then filled for the item. For example, an object whose player type is 1 gets
     * audio_player_view the first time and has its metadata filled on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Still null when the default case below returns before any view is built.
        View result = null;

        if (getItems() != null) {

            if (getPlayer() != null && !isPlaybackError()) {

                // Only create a new item if one was not supplied.
                if (convertView == null) {

                    UPnPAVObject object = (UPnPAVObject) getItems().get(position);

                    if (object != null) {

                        // The layout follows the player type: 0 image, 1 audio, 2 and 3 the
                        // information view; each cast checks the root class of the inflated
                        // layout.
                        switch (BasePlayerView.getPlayerType(object.getIntegerValue(9))) {
                            case 0:
                                convertView =
                                        (ImagePlayerView) getActivity().getLayoutInflater()
                                                .inflate(R.layout.image_player_view, parent, false);
                                break;
                            case 1:
                                convertView =
                                        (AudioPlayerView) getActivity().getLayoutInflater()
                                                .inflate(R.layout.audio_player_view, parent, false);
                                break;

                            case 2:
                                convertView =
                                        (RemotePlayerInformationView) getActivity().getLayoutInflater()
                                                .inflate(R.layout.remote_player_information_view, parent, false);
                                break;

                            case 3:
                                convertView =
                                        (RemotePlayerInformationView) getActivity().getLayoutInflater()
                                                .inflate(R.layout.remote_player_information_view, parent, false);
                                break;

                            // A player type outside 0 to 3 yields no view, so getView returns null
                            // for that position.
                            default:
                                return result;
                        }
                    } else {
                        // No item, use the loading view.
                        convertView =
                                (RemotePlayerInformationView) getActivity().getLayoutInflater()
                                        .inflate(R.layout.remote_player_information_view, parent, false);
                    }
                }

                // Read again outside the inflation branch because a recycled convertView skips
                // that branch, and the fill below must run for new and recycled views alike.
                UPnPAVObject object = (UPnPAVObject) getItems().get(position);

                // The fill uses loaders held by the app engine, so without it the view falls back
                // to the loading text in the else branch.
                if (object != null && getAppEngine() != null) {

                    // Fill the view based on the player type of the item.
                    switch (BasePlayerView.getPlayerType(object.getIntegerValue(9))) {

                        case 0:
                            // Placeholders are set before any load, so the view shows the default
                            // image while loading and the error image when loading fails.
                            HybridImageView imageView = (HybridImageView) convertView.findViewById(R.id.image_background);

                            imageView.setDefaultImageResId(R.drawable.pl_image_layer);
                            imageView.setErrorImageResId(R.drawable.pl_corrupt_layer);
                            // Stays null when the object has no resource list, which forces the
                            // thumbnail URL further down.
                            UPnPAVObject.Resource res = null;
                            if (object.getRessourcesList() != null) {
                                // Take first resource from the list.
                                res = (UPnPAVObject.Resource) object.getRessourcesList().get(0);
                            }

                            // Clears any URL set on a recycled view before a new source is chosen
                            // below.
                            imageView.setImageUrl(null, getAppEngine().remoteManager.defaultImageLoader);

                            String serverUdn = object.getStringValue(66);
                            // Uses the engine singleton, not getAppEngine, to ask the simply-share
                            // manager whether serverUdn names a local server.
                            boolean isLocalItem = AppEngine.getInstance().simplyShareManager.isLocalServer(serverUdn);

                            new StringBuilder("isLocalDms => ").append(isLocalItem).append(", isLocalDMS() => ").append(isLocalDms());

                            if (isLocalItem) {

                                // For a local item, the first resource's value 35 is turned into a
                                // file path by toFilename; a null or empty path falls through to
                                // URL loading below.
                                String id = object.getResourceValue(35, 0);
                                String path = getAppEngine().simplyShareManager.toFilename(id);

                                if (path != null && path.length() != 0) {
                                    if (path != null) {
                                        // Bitmaps are cached by path in the remote manager, so
                                        // returning to a page reuses the decoded image instead of
                                        // decoding the file again.
                                        Bitmap bitmap = getAppEngine().remoteManager.getBitmap(path);

                                        // If the bitmap containing the
                                        // thumb-nail is
                                        // not cached then create a new one and
                                        // cache it.
                                        if (bitmap == null) {

                                            // The file is decoded down-sampled to the
                                            // content-browser grid item size in both width and
                                            // height.
                                            Resources res2 = getActivity().getResources();
                                            bitmap =
                                                    AppUtils.decodeSampledBitmap(path,
                                                            res2.getDimensionPixelSize(R.dimen.content_browser_grid_item_size),
                                                            res2.getDimensionPixelSize(R.dimen.content_browser_grid_item_size));

                                            getAppEngine().remoteManager.putBitmap(path, bitmap);
                                        }

                                        // A recycled or null bitmap is not drawn; the pending URL
                                        // is cleared first so only the local bitmap shows.
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            // Cancel the URL loading before
                                            // showing the bitmap.
                                            imageView.setImageUrl(null, null);
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    }
                                    // Leaves the switch so a local item with a non-empty path
                                    // never reaches URL loading, even when no bitmap could be
                                    // shown.
                                    break;
                                }
                            }

                            // Resource mode or a missing resource selects the thumbnail URL;
                            // otherwise the first resource's URL is loaded.
                            if (isResourceMode() || res == null) {
                                imageView.setImageUrl(object.getThumbnailURL(), getAppEngine().remoteManager.defaultImageLoader);
                            } else {
                                imageView.setImageUrl(res.getURL(), getAppEngine().remoteManager.defaultImageLoader);
                            }
                            break;

                        case 1:
                            HybridImageView img = (HybridImageView) convertView.findViewById(R.id.audio_background);

                            img.setDefaultImageResId(R.drawable.pl_music_layer);
                            img.setErrorImageResId(R.drawable.pl_music_layer);
                            // Clearing first drops any URL left on a recycled view before the
                            // value of getStringValue(22) is loaded as the background.
                            img.setImageUrl(null, getAppEngine().remoteManager.defaultImageLoader);
                            img.setImageUrl(object.getStringValue(22), getAppEngine().remoteManager.defaultImageLoader);

                            String artistName =
                                    object.getStringValue(1);
                            String programTitle =
                                    object.getStringValue(0);
                            String albumName =
                                    object.getStringValue(2);

                            TextView artistNameView = (TextView) convertView.findViewById(R.id.artist_name);
                            TextView programTitleView = (TextView) convertView.findViewById(R.id.title);
                            TextView albumNameView = (TextView) convertView.findViewById(R.id.album_name);
                            LinearLayout audioMetadata = (LinearLayout) convertView.findViewById(R.id.audio_metadata);

                            // Each metadata line is hidden when its value is null and made visible
                            // otherwise, because a recycled view may carry the previous item's
                            // visibility.
                            if (artistNameView != null) {
                                if (artistName == null) {
                                    artistNameView.setVisibility(View.GONE);
                                } else {
                                    artistNameView.setVisibility(View.VISIBLE);
                                    artistNameView.setText(artistName);
                                }
                            }

                            if (programTitleView != null) {
                                if (programTitle == null) {
                                    programTitleView.setVisibility(View.GONE);
                                } else {
                                    programTitleView.setVisibility(View.VISIBLE);
                                    programTitleView.setText(programTitle);
                                }
                            }

                            // The album line is reset to hidden and empty before being filled, so
                            // a null album never shows a stale name.
                            if (albumNameView != null) {
                                albumNameView.setVisibility(View.GONE);
                                albumNameView.setText("");
                                if (albumName != null) {
                                    albumNameView.setVisibility(View.VISIBLE);

                                    albumNameView.setText(albumName);
                                }
                            }

                            if (ViewMode.PAGE == ViewMode.PAGE) {
                                RelativeLayout.LayoutParams params;

                                // Placement depends on device class, orientation and
                                // hasContextualControl: in portrait the block is vertical at the
                                // bottom on phones and tablets; in landscape it is horizontal at
                                // the top, on phones only while contextual controls are shown.
                                if (!DeviceUtils.isTablet()) {
                                    if (isPortrait()) {
                                        if (audioMetadata != null) {
                                            audioMetadata.setOrientation(LinearLayout.VERTICAL);
                                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                            // With contextual controls the bottom margin adds the
                                            // control height so the metadata sits above them; for
                                            // example, a 16 px margin plus a 48 px control height
                                            // gives 64 px.
                                            if (!hasContextualControl()) {
                                                params.bottomMargin =
                                                        getActivity().getResources()
                                                                .getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
                                            } else {
                                                params.bottomMargin =
                                                        getActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom)
                                                                + getActivity().getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
                                            }

                                            params.topMargin =
                                                    getActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_top);

                                            audioMetadata.setLayoutParams(params);
                                        }
                                    } else {
                                        if (audioMetadata != null) {
                                            // Phone landscape without controls keeps the block
                                            // vertical at the bottom with the plain margin; with
                                            // controls it turns horizontal and moves to the top,
                                            // so it needs no extra bottom inset.
                                            if (!hasContextualControl()) {
                                                audioMetadata.setOrientation(LinearLayout.VERTICAL);
                                                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                                params.bottomMargin =
                                                        getActivity().getResources()
                                                                .getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
                                                params.topMargin =
                                                        getActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_top);

                                                audioMetadata.setLayoutParams(params);
                                            } else {
                                                audioMetadata.setOrientation(LinearLayout.HORIZONTAL);
                                                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                                params.bottomMargin =
                                                        getActivity().getResources()
                                                                .getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
                                                params.topMargin =
                                                        getActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_top);

                                                audioMetadata.setLayoutParams(params);
                                            }
                                        }
                                    }
                                } else {
                                    // Unlike the phone portrait branch, this one sets no top
                                    // margin, so the top margin stays at the LayoutParams default
                                    // of 0.
                                    if (isPortrait()) {
                                        audioMetadata.setOrientation(LinearLayout.VERTICAL);
                                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                                        if (!hasContextualControl()) {
                                            params.bottomMargin =
                                                    getActivity().getResources()
                                                            .getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
                                        } else {
                                            params.bottomMargin =
                                                    getActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom)
                                                            + getActivity().getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
                                        }
                                    } else {
                                        // Tablet landscape is horizontal and top-aligned whether
                                        // or not contextual controls are shown.
                                        audioMetadata.setOrientation(LinearLayout.HORIZONTAL);
                                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        params.bottomMargin =
                                                getActivity().getResources()
                                                        .getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
                                        params.topMargin =
                                                getActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_top);
                                    }

                                    // Applied once for both tablet branches, whereas each phone
                                    // branch applies its own params.
                                    audioMetadata.setLayoutParams(params);
                                }

                                // Made visible only after its layout params have been set.
                                if (audioMetadata != null) {
                                    audioMetadata.setVisibility(View.VISIBLE);
                                }
                            }
                            break;

                        case 2:
                            // Type 2 fills the title with player_program_now formatted with the
                            // item's getStringValue(0) and the player's friendly name, and sets
                            // the mn_ic_nowontv drawable; views missing from the layout are
                            // skipped.
                            if (getPlayer() != null && getActivity() != null) {
                                TextView info = (TextView) convertView.findViewById(R.id.title_text);
                                if (info != null) {
                                    info.setText(String.format(getActivity().getString(R.string.player_program_now),
                                            ((UPnPAVObject) getItems().get(position))
                                                    .getStringValue(0), getPlayer()
                                                    .getFriendlyName()));
                                }
                                ImageView image = (ImageView) convertView.findViewById(R.id.inline_notification_icon);

                                if (image != null) {
                                    image.setImageDrawable(AppUtils.getDrawable(getActivity().getResources(), R.drawable.mn_ic_nowontv));
                                }
                            }
                            break;

                        // Type 3 and any other type leave the inflated view as it is, with no text
                        // set here.
                        default:
                            break;
                    }
                } else {
                    // No item or app engine, show the loading text.
                    TextView title = (TextView) convertView.findViewById(R.id.title_text);
                    // Without an activity the title keeps whatever text it already had.
                    if (getActivity() != null) {
                        title.setText(getActivity().getString(R.string.search_loading));
                    }
                }
                // The same view object is returned whether it was recycled or newly inflated.
                result = convertView;
            } else {
                // convertView is ignored here and a new information view is inflated on every
                // call.
                result =
                        (RemotePlayerInformationView) getActivity().getLayoutInflater()
                                .inflate(R.layout.remote_player_information_view, parent, false);

                TextView title = (TextView) result.findViewById(R.id.title_text);

                // A lost player takes precedence over a playback error when both hold.
                if (getPlayer() == null) {
                    title.setText(getActivity().getResources().getString(R.string.DMR_connection_lost));
                } else if (isPlaybackError()) {
                    title.setText(getActivity().getResources().getString(R.string.player_error_playback));
                }
            }
        } else {
            // With no list the caller gets back its own convertView, which may be null.
            result = convertView;
        }
        return result;
    }

    /**
     * Returns whether device is in portrait orientation.
     * 
     * @return true if device orientation is portrait, false otherwise
     */
    private boolean isPortrait() {
        // Reads the current resource configuration on every call, so it follows rotation; the raw
        // value 7 is accepted alongside ORIENTATION_PORTRAIT.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT || orientation == 7;
    }
}
