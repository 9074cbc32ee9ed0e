/*
 * When an animation ends, sets the view's layer type back to LAYER_TYPE_NONE, whatever layer it
 * used while animating.
 */
package com.ixdario.philipstvapp.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LayerResetListener extends AnimatorListenerAdapter {

    final View view;

    LayerResetListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.view.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
