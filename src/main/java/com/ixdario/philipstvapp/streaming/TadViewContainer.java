/*
 * Layout that holds one channel page and shows that channel's name in a text child. setChannelItem
 * only stores the name. The text view is found once inflation finishes and is filled when the
 * layout attaches to a window, and a null or empty name clears it.
 */
package com.ixdario.philipstvapp.streaming;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;

public class TadViewContainer extends RelativeLayout {
    private String channelName = null;
    private TextView channelNameView;

    public TadViewContainer(Context context) {
        super(context);
    }

    public TadViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TadViewContainer(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }


    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();

        // The text stays untouched when the layout has no child with that id.
        if (channelNameView != null) {
            if ((channelName != null) && !channelName.isEmpty()) {

                channelNameView.setText(channelName);
            } else {
                channelNameView.setText("");
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        channelNameView = (TextView)findViewById(R.id.tad_channelname);
    }

    public void setChannelItem(String channelName) {
        this.channelName = channelName;
    }
}
