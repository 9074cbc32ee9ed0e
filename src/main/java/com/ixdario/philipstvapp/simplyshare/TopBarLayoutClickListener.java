/*
 * Shows the activity's control bar and resizes the space around the list to make room for it. It
 * does nothing while the fragment has no activity.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.R;

final class TopBarLayoutClickListener implements View.OnClickListener {
  final LocalPlayerFragment fragment;

  TopBarLayoutClickListener(LocalPlayerFragment lpf) {
    fragment = lpf;
  }

  @Override public final void onClick(View view) {
    if (fragment.activity != null) {
      fragment.activity.controlBar.show();
      final RelativeLayout.LayoutParams controlParam = (RelativeLayout.LayoutParams)fragment.listView.getLayoutParams();
      final RelativeLayout.LayoutParams rlLayoutParam = (RelativeLayout.LayoutParams)fragment.controlsLayout.getLayoutParams();
      final int defaultBottomMargin = fragment.getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
      // The list's bottom margin becomes the controls layout's bottom margin plus the contextual
      // control height; for example, 20 px plus 56 px gives 76 px. The top margin is set to the
      // top bar height so the list starts below it.
      controlParam.bottomMargin = rlLayoutParam.bottomMargin + defaultBottomMargin;
      controlParam.topMargin = fragment.getResources().getDimensionPixelSize(R.dimen.content_playing_top_bar_height);
    }
  }
}
