/*
 * Shows a horizontal, snapping list of channels or recordings, and scrolling it zaps the TV. Each
 * settled position posts local message 1000 with the index. handleMessage turns it into
 * zapToPosition, which records the new item in the adapter and tells indexListener. A channel zap
 * is also queued in pendingChannels and starts a 30-second timeout (message 1001) that clears the
 * queue. When the EventBus reports TVC_CHANNEL_CHANGED, the queue shows whether the TV only
 * reached a channel this view asked for; if it did not, the list follows the TV through
 * scrollToCurrentChannel. Attaching registers for events and installs the adapter, and detaching
 * does the reverse.
 */
package com.ixdario.philipstvapp.tad.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.DeviceInfo;
import com.ixdario.philipstvapp.tvdata.ScreenId;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.streaming.TadRemoteAdapter;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.SnappingHorizontalListView;
import com.ixdario.philipstvapp.widgets.ChildViewListener;
import com.ixdario.philipstvapp.utils.Checks;

import java.util.LinkedList;
import java.util.Queue;

public class TadRemotePlaybackScrollView extends SnappingHorizontalListView implements Handler.Callback, ChildViewListener
{

	private static final String TAG = TadRemotePlaybackScrollView.class.getSimpleName();
	/**
	 * This handler receives the messages from the {@link EventBus}. The
	 * messageHandler is unregistered from the {@link EventBus} in
	 * {@link #onDetachedFromWindow()}.
	 */
	private final Handler messageHandler = new Handler(this);

	/**
	 * Optional; told the new index after every zap, including zaps to the item that is already
	 * current.
	 */
	public PlaybackIndexListener indexListener;

	/**
	 * The event bus message types that this class listens to.
	 */
	private static final EventType[] watchedMessageTypes =

	{
			EventType.TVC_CHANNEL_CHANGED

	};
	/**
	 * Created on first attach and kept across detach. zapToPosition and the 1000 handler use it
	 * without a null check, so they must only run once it exists.
	 */
	public TadRemoteAdapter adapter2 = null;

	public TvDataManager tvDataManager;

	public String recId = null;

	/**
	 * Channels this view asked the TV to play that the TV has not yet confirmed, oldest first; the
	 * queue is untyped, so entries are cast when polled.
	 */
	private final Queue pendingChannels = new LinkedList<>();

	/**
	 * PVR switches zapping and the adapter to recordings; any other value means channels.
	 */
	private ScreenId tvContext;

	/**
	 * Constructor used when creating view in code.
	 * 
	 * @param context
	 */
	public TadRemotePlaybackScrollView(final Context context)
	{
		super(context);
		// This view receives its own page changes through the ChildViewListener callbacks below.
		scrolling = true;
		setOnPageChangeListener(this);
	}

	/**
	 * Constructor used when creating view in resource xml.
	 * 
	 * @param context
	 *            the application context
	 * @param attributeSet
	 *            the AttributeSet to use
	 */
	public TadRemotePlaybackScrollView(final Context context, final AttributeSet attributeSet)
	{
		super(context, attributeSet);
		scrolling = true;
		setOnPageChangeListener(this);
	}

	/**
	 * Constructor used when creating view in resource xml.
	 * 
	 * @param context
	 *            the application context
	 * @param attributeSet
	 *            the AttributeSet to use
	 * @param defStyle
	 *            the defStyle to use
	 */
	public TadRemotePlaybackScrollView(final Context context, final AttributeSet attributeSet, final int defStyle)
	{
		super(context, attributeSet, defStyle);
		scrolling = true;
		setOnPageChangeListener(this);
	}

