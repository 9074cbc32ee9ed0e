/*
 * Watches a view for system UI visibility changes. When AppUtils says the UI should stay hidden,
 * it schedules SystemUiRestoreRunnable one second later to apply the hide flags again.
 */
package com.ixdario.philipstvapp.utils;

import android.view.View;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final View view;

    SystemUiVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if (AppUtils.shouldHideSystemUi(this.view)) {
            this.view.postDelayed(new SystemUiRestoreRunnable(this), 1000);
        }
    }
}
