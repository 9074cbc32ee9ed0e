/*
 * Supplies two fixed placement cards from the lamp_content_card layout, inflated with the
 * LampConfigure's activity. Card 0 centres the TV image and hides the user image; card 1 moves the
 * TV image to the top centre and shows the user image. Items carry no data: getItem returns null
 * and every id is 0.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.R;

final class LampCardAdapter extends BaseAdapter {
    final LampConfigure configure;

    /**
     * Ignores the byte and delegates to the private constructor.
     */
    LampCardAdapter(LampConfigure lampConfigure, byte b) {
        this(lampConfigure);
    }

    private LampCardAdapter(LampConfigure lampConfigure) {
        this.configure = lampConfigure;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return 2;
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        return 0L;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup viewGroup) {
        RelativeLayout card = view instanceof LinearLayout ? (RelativeLayout) view : null;
        // Inflation and the layout rules are applied only when no view is passed in.
        if (view == null) {
            card = (RelativeLayout) this.configure.activity.getLayoutInflater().inflate(R.layout.lamp_content_card, viewGroup, false);
            ImageView tvPlaceImage = (ImageView) card.findViewById(R.id.imgView_tvPlace);
            ImageView tvUserImage = (ImageView) card.findViewById(R.id.imgView_TVUser);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvPlaceImage.getLayoutParams();
            if (position == 0) {
                // 13 is RelativeLayout.CENTER_IN_PARENT, and 8 is View.GONE.
                layoutParams.addRule(13);
                tvUserImage.setVisibility(8);
            } else {
                // 14 is CENTER_HORIZONTAL and 10 is ALIGN_PARENT_TOP, which put the TV image at
                // the top middle; 0 is View.VISIBLE.
                layoutParams.addRule(14);
                layoutParams.addRule(10);
                tvUserImage.setVisibility(0);
            }
            tvPlaceImage.setLayoutParams(layoutParams);
        }
        return card;
    }
}