	/**
	 * Sets the selected index first, so the listener hears even when nothing changes. In PVR mode,
	 * a new recording counts as a change when there was none before or its recordingId differs,
	 * and no queue is used. In channel mode, a change is queued and the timeout restarts. Equal
	 * non-null channel keys mean the same channel. Example: old key k1, new key k1, no change and
	 * no queue entry. If either key is null, the move counts as a zap. Always returns true.
	 */
	private boolean zapToPosition(int vIndex)
	{
		boolean mContentChanged = false;

		if (ScreenId.PVR == tvContext)
		{
			Recording newRec = (Recording) adapter2.getItem(vIndex);
			Recording oldRec = adapter2.mCurrentRecording;

			setSelectedRecordIndexTpv(vIndex);

			if (newRec != null)
			{
				if (oldRec == null)
				{
					mContentChanged = true;
				}
				else if (!newRec.recordingId.equals(oldRec.recordingId))
				{
					new StringBuilder("    Record Queue Zap Record:").append(oldRec.title).append(" -> ").append(newRec.title);
					mContentChanged = true;
				}

			}

			// A null item at this index leaves the adapter's current recording unchanged.
			if (mContentChanged)
			{
				adapter2.mCurrentRecording = newRec;
				adapter2.notifyDataSetChanged();
			}
		}
		else
		{

			Channel2 newChannel = (Channel2) adapter2.getItem(vIndex);
			Channel2 oldChannel = adapter2.mCurrentChannel;

			setSelectedChannelIndex(vIndex);

			if (newChannel != null)
			{
				if (oldChannel == null)
				{
					mContentChanged = true;
					new StringBuilder("Channel Queue Starting playback of channel ").append(newChannel.getName());
				}
				else
				{
					if (oldChannel.getChannelKey() != null && newChannel.getChannelKey() != null && oldChannel.getChannelKey().equals(newChannel.getChannelKey()))
					{
						new StringBuilder("Channel Queue Same channel is playing - ").append(oldChannel.getName()).append("->").append(newChannel.getName());
					}
					else
					{
						new StringBuilder("Channel Queue Zap channel:").append(oldChannel.getName()).append("->").append(newChannel.getName());
						mContentChanged = true;
					}
				}
			}

			if (mContentChanged)
			{
				pendingChannels.offer(newChannel);
				// 1001: container update timeout message
				messageHandler.removeMessages(1001);
				messageHandler.sendEmptyMessageDelayed(1001, 30 * 1000);

				adapter2.mCurrentChannel = newChannel;
				adapter2.notifyDataSetChanged();
			}
		}

		return true;
	}

	/**
	 * Works out whether a TV channel change answers this view's own requests. Queued entries are
	 * polled until one matches the TV's channel key. If one matches, the method returns without
	 * scrolling, and the timeout is cancelled only when no requests remain. For example, with
	 * queue [A, B] and the TV on A, A is removed and B still waits. With the TV on C, both are
	 * removed and the list scrolls to C. Ignored in PVR mode.
	 */
	private void onCurrentChannelUpdatedInTV()
	{
		if (tvContext != ScreenId.PVR)
		{
			AppDevice selectedDevice = null;
			if (getContext() != null)
			{
				if (JeevesLauncherActivity.getAppEngine() != null)
				{
					selectedDevice = JeevesLauncherActivity.getAppEngine().selectedDevice;
				}
			}
			if (selectedDevice != null)
			{
				DeviceInfo contextInfo = selectedDevice.settings;
				new StringBuilder("Channel Queue onCurrentChannelUpdatedInTV() called,context info chType:").append(contextInfo.authToken)
						.append(", channel:").append(contextInfo.credentials);
				Channel2 channel2 = contextInfo.credentials;

				while (pendingChannels.size() > 0)
				{
					Channel2 oldChannel = (Channel2) pendingChannels.poll();
					if (oldChannel == null)
					{
						// A null entry ends the draining; the queue is emptied and the list
						// follows the TV.
						pendingChannels.clear();
						break;
					}
					new StringBuilder("Channel Queue Removed channel from queue:").append(oldChannel.getName());
					if (channel2 != null && oldChannel.getChannelKey() != null && oldChannel.getChannelKey().equals(channel2.getChannelKey()))
					{
						if (pendingChannels.size() == 0)
						{
							messageHandler.removeMessages(1001);
							return;
						}
						else
						{
							new StringBuilder("Channel Queue Request queue not empty, Size:").append(pendingChannels.size());
							return;
						}
					}
				}
				if (channel2 != null)
				{
					new StringBuilder("Channel Queue Channel change happened from TV, following TV ,").append(channel2.getChannelKey());
				}
				// The TV changed channel on its own, so the timeout is dropped and the list moves
				// to the TV's channel.
				messageHandler.removeMessages(1001);
				scrollToCurrentChannel();
			}
		}
	}

