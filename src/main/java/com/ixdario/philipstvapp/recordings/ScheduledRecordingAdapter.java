/*
 * List adapter for scheduled recordings. Its items are reloaded from source.recordingManager's
 * scheduled list each time notifyDataSetChanged runs. Each row shows a title chosen from title,
 * altTitle or subtitle, a channel line, a formatted start time and an image from
 * RecordingScheduler's URL. The row's cancel control reports to the listener through
 * ScheduledCancelClickListener.
 */
package com.ixdario.philipstvapp.recordings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class ScheduledRecordingAdapter
  extends BaseAdapter
{
  private final Context context;
  /**
   * Receives the cancel action with code 1 and the row position; when it is null, cancel taps are
   * ignored.
   */
  RecordingActionListener listener;
  TvDataManager source;
  /**
   * Starts empty, so the list shows no rows until a refresh with a source set.
   */
  private List items = new ArrayList();
  
  public ScheduledRecordingAdapter(Context paramContext)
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
    Recording localRecording = (Recording)getItem(paramInt);
    if (paramView == null) {
      paramView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.scheduled_rec_list_item_row, paramViewGroup, false);
    }
    // A new listener is attached on every bind so a recycled row reports its current position, not
    // the one it had before.
    paramView.findViewById(R.id.reminders_cancel).setOnClickListener(new ScheduledCancelClickListener(this, paramInt));
    TextView localTextView = (TextView)paramView.findViewById(R.id.content_info_program_name);
    TextView localTextView1 = (TextView)paramView.findViewById(R.id.content_info_channel_name);
    TextView localTextView2 = (TextView)paramView.findViewById(R.id.content_info_date_time);
    // Stays true only when the title came from title or altTitle. When the subtitle is used as the
    // title instead, the second line below is left blank rather than repeating it.
    boolean bool = true;
    String str = localRecording.title;
    if ((TextUtils.isEmpty(str)) || (str.trim().equals("null"))) {
      str = localRecording.altTitle;
    }
    // Blank or whitespace-only text falls through to the subtitle; unlike the check above, "null"
    // is compared here without trimming.
    if ((str != null) && (str.trim().length() > 0) && (!str.equals("null")))
    {
      localTextView.setText(str);
    }
    else
    {
      localTextView.setText(localRecording.subtitle);
      bool = false;
    }
    HybridImageView localHybridImageView = (HybridImageView)paramView.findViewById(R.id.content_tile);
    localHybridImageView.setDefaultImageResId(R.drawable.cd_placeholder);
    localHybridImageView.setErrorImageResId(R.drawable.cd_placeholder);
    if (AppEngine.getInstance() != null)
    {
      localHybridImageView.setImageUrl(null, RecordingScheduler.getRequestQueue());
      String str2 = RecordingScheduler.getRecordingStatus(localRecording);
      localHybridImageView.setImageUrl(str2, RecordingScheduler.getRequestQueue());
    }
    else
    {
      localHybridImageView.setImageResource(R.drawable.cd_placeholder);
    }
    // startTime is in seconds and is multiplied by 1000 for milliseconds; zero means no time is
    // known and the field is cleared.
    if (localRecording.startTime != 0L) {
      localTextView2.setText(AppUtils.formatDate(localRecording.startTime * 1000L, "dd MMM- hh:mm"));
    } else {
      localTextView2.setText("");
    }
    String str1 = localRecording.subtitle;
    // Example: title "Film", subtitle "BBC" shows "BBC" on the second line. Title and altTitle
    // empty with subtitle "BBC" shows "BBC" as the title and blanks the second line.
    if ((str1 != null) && (str1.trim().length() > 0) && (bool)) {
      localTextView1.setText(str1);
    } else {
      localTextView1.setText("");
    }
    View localView = paramView.findViewById(R.id.scheduled_rec_divider);
    if (localView != null) {
      // The last row hides its divider with 4 (INVISIBLE), which keeps its space; the other rows
      // show it with 0.
      localView.setVisibility(paramInt == getCount() - 1 ? 4 : 0);
    }
    // A background of 0 is fully transparent and is set on every bind, so recycled rows all look
    // the same.
    paramView.setBackgroundColor(0);
    return paramView;
  }
  
  public final void notifyDataSetChanged()
  {
    if (this.source != null) {
      // Reloads from the scheduled list before the base notification; a null source keeps the
      // previous items.
      this.items = this.source.recordingManager.getScheduledList();
    }
    super.notifyDataSetChanged();
  }
}
