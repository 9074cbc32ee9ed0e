/*
 * A player view that plays nothing itself: pause, seekTo, play and updatePosition are empty, and
 * its work is laying out an information block. When the view is attached, it binds that block and
 * requests a refresh using the launcher activity's panel state. refreshLayout ignores the flag and
 * queues a ViewRefreshTask on the view's handler.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.upnp.UPnPAVObject;

public class RemotePlayerInformationView extends BasePlayerView {
    RelativeLayout informationLayout;
    /**
     * Stored here because onAttachedToWindow casts it to the launcher activity.
     */
    private final Context context;

    public RemotePlayerInformationView(Context context) {
        super(context);
        this.context = context;
    }

    public RemotePlayerInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RemotePlayerInformationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // Centers the information block in the parent, full width.
    static void centerInformation(RemotePlayerInformationView view) {
        // A MATCH_PARENT width combined with CENTER_IN_PARENT centres the block vertically.
        // informationLayout must already be bound by onAttachedToWindow, or the call below throws.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.informationLayout.setLayoutParams(params);
    }

    @Override
    public final void pause() {}

    @Override
    public final void seekTo(int seconds) {}

    @Override
    public final void play(UPnPAVObject currentObject, String rawObject) {}

    @Override
    public final void refreshLayout(boolean panelOpen) {
        // getHandler is null while the view is detached, so in that case the refresh is dropped
        // rather than queued.
        if (getHandler() != null) {
            getHandler().post(new ViewRefreshTask(this));
        }
    }

    @Override
    public final void updatePosition() {}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bound before refreshLayout so that the posted task and centerInformation can use it.
        informationLayout = (RelativeLayout) findViewById(R.id.information);
        if (context != null) {
            // The cast assumes the hosting context is a JeevesLauncherActivity.
            refreshLayout(((JeevesLauncherActivity) context).isPanelOpen2());
        }
    }
}
