/*
 * Click listener that forwards any click to a handler in the owning EventNotification, ignoring
 * which view was clicked.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.View;

final class NotificationClickListener implements View.OnClickListener
{
    final EventNotification notification;

    NotificationClickListener(final EventNotification notification) {
        super();
        this.notification = notification;
    }

    @Override
    public final void onClick(final View view)
    {
        EventNotification.access$2900(this.notification);
    }
}
