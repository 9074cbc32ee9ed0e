/*
 * Answers channel-list queries for a page adapter by delegating to the inherited dataManager,
 * keyed by a list id and a position. The name, logo and program-image lookups first resolve the
 * channel through getChannelItem with neek set to false, and they return null when no channel is
 * found. The program image comes from the app engine's EPG manager for that channel.
 */
package com.ixdario.philipstvapp.streaming;

import android.graphics.Bitmap;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelItem;

class ChannelDataSource extends ChannelPageAdapter
{
    private static final String TAG10 = ChannelDataSource.class.getSimpleName();

    ChannelDataSource()
    {
        //keep empty
    }

    @Override
    public final int getChannelCount(final String id)
    {
        // A null id, or a count of zero or less from the data manager, falls back to 1, so callers
        // never get a count below one.
        if (id != null)
        {
            int count = dataManager.getChannelPosition(id);
            if (count > 0)
            {
                return count;
            }
        }
        return 1;
    }

    @Override
    public final int getChannelPosition(final String id, final String channelId)
    {
        // A null id gives -1 without asking the data manager.
        return (id != null) ? dataManager.getChannelIndex(id, channelId) : -1;
    }

    @Override
    public final Channel2 getChannelItem(final String id, final int position, boolean neek)
    {
        if(neek ){
            new StringBuilder().append(TAG10).append("--Neek");
        }
        return dataManager.findChannel(id, position, neek);
    }

    @Override
    public final Bitmap getChannelBitmap(final String id, final int position)
    {
        Channel2 channel = (Channel2) getChannelItem(id, position, false);
        return (channel != null) ? dataManager.getChannelLogo(channel, id) : null;
    }

    @Override
    public final String getChannelType(final String id)
    {
        // The table is looked up twice; the result is null when the id has no table.
        return (dataManager.getChannelTable(id) != null) ? dataManager.getChannelTable(id).getName() : null;
    }

    @Override
    public final String getChannelName(final String id, final int position)
    {
        Channel2 channel = (Channel2) getChannelItem(id, position, false);
        // Concatenating with an empty string turns a null name into the text "null" rather than
        // returning null.
        return (channel != null) ? "" + channel.getName() : null;
    }

    @Override
    public final String getChannelLogoUrl(final String id, final int position)
    {
        Channel2 channel = (Channel2) getChannelItem(id, position, false);
        EpgManager epgManager = JeevesLauncherActivity.getAppEngine().epgManager;
        // A null channel skips the EPG lookup; the result is null when either the channel or its
        // program is missing.
        ProgramInfo p = (channel != null) ? epgManager.getProgram(channel) : null;
        return (p != null) ? p.programImage : null;
    }
}
