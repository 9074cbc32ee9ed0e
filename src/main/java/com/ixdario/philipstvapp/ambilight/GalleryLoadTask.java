/*
 * Loads gallery items once storage access is present. With access, it calls loadItems on the
 * loader directly. Without it, it asks the context, which must be a
 * PermissionHelperFragmentActivity for the cast to hold, for permissions, and
 * GalleryPermissionCallback loads after the result.
 */
package com.ixdario.philipstvapp.ambilight;

import android.content.Context;

import com.ixdario.philipstvapp.base.PermissionHelperFragmentActivity;

final class GalleryLoadTask implements Runnable
{
    final MediaGalleryLoader loader;
    final Context context;

    GalleryLoadTask(MediaGalleryLoader loader, Context context)
    {
        this.loader = loader;
        this.context = context;
    }

    @Override
    public final void run()
    {
        if (!PermissionHelperFragmentActivity.hasStorageAccess(context))
        {
            ((PermissionHelperFragmentActivity) context)
                    .requestDefaultPermissions(new GalleryPermissionCallback(this));
        }
        else
        {
            loader.loadItems(context);
        }
    }
}