	/**
	 * The adapter's current channel-list id goes to the listener along with the index.
	 */
	private void setSelectedChannelIndex(int selectedIndex)
	{

		if (adapter2 != null)
		{
			adapter2.selectedPosition = selectedIndex;
			if (indexListener != null)
				indexListener.onChannelZapped(selectedIndex, adapter2.mChannelId);
		}
	}

	private void setSelectedRecordIndexTpv(int selectedIndex)
	{

		if (adapter2 != null)
		{
			adapter2.selectedPosition = selectedIndex;
			if (indexListener != null)
				indexListener.onRecordZapped(selectedIndex);
		}
	}

	/**
	 * Copies the selected device, screen state, data manager and context into the adapter; it must
	 * be called again after setTVContext or setTVDataManager for the adapter to use the new
	 * values.
	 */
	public final void updateAdapterContext()
	{
		new StringBuilder("updateAdapter()==> ").append(tvContext);
		if (adapter2 != null)
		{
			AppDevice selectedDevice = null;
			if (getContext() != null)
			{
				if (JeevesLauncherActivity.getAppEngine() != null)
				{
					selectedDevice = JeevesLauncherActivity.getAppEngine().selectedDevice;
				}
			}
			adapter2.device = selectedDevice;
			adapter2.tvState = tvContext;
			adapter2.mTvDataManager = tvDataManager;
			adapter2.mCtx = getContext();
		}
	}

	@Override
	public final void onItemLeft(ViewGroup group, int index, View view)
	{
	}

	/**
	 * A later refresh replaces any pending page message, so fast scrolling produces one zap for
	 * the last index. arg2 carries viewSetupNeeded as 1 or 0, but the 1000 handler reads only
	 * arg1.
	 */
	@Override
	public final void onItemRefreshed(ViewGroup group, int index, View view, boolean viewSetupNeeded)
	{

		if (index >= 0)
		{
			// Replace any pending page change message (1000) with one for
			// the refreshed index.
			messageHandler.removeMessages(1000);

			Message msg =

			messageHandler.obtainMessage(

					1000,

					index,

					viewSetupNeeded ? 1 : 0

					);

			messageHandler.sendMessage(msg);

		}

	}

	@Override
	public final void onItemDetached(ViewGroup group, View view)
	{
		// Do nothing
	}

