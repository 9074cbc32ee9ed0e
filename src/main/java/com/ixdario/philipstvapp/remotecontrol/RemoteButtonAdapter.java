/*
 * Grid adapter for the on-screen remote's buttons: each cell shows a button's icon and label and
 * routes its click back to this adapter. onClick maps the label string resource id stored in the
 * cell's tag to a remote key and sends it through AppUtils with the application context. The power
 * button also asks the launcher activity to send wake-on-LAN to the selected device, so the
 * context passed in must be that activity.
 */
package com.ixdario.philipstvapp.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.ArrayList;

public class RemoteButtonAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = RemoteButtonAdapter.class.getSimpleName();
    /**
     * The grid always reports six cells whatever the list's size, so the list needs at least six
     * entries.
     */
    final int count = 6;
    final ArrayList buttons;
    private final Context context;

    public RemoteButtonAdapter(final ArrayList list, final Context context) {
        buttons = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(final int position) {
        return (buttons.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View v = convertView;
        // Only inflation is skipped for recycled cells. The lookups and bindings below run on
        // every call, so a reused cell gets the new button's icon, label and tag.
        if (v == null) {
            final LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.remote_control_grid_view_item, parent,
                    false);
        }
        final LinearLayout button = (LinearLayout) v
                .findViewById(R.id.image_button);
        final ImageView icon = (ImageView) v.findViewById(R.id.button_icon);
        final TextView idTextView = (TextView) v.findViewById(R.id.button_id);

        icon.setImageResource(((RemoteButton) buttons.get(position)).iconRes);
        idTextView.setText(context.getResources().getText(((RemoteButton) buttons
                .get(position)).labelRes));

        // The label resource id identifies the key in onClick
        button.setTag(Integer.valueOf(((RemoteButton) buttons.get(position)).labelRes));
        // The adapter is the listener for every cell and tells them apart only by tag.
        button.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(final View v) {
        // Tag values are R.string ids, so each case matches one button's label resource. A label
        // outside these six sends nothing.
        switch (((Integer) ((LinearLayout) v).getTag()).intValue()) {
            case R.string.control_power:
                // Power sends STANDBY and then, if the engine instance exists, wake-on-LAN to the
                // selected device.
                AppUtils.sendKey(context.getApplicationContext(), RemoteKey.STANDBY);
                if (AppEngine.getInstance() != null) {
                    ((JeevesLauncherActivity) context)
                            .sendWakeOnLan(AppEngine.getInstance().selectedDevice);
                }
                break;
            case R.string.control_options:
                AppUtils.sendKey(context.getApplicationContext(), RemoteKey.OPTIONS);
                break;
            case R.string.control_info:
                AppUtils.sendKey(context.getApplicationContext(), RemoteKey.INFO);
                break;
            case R.string.control_back:
                AppUtils.sendKey(context.getApplicationContext(), RemoteKey.BACK);
                break;
            case R.string.control_home:
                AppUtils.sendKey(context.getApplicationContext(), RemoteKey.HOME);
                break;
            case R.string.control_exit:
                // The exit button sends WATCH_TV rather than a dedicated exit key.
                AppUtils.sendKey(context.getApplicationContext(), RemoteKey.WATCH_TV);
                break;
        }
    }
}
