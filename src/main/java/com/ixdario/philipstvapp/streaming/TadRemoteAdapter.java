/*
 * Pages the remote-player view through whatever the TV is showing, using the public tvState,
 * mChannelId, mCurrentProgram, mCurrentChannel, mCurrentRecording and device fields that the
 * caller sets. getContextType turns tvState into 1 for broadcast, 2 for PVR or -1, and getCount,
 * getItem and getItemViewType all branch on that result. getView fills one TadRemoteController per
 * page from the same fields. Lookups go through mTvDataManager and fall back to defaults while it
 * is null.
 */
package com.ixdario.philipstvapp.streaming;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ScreenId;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.tad.remote.TadRemoteController;
import com.ixdario.philipstvapp.widgets.SnappingAdapter;
import com.ixdario.philipstvapp.widgets.ViewMode;

public class TadRemoteAdapter
  extends SnappingAdapter
{
  private static final String LOG_TAG = TadRemoteAdapter.class.getSimpleName();
  public AppDevice device;
  public String mChannelId;
  public ProgramInfo mCurrentProgram;
  public Context mCtx;
  public Channel2 mCurrentChannel;
  public Recording mCurrentRecording;
  public TvDataManager mTvDataManager;
  public int selectedPosition;
  public ScreenId tvState;
  
  public TadRemoteAdapter()
  {
    this.mTvDataManager = null;
    this.mChannelId = null;
    this.mCtx = null;
    this.mCurrentChannel = null;
    this.mCurrentRecording = null;
  }
  
  // 1 while watching broadcast, 2 for recordings, -1 otherwise
  public final int getContextType()
  {
    int i = -1;
    new StringBuilder("isWatchBroadcastContext() mTvState: ").append(this.tvState);
    if (this.tvState != null) {
      // The null check must come first, because a switch on a null enum throws
      // NullPointerException.
      switch (this.tvState)
      {
      case WATCH_BC: 
      case WATCH_BC_AUTOSHARE: 
      case WATCH_BC_OPTIONS: 
      case WATCH_BC_SETTINGS: 
      case WATCH_BC_PLAYSTATE: 
        i = 1;
        break;
      case PVR: 
        i = 2;
        break;
      default: 
        break;
      }
    }
    return i;
  }
  
  public final int getListPosition(String key)
  {
    // Returns -1 until mTvDataManager is set; otherwise the manager's recording position for key
    // is returned unchanged.
    return this.mTvDataManager != null ? this.mTvDataManager.getRecordingPosition(key) : -1;
  }
  
  public final int getPairPosition(String key, String subKey)
  {
    // Returns -1 without a data manager; otherwise the result is the channel index for the key and
    // subKey pair.
    return this.mTvDataManager != null ? this.mTvDataManager.getChannelIndex(key, subKey) : -1;
  }
  
  @Override
  public final ViewMode createLayoutParams()
  {
    return ViewMode.PAGE;
  }
  
  @Override
  public int getCount()
  {
    // Defaults to one page. This default holds when the context is -1, and also in broadcast
    // context while the manager or mChannelId is still null.
    int i = 1;
    int j = getContextType();
    if (j == i)
    {
      if ((this.mTvDataManager != null) && (this.mChannelId != null)) {
        i = this.mTvDataManager.getChannelPosition(this.mChannelId);
      }
    }
    else if ((j == 2) && (this.mTvDataManager != null)) {
      // In PVR context the count is the manager's getRecordingIndex(2), and 2 is the same value
      // getContextType returns for PVR.
      i = this.mTvDataManager.getRecordingIndex(2);
    }
    return i;
  }
  
  @Override
  public Object getItem(int paramInt)
  {
    int i = getContextType();
    if (i == 1)
    {
      if (this.mTvDataManager != null) {
        return this.mTvDataManager.findChannel(this.mChannelId, paramInt, false);
      }
    }
    else if ((i == 2) && (this.mTvDataManager != null)) {
      return this.mTvDataManager.getScheduledItem(paramInt, 2, false);
    }
    // Also reached in broadcast context while mTvDataManager is null, so callers must handle a
    // null item.
    return null;
  }
  
  @Override
  public long getItemId(int paramInt)
  {
    return 0L;
  }
  
  @Override
  public int getItemViewType(int paramInt)
  {
    // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so views built outside any context are not recycled.
    if (getContextType() == -1) {
      return -1;
    }
    // The selected page uses type 0 and every other page uses type 1, which is why
    // getViewTypeCount returns 2.
    if (this.selectedPosition == paramInt) {
      return 0;
    }
    return 1;
  }
  
  @Override
  public final boolean isEmptyAdapter()
  {
    return false;
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    TadRemoteController localTadRemoteController = (TadRemoteController)paramView;
    // Without mCtx, no view is inflated and the recycled view, possibly null, is returned as it
    // is.
    if (this.mCtx != null)
    {
      if (localTadRemoteController == null) {
        localTadRemoteController = (TadRemoteController)((LayoutInflater)this.mCtx.getSystemService("layout_inflater")).inflate(R.layout.tad_remote_player_information_view, paramViewGroup, false);
      }
      localTadRemoteController.setTVContext(this.tvState);
      localTadRemoteController.setTvDataManager(this.mTvDataManager);
      localTadRemoteController.setDevice(this.device);
      // Compares tvState directly instead of calling getContextType, so only PVR gets the
      // recording and its page index. Every other state, including -1 contexts, gets the program
      // and channel.
      if (ScreenId.PVR == this.tvState)
      {
        localTadRemoteController.currentRecording = this.mCurrentRecording;
        localTadRemoteController.currentRecordingIndex = paramInt;
      }
      else
      {
        localTadRemoteController.setCurrentProgram(this.mCurrentProgram);
        Channel2 localChannel2 = this.mCurrentChannel;
        String str = this.mChannelId;
        localTadRemoteController.currentChannel = localChannel2;
        localTadRemoteController.currentChannelId = str;
      }
    }
    return localTadRemoteController;
  }
  
  @Override
  public int getViewTypeCount()
  {
    return 2;
  }
}
