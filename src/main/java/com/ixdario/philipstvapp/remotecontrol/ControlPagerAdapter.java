/*
 * Builds the four pages of a ViewPager remote control and sends the key of a tapped button to the
 * selected TV. Pages 0, 2 and 3 are rows of equal-width text buttons made from pageKeys. Each
 * button carries its RemoteKey as its tag, so the one onClick can send it. Page 1 is a
 * three-column grid whose buttons come from RemoteButtonAdapter over the items list. The subtitle
 * button becomes the closed caption key when the selected device's country calls for it.
 */
package com.ixdario.philipstvapp.remotecontrol;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Country;

import java.util.ArrayList;

/**
 * Pages of the phone remote control: source and subtitle keys, the six control buttons,
 * the playback keys and the colour keys.
 */
final class ControlPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private static final String TAG = ControlPagerAdapter.class.getSimpleName();
    private static final int CONTROL_PAGE = 1;
    /**
     * One row of keys per page; the row at CONTROL_PAGE is null because that page is a grid built
     * from items, and instantiateItem takes the grid branch before it would iterate that row.
     */
    private static final RemoteKey[][] pageKeys = {
            { RemoteKey.SOURCE, RemoteKey.SUBTITLE },
            null,
            { RemoteKey.RECORD, RemoteKey.REWIND, RemoteKey.PLAY, RemoteKey.PAUSE, RemoteKey.FAST_FORWARD, RemoteKey.STOP },
            { RemoteKey.RED_COLOUR, RemoteKey.GREEN_COLOUR, RemoteKey.YELLOW_COLOUR, RemoteKey.BLUE_COLOUR } };

    /**
     * Raw list passed to the grid's RemoteButtonAdapter each time the control page is built.
     */
    public ArrayList items = new ArrayList();
    private final Context context;

    ControlPagerAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // One page per pageKeys row, so four pages.
        return pageKeys.length;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View page;
        if (position == CONTROL_PAGE) {
            GridView grid = new GridView(context);
            grid.setNumColumns(3);
            grid.setAdapter(new RemoteButtonAdapter(items, context));
            page = grid;
        } else {
            LinearLayout keys = new LinearLayout(context);
            keys.setGravity(Gravity.CENTER);
            for (RemoteKey key : pageKeys[position]) {
                // The country is checked each time a page is built, so a page rebuilt after the
                // selected device changes picks up that device's key.
                if (key == RemoteKey.SUBTITLE && usesClosedCaption()) {
                    key = RemoteKey.CLOSED_CAPTION;
                }
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(key.label);
                button.setTag(key);
                button.setOnClickListener(this);
                // Width 0 with weight 1 splits the row evenly, e.g. the four colour keys each get
                // a quarter of the page width.
                keys.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            page = keys;
        }
        // The returned page view is also the page's key object, which is why isViewFromObject
        // compares by identity and destroyItem can remove it directly.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public void onClick(final View v) {
        // The key sent is the tag set in instantiateItem, so a closed caption swap made there is
        // what goes to the TV.
        AppUtils.sendKey(context.getApplicationContext(), (RemoteKey) v.getTag());
    }

    /**
     * TVs for Brazil, Argentina and Korea take the closed caption key instead of the subtitle key.
     */
    private static boolean usesClosedCaption() {
        AppDevice device = AppEngine.getInstance().selectedDevice;
        // With no selected device or no stored device record, the plain subtitle key is kept.
        if (device == null || device.dbDevice == null) {
            return false;
        }
        TvDevice tvDevice = device.dbDevice;
        return tvDevice.country.equals(Country.BRAZIL) || tvDevice.country.equals(Country.ARGENTINA)
                || tvDevice.country.equals(Country.KOREA);
    }
}
