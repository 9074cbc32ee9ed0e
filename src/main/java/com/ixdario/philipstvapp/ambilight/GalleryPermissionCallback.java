/*
 * Finishes a GalleryLoadTask after a permission request: any result other than DENIED runs the
 * task's loader on the task's context, and a denial loads nothing.
 */
package com.ixdario.philipstvapp.ambilight;

import android.support.annotation.NonNull;

import com.ixdario.philipstvapp.base.PermissionCallback;
import com.ixdario.philipstvapp.base.PermissionResult;

final class GalleryPermissionCallback implements PermissionCallback
{
    final GalleryLoadTask task;

    GalleryPermissionCallback(GalleryLoadTask task)
    {
        this.task = task;
    }

    @Override
    public final void onPermissionResult(@NonNull PermissionResult result)
    {
        if (result != PermissionResult.DENIED)
        {
            task.loader.loadItems(task.context);
        }
    }
}
