/*
 * Callback that, for each recording item reported to it, asks the EPG manager for programme
 * details when none are known yet. It does nothing while its recordings list is null; the second
 * callback is empty.
 */
package com.ixdario.philipstvapp.recordings;

import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AdItemListener;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

import java.util.List;

public class RecordingListener implements AdItemListener {
    private static final String TAG = RecordingListener.class.getSimpleName();
    private final EpgManager epgListener;
    private final TvDataManager tvDataManager;
    public final CutvService serviceListener;
    /**
     * Only checked for null here; while it is null, onAdItem returns at once.
     */
    public List recordings;

    public RecordingListener(List input, EpgManager epgListener, TvDataManager
            tvDataManager, CutvService serviceListener) {
        this.recordings = input;
        this.epgListener = epgListener;
        this.serviceListener = serviceListener;
        this.tvDataManager = tvDataManager;
    }

    @Override
    public final void onAdItem(Recording r, ProgramInfo info) {
        {
            if (recordings == null) {
                return;
            }
            // When info is already present, nothing is requested.
            if (info == null) {
                // No program info yet: request it for the recording's channel
                String CCId = tvDataManager.getChannelIdOf(r.channelId);
                if (CCId != null) {
                    Channel2 ch = tvDataManager.findChannelByCcid(CCId, r.channelId);
                    epgListener.requestProgramInfo(Integer.toString(r.programId), ch.getChannelId(), false);
                }
            } else {
                new StringBuilder("Prog info exist for ").append(r.programId);
            }
        }
    }

    @Override
    public final void onAdItemInfo(ProgramInfo info, Recording r) {

    }
}
