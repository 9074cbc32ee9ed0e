/*
 * Builds one full-page player view per UPnP media object. The layout is chosen from
 * BasePlayerView.getPlayerType applied to the item's integer value 9: 0 image, 1 audio, 2 video, 3
 * remote information. Subclasses supply the item list, host activity, engine and whether controls
 * are visible, and every list read goes through getItems(), so a null list gives a count of zero
 * and null items. getView inflates a layout only when no recycled view is passed in. It then sets
 * the background thumbnail through loadThumbnail and, for audio, fills in the metadata text and
 * places it for the device kind, orientation and control visibility.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.widgets.SnappingAdapter;
import com.ixdario.philipstvapp.widgets.ViewMode;
import com.ixdario.upnp.UPnPAVObject;

import java.util.List;

public abstract class MediaItemAdapter extends SnappingAdapter {
  private static final String TAG = MediaItemAdapter.class.getSimpleName();

  /**
   * Subclass hooks. getItems may return null, and every reader in this class checks for that
   * before indexing.
   */
  public abstract Activity getHostActivity();
  public abstract List getItems();
  public abstract AppEngine getEngine();
  public abstract boolean isControlsVisible();

  /**
   * Reports true unconditionally, whatever the item count.
   */
  @Override public final boolean isEmptyAdapter() {
    return true;
  }

  /**
   * Fixed to PAGE, so the page branch in getView is the only placement branch that ever runs.
   */
  @Override public final ViewMode createLayoutParams() {
    return ViewMode.PAGE;
  }

  /**
   * Four view types, matching the four layouts getView inflates for player types 0 to 3.
   */
  @Override public int getViewTypeCount() {
    return 4;
  }

  @Override public int getCount() {
    return getItems() != null ? getItems().size() : 0;
  }

  @Override public Object getItem(final int position) {
    return getItems() != null ? getItems().get(position) : null;
  }

  /**
   * Every position reports id 0, so the list gets no stable identity per item.
   */
  @Override public long getItemId(final int position) {
    return 0;
  }

  /**
   * Returns -1 when the list or the item at position is null. Otherwise it returns the same player
   * type getView uses, which lets the list hand back a recycled view of the matching layout.
   */
  @Override public int getItemViewType(final int position) {
    int playerType = -1;
    if (getItems() != null) {
      final UPnPAVObject item = (UPnPAVObject)getItems().get(position);
      if (item != null)
        playerType = BasePlayerView.getPlayerType(item.getIntegerValue(9));
    }
    return playerType;
  }

  @Override public View getView(final int position, View view, final ViewGroup parent) {
    // A null list or a null item yields null instead of a view.
    if (getItems() == null) return null;
    final UPnPAVObject item = (UPnPAVObject)getItems().get(position);
    if (item == null) return null;

    final int playerType = BasePlayerView.getPlayerType(item.getIntegerValue(9));
    // A recycled view is reused without inflating, so it must already hold the layout for this
    // player type.
    if (view == null) {
      switch (playerType) {
        case 0:
          view = getHostActivity().getLayoutInflater().inflate(R.layout.image_player_view, parent, false);
          break;
        case 1:
          view = getHostActivity().getLayoutInflater().inflate(R.layout.audio_player_view, parent, false);
          break;
        case 2:
          view = getHostActivity().getLayoutInflater().inflate(R.layout.video_player_view, parent, false);
          break;
        case 3:
          // Type 3 returns the freshly inflated layout without filling it. A recycled type-3 view
          // falls through the content branches below and is returned unchanged.
          return getHostActivity().getLayoutInflater().inflate(R.layout.remote_player_information_view, parent, false);
        default:
          // Any other type, including -1, gets no view.
          return null;
      }
    }

    final UPnPAVObject displayedItem = (UPnPAVObject)getItems().get(position);
    // Image pages show a placeholder layer while loading and a separate corrupt layer on error.
    if (playerType == 0) {
      final HybridImageView backGround = (HybridImageView)view.findViewById(R.id.image_background);
      backGround.setDefaultImageResId(R.drawable.pl_image_layer);
      backGround.setErrorImageResId(R.drawable.pl_corrupt_layer);
      loadThumbnail(displayedItem, backGround);
    } else if (playerType == 1) {
      // Audio and video pages use the same layer for both the loading and the error image.
      final HybridImageView backGround = (HybridImageView)view.findViewById(R.id.audio_background);
      backGround.setDefaultImageResId(R.drawable.pl_music_layer);
      backGround.setErrorImageResId(R.drawable.pl_music_layer);
      loadThumbnail(displayedItem, backGround);

      final String artistName = displayedItem.getStringValue(1);
      final String title = displayedItem.getStringValue(0);
      final String albumName = displayedItem.getStringValue(2);
      final TextView artistView = (TextView)view.findViewById(R.id.artist_name);
      final TextView titleView = (TextView)view.findViewById(R.id.title);
      final TextView albumView = (TextView)view.findViewById(R.id.album_name);

      final LinearLayout metadataLayout = (LinearLayout)view.findViewById(R.id.audio_metadata);
      // Artist, title and album are each hidden with GONE when null, so the remaining lines close
      // up. An empty string is still shown.
      if (artistName != null) {
        artistView.setVisibility(View.VISIBLE);
        artistView.setText(artistName);
      } else
        artistView.setVisibility(View.GONE);

      if (title != null) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
      } else
        titleView.setVisibility(View.GONE);

      if (albumName != null) {
        albumView.setVisibility(View.VISIBLE);
        albumView.setText(albumName);
      } else
        albumView.setVisibility(View.GONE);

      // position the audio metadata for the current orientation
      final ViewMode mode = createLayoutParams();
      // Always true here, because createLayoutParams is fixed to PAGE.
      if (mode == ViewMode.PAGE) {
        if (!DeviceUtils.isTablet()) {
          // Phone portrait: a vertical block pinned to the bottom of the page.
          if (isPortrait()) {
            if (metadataLayout != null) {
              metadataLayout.setOrientation(LinearLayout.VERTICAL);
              final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                         RelativeLayout.LayoutParams.WRAP_CONTENT);
              params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              // When controls are visible, the bottom margin also covers the contextual control
              // height, so the text sits above the controls. For example, a 16 px margin plus a 56
              // px control gives 72 px.
              if (!isControlsVisible())
                params.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
              else {
                params.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom)
                                      + getHostActivity().getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
              }
              params.topMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_top);
              metadataLayout.setLayoutParams(params);
            }
          } else {
            if (metadataLayout != null) {
              final RelativeLayout.LayoutParams params;
              // Phone landscape: a horizontal row at the top while controls are visible, otherwise
              // a vertical block at the bottom.
              if (isControlsVisible()) {
                metadataLayout.setOrientation(LinearLayout.HORIZONTAL);
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                         RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
                params.topMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_top);
              } else {
                metadataLayout.setOrientation(LinearLayout.VERTICAL);
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                         RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
                params.topMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_top);
              }
              metadataLayout.setLayoutParams(params);
            }
          }
        } else {
          // Tablet: portrait matches phone portrait but sets no top margin. Landscape always uses
          // a horizontal row at the top, whether or not controls are visible.
          RelativeLayout.LayoutParams params;
          if (isPortrait()) {
            metadataLayout.setOrientation(LinearLayout.VERTICAL);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (!isControlsVisible())
              params.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
            else {
              params.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom)
                                    + getHostActivity().getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
            }
          } else {
            metadataLayout.setOrientation(LinearLayout.HORIZONTAL);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.bottomMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_bottom);
            params.topMargin = getHostActivity().getResources().getDimensionPixelSize(R.dimen.mo_metadata_margin_top);
          }
          metadataLayout.setLayoutParams(params);
        }
        // The metadata block becomes visible only after it has been placed in page mode.
        if (metadataLayout != null)
          metadataLayout.setVisibility(View.VISIBLE);
      }
    } else if (playerType == 2) {
      final HybridImageView backGround = (HybridImageView)view.findViewById(R.id.video_background);
      backGround.setDefaultImageResId(R.drawable.pl_video_layer);
      backGround.setErrorImageResId(R.drawable.pl_video_layer);
      loadThumbnail(displayedItem, backGround);
    }
    return view;
  }

  /**
   * Items on the local server get their thumbnail from a local path, decoded into a bitmap scaled
   * to the grid item size. If there is no path or decoding fails, the view is handed the default
   * loader with no URL. Other items load their thumbnail URL through the same default loader, or
   * get a type-specific placeholder drawable when the URL is null.
   */
  private void loadThumbnail(final UPnPAVObject item, final HybridImageView imageView) {
    String thumbURL = item.getThumbnailURL();

    int playerType;
    // The item's string value 66, checked by isLocalServer, decides which of the two paths below
    // is taken.
    if (getEngine().simplyShareManager.isLocalServer(item.getStringValue(66))) {
      playerType = BasePlayerView.getPlayerType(item.getIntegerValue(9));
      final int itemType = item.getIntegerValue(9);
      if (getEngine().simplyShareManager != null)
        switch (playerType) {
          // Image thumbnails are looked up by resource value 35 of the first resource; audio and
          // video are looked up by string value 22. Any other type keeps the item's own thumbnail
          // URL.
          case 0:
            final String url = item.getResourceValue(35, 0);
            thumbURL = getEngine().simplyShareManager.getThumbnailPath(url, itemType);
            break;
          case 1:
          case 2:
            final String sourceId = item.getStringValue(22);
            thumbURL = getEngine().simplyShareManager.getThumbnailPath(sourceId, itemType);
            break;
        }

      if (thumbURL != null) {
        final Resources r = getHostActivity().getResources();
        // Width and height come from the same dimension, so the decode targets a square of the
        // grid item size.
        final int reqHeight = r.getDimensionPixelSize(R.dimen.content_browser_grid_item_size);
        final int reqWidth = r.getDimensionPixelSize(R.dimen.content_browser_grid_item_size);
        final Bitmap bitmap = AppUtils.decodeScaledBitmap(thumbURL, reqWidth, reqHeight);
        if (bitmap != null) {
          imageView.setImageUrl(null, null);
          imageView.setImageBitmap(bitmap);
        } else
          imageView.setImageUrl(null, getEngine().remoteManager.defaultImageLoader);
      } else
        imageView.setImageUrl(null, getEngine().remoteManager.defaultImageLoader);
    } else {
      // A remote URL goes to the shared default loader. With no URL, types 0 to 2 get a bundled
      // placeholder and any other type leaves the view as it is.
      if (thumbURL != null)
        imageView.setImageUrl(thumbURL, getEngine().remoteManager.defaultImageLoader);
      else {
        playerType = BasePlayerView.getPlayerType(item.getIntegerValue(9));
        switch (playerType) {
          case 0:
            imageView.setImageDrawable(AppUtils.getDrawable(getHostActivity().getResources(), R.drawable.go_image_ph));
            break;
          case 1:
            imageView.setImageDrawable(AppUtils.getDrawable(getHostActivity().getResources(), R.drawable.lo_music_placeholder));
            break;
          case 2:
            imageView.setImageDrawable(AppUtils.getDrawable(getHostActivity().getResources(), R.drawable.go_video_ph));
          default:
        }
      }
    }
  }

  /**
   * Configuration.ORIENTATION_PORTRAIT and the raw value 7 both count as portrait; any other
   * value, such as landscape or undefined, is handled as landscape.
   */
  private boolean isPortrait() {
    final int orientation = getHostActivity().getResources().getConfiguration().orientation;
    return (orientation == Configuration.ORIENTATION_PORTRAIT
            || orientation == 7);
  }

}
