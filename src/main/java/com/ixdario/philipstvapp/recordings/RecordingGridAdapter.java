/*
 * Grid adapter for saved recordings. Its items are pulled from source.recordingManager's record
 * list each time notifyDataSetChanged runs. getView picks title and subtitle text through a
 * fallback chain and formats the start time. It loads the tile image from the URL produced by
 * RecordingScheduler. On the tile whose id matches the recording currently selected on the
 * engine's device, it shows a progress bar. The progress field is shared by all tiles but is shown
 * only on that matching one.
 */
package com.ixdario.philipstvapp.recordings;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ItemListSelection;
import com.ixdario.philipstvapp.tvdata.ItemListType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.AspectRatioLayout;

import java.util.List;

public final class RecordingGridAdapter
  extends BaseAdapter
{
  private final Context context;
  /**
   * Items stay unchanged while this is null, and getItem returns null even if items is set.
   */
  TvDataManager source;
  /**
   * Playback position for the matching tile, in the same unit as endTime minus startTime, because
   * that difference is the bar's maximum.
   */
  int progress = 0;
  /**
   * Null until the first refresh with a source, so getCount reports 0 until then.
   */
  private List items = null;
  
  public RecordingGridAdapter(Context paramContext)
  {
    this.context = paramContext;
  }
  
  public final int getCount()
  {
    return this.items != null ? this.items.size() : 0;
  }
  
  public final Object getItem(int paramInt)
  {
    return this.source == null ? null : this.items.get(paramInt);
  }
  
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null)
    {
      // The aspect ratio is configured only on freshly inflated tiles; recycled tiles keep the
      // settings they already have.
      paramView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.recording_grid, paramViewGroup, false);
      AspectRatioLayout localAspectRatioLayout = (AspectRatioLayout)paramView.findViewById(R.id.grid_image_parent);
      localAspectRatioLayout.setAspectRatioMode(1);
      localAspectRatioLayout = (AspectRatioLayout)paramView.findViewById(R.id.grid_image_parent);
      int i = this.context.getResources().getInteger(R.integer.record_saved_grid_tile_aspect_ration_width);
      int j = this.context.getResources().getInteger(R.integer.record_saved_grid_tile_aspect_ration_height);
      localAspectRatioLayout.setVideoSize(i, j);
    }
    ProgressBar localProgressBar = (ProgressBar)paramView.findViewById(R.id.play_progress);
    TextView localTextView1 = (TextView)paramView.findViewById(R.id.grid_content_title);
    TextView localTextView2 = (TextView)paramView.findViewById(R.id.grid_content_subtitle);
    TextView localTextView3 = (TextView)paramView.findViewById(R.id.grid_datetime);
    Recording localRecording = (Recording)getItem(paramInt);
    // The texts are cleared first so a recycled tile never shows the previous recording's text
    // when the fields below are missing.
    localTextView1.setText("");
    localTextView2.setText("");
    localTextView3.setText("");
    if (localRecording != null)
    {
      String str1 = localRecording.title;
      // The title falls back from title to altTitle to subtitle, and an empty value or the literal
      // text "null" counts as missing. For example, title "null", altTitle "" and subtitle "News"
      // show "News" as the title.
      if ((TextUtils.isEmpty(str1)) || (str1.trim().equals("null"))) {
        str1 = localRecording.altTitle;
      }
      String str2 = localRecording.subtitle;
      // When the subtitle is promoted to title, the subtitle slot is emptied so the same text is
      // not shown twice.
      if ((TextUtils.isEmpty(str1)) || (str1.trim().equals("null")))
      {
        str1 = localRecording.subtitle;
        str2 = "";
      }
      if ((!TextUtils.isEmpty(str1)) && (!str1.trim().equals("null")))
      {
        localTextView1.setText(str1);
        localTextView1.setVisibility(0);
      }
      else
      {
        localTextView1.setVisibility(8);
      }
      // With a subtitle present, the date goes in the date view. Without one, the date takes the
      // subtitle's place. startTime is in seconds and is multiplied by 1000 for milliseconds, and
      // a zero startTime means no date is shown.
      if ((!TextUtils.isEmpty(str2)) && (!str2.trim().equals("null")))
      {
        localTextView2.setText(str2);
        if (localRecording.startTime != 0L) {
          localTextView3.setText(AppUtils.formatDate(localRecording.startTime * 1000L, "dd MMM- hh:mm"));
        }
      }
      else if (localRecording.startTime != 0L)
      {
        localTextView2.setText(AppUtils.formatDate(localRecording.startTime * 1000L, "dd MMM- hh:mm"));
      }
      HybridImageView localHybridImageView = (HybridImageView)paramView.findViewById(R.id.grid_image);
      AppEngine localAppEngine = AppEngine.getInstance();
      int k = AppUtils.getColor(this.context.getResources(), R.color.rec_success);
      if (localAppEngine != null)
      {
        localHybridImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        localHybridImageView.setDefaultImageResId(R.drawable.cd_placeholder);
        localHybridImageView.setErrorImageResId(R.drawable.cd_placeholder);
        localHybridImageView.setImageUrl(null, RecordingScheduler.getRequestQueue());
        // The string returned for the recording is used as the tile's image URL.
        String str3 = RecordingScheduler.getRecordingStatus(localRecording);
        localHybridImageView.setImageUrl(str3, RecordingScheduler.getRequestQueue());
        AppUtils.setImageBitmap((View)localHybridImageView, (Bitmap)null);
        localTextView1.setTextColor(k);
        AppDevice localAppDevice = localAppEngine.selectedDevice;
        if (localAppDevice != null)
        {
          ItemListSelection localItemListSelection = localAppDevice.tadState;
          // Progress is only shown on the recording that is currently selected on the device
          if ((localItemListSelection != null) && (localItemListSelection.favoriteListItem.type == ItemListType.PVR_RECORDING))
          {
            String str4 = localRecording.recordingId;
            String str5 = localItemListSelection.favoriteListItem.itemId;
            if ((str4 != null) && (str5 != null))
            {
              // Both ids lose any "R_" prefix and are compared ignoring case, so "R_42" and "42"
              // count as the same recording.
              str4 = str4.replace("R_", "");
              str5 = str5.replace("R_", "");
              if (str5.equalsIgnoreCase(str4))
              {
                // The maximum is the recording's duration: a 3600-long recording with progress
                // 1800 shows a half-filled bar.
                localProgressBar.setMax((int)(localRecording.endTime - localRecording.startTime));
                localProgressBar.setVisibility(0);
                localProgressBar.setProgress(this.progress);
              }
              else
              {
                localProgressBar.setVisibility(8);
              }
            }
            else
            {
              localProgressBar.setVisibility(8);
            }
          }
        }
      }
      else
      {
        // Without an engine instance no image is requested and the placeholder is set directly.
        localHybridImageView.setImageResource(R.drawable.cd_placeholder);
      }
    }
    return paramView;
  }
  
  public final void notifyDataSetChanged()
  {
    if (this.source != null) {
      // The list is reloaded before the base notification so the grid redraws from the current
      // record list. A null source keeps the previous items.
      this.items = this.source.recordingManager.getRecordList();
    }
    super.notifyDataSetChanged();
  }
}