	/**
	 * vTvInfo must not be null because its unique id is read. The list redraws only when that
	 * channel is in the adapter under the current channel-list id; otherwise only the stored
	 * values change.
	 */
	public final void updateCurrentChannel(Channel2 vTvInfo, ProgramInfo currentProgram)
	{
		if (adapter2 != null)
		{
			adapter2.mCurrentChannel = vTvInfo;
			adapter2.mCurrentProgram = currentProgram;

			String chType = adapter2.mChannelId;
			String channelUniqueId = vTvInfo.getUniqueId();

			if (chType != null && channelUniqueId != null && adapter2.getPairPosition(chType, channelUniqueId) >= 0)
			{
				adapter2.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 
	 * Plays the current channel on screen.
	 * 
	 */
	public final void scrollToCurrentChannel()
	{
		AppDevice selectedDevice = null;
		if (getContext() != null)
		{
			if (JeevesLauncherActivity.getAppEngine() != null)
			{
				selectedDevice = JeevesLauncherActivity.getAppEngine().selectedDevice;
			}
		}
		if (selectedDevice != null)
		{
			DeviceInfo contextInfo = selectedDevice.settings;
			new StringBuilder("Channel Queue playCurrentChannel() called,context info chType:").append(contextInfo.authToken).append(", channel:")
					.append(contextInfo.credentials);
			final String chType = contextInfo.authToken;
			final Channel2 channel = contextInfo.credentials;
			int position = -1;

			if (chType != null && channel != null)
			{
				if (adapter2 != null)
				{
					adapter2.mChannelId = chType;
					position = adapter2.getPairPosition(chType, channel.getUniqueId());
				}
				if (position >= 0)
				{

					// Scroll to the position forcefully.
					setPositionOnLayout(position);
					if (adapter2 != null)
					{
						// This is set synchronously, before the page message posted by
						// setPositionOnLayout is handled. The zapToPosition it triggers then sees
						// the same channel key, so the TV's own channel is not queued as a request
						// when the keys are non-null.
						adapter2.mCurrentChannel = channel; // currently playing channel
					}
					if (adapter2 != null)
					{
						adapter2.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Null when there is no adapter or no current program.
	 */
	public String getCurrentProgramTitle()
	{
		String title = null;
		if (adapter2 != null)
		{
			if (adapter2.mCurrentProgram != null)
			{

				title = adapter2.mCurrentProgram.title;
			}
		}
		return title;
	}

	/**
	 * The move posts page message 1000, but zapToPosition runs at once and sets selectedPosition.
	 * When that message is handled, its index already equals the selection, so it does nothing.
	 */
	public void setSelectedChannel(final int vIndex)
	{
		Checks.check(TAG, vIndex >= 0);

		setPositionOnLayout(vIndex);

		zapToPosition(vIndex);
	}

	/**
	 * Message 1000 zaps only when its index is inside the adapter, differs from the selected
	 * position, and the adapter's context type is not -1; it returns true. Message 1001 empties
	 * the queue so the next TV change is followed, and returns true. EventBus messages and other
	 * local ids return false.
	 */
	@Override
	public boolean handleMessage(final Message msg)
	{
		// Event bus messages use ids below 1000, local messages 1000 and up
		if (msg.what >= 1000)
		{

			if (msg.what == 1000)
			{
				int tvSource = adapter2.getContextType();

				if (msg.arg1 >= adapter2.getCount())
				{
					new StringBuilder("onPageChangeComplete()==> Page ").append(msg.arg1).append(" is bigger than Total count: ")
							.append(adapter2.getCount());
				}
				else
				{
					new StringBuilder("onPageChangeComplete()==> Page ").append(msg.arg1).append(" / ").append(adapter2.getCount());

					if (msg.arg1 != adapter2.selectedPosition && tvSource != -1)
					{

						new StringBuilder("Moving page index to ").append(msg.arg1);
						return zapToPosition(msg.arg1);
					}
					else
					{
						new StringBuilder("page already in index ").append(msg.arg1);
					}
				}

				return true;
			}

			if (msg.what == 1001)
			{
				new StringBuilder("onContainerUpdateTimeout() Container update timeout, item count=").append(pendingChannels.size());
				pendingChannels.clear();
				return true;
			}

		}
		else
		{
			EventType event = EventType.fromValue(msg.what);

			switch (event)
			{
			case TVC_CHANNEL_CHANGED:
				onCurrentChannelUpdatedInTV();
				break;
			default:
				// Do Nothing
				break;

			}
		}

		return false;
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// In the layout editor no EventBus registration is made.
		if (!isInEditMode())
			EventBus.register(messageHandler, watchedMessageTypes);
		if (adapter2 == null)
		{

			adapter2 = new TadRemoteAdapter();

		}

		setAdapter(adapter2);

		// Runs after setAdapter so the installed adapter gets the current device, screen state and
		// data manager.
		updateAdapterContext();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Dropping any pending page message keeps a detached view from zapping.
		messageHandler.removeMessages(1000);

		if (!isInEditMode())
		{
			EventBus.unregister(messageHandler, watchedMessageTypes);
		}

		// Only the list lets go of the adapter; adapter2 is kept and installed again on the next
		// attach.
		setAdapter(null);
	}

	/**
	 * Every programmatic move posts page message 1000 for the new position, replacing any pending
	 * one. arg2 is -1 because no view setup flag applies here.
	 */
	@Override
	public void setPositionOnLayout(final int position)
	{
		super.setPositionOnLayout(position);

		// Replace any pending page change message (1000) with one for the
		// new position.
		if (position >= 0)
		{
			messageHandler.removeMessages(1000);

			Message msg =

			messageHandler.obtainMessage(

					1000,

					position,

					-1

					);

			messageHandler.sendMessage(msg);
		}

	}

	public void setRecID(String strRecId)
	{

		recId = strRecId;
	}

	/**
	 * Only stores the state; call updateAdapterContext so the adapter switches between channels
	 * and recordings.
	 */
	public void setTVContext(ScreenId tvState)
	{
		tvContext = tvState;
	}

	public void setTVDataManager(TvDataManager dataManager)
	{
		tvDataManager = dataManager;
	}

}
