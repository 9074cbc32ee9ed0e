/*
 * Builds the gallery list from the device media store. Each thumbnail row supplies a thumbnail
 * path and an image id, and a second query looks up that image's file path. Pairs whose two paths
 * are both non-empty are appended to items in cursor order, and a completion event is posted on
 * the EventBus after the scan.
 */
package com.ixdario.philipstvapp.ambilight;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryLoader
{
    @SuppressWarnings("UnusedDeclaration")
    private static final String logTag = MediaGalleryLoader.class.getSimpleName();
    /**
     * Shared with GalleryAdapter, which reads its size and entries; loadItems empties and refills
     * it.
     */
    final List items;

    public MediaGalleryLoader()
    {
        items = new ArrayList();
    }

    void loadItems(Context context)
    {
        Cursor cursorThumbnail;
        String[] columns;
        String[] selectionArgs;
        String selection;
        int colidx;
        int insertIndex = 0;
        columns = new String[]{"_data", "image_id"};
        //noinspection ConstantConditions
        cursorThumbnail = ((context.getContentResolver()
          .query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                 columns,
                 null,
                 null,
                 null)));
        colidx = cursorThumbnail.getColumnIndex(columns[0]);
        // Clearing first makes a repeated call replace the previous results rather than add to
        // them.
        if (items.size() > 0)
        {
            new StringBuilder("itemList should be clear, size => ").append(items.size());
            items.clear();
        }

        // With no thumbnail rows the method returns early, leaving items empty and posting no
        // completion event.
        if (!cursorThumbnail.moveToFirst())
        {
            cursorThumbnail.close();
            return;
        }

        do
        {
            Uri thumbnailPath = Uri.parse(cursorThumbnail.getString(colidx));
            String imageId = cursorThumbnail
              .getString(cursorThumbnail .getColumnIndex("image_id"));
            columns = new String[]{"_data"};
            selection = "_id=?";
            selectionArgs = new String[]{imageId};

            Cursor cursorPhoto = null;
            Uri imagePath = null;
            //noinspection ConstantConditions
            cursorPhoto = (context.getContentResolver()
              .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                     columns,
                     selection,
                     selectionArgs,
                     null));

            if (cursorPhoto != null)
            {
                if (cursorPhoto.moveToFirst())
                {
                    String filePath = cursorPhoto
                      .getString(cursorPhoto.getColumnIndex(columns[0]));
                    cursorPhoto.close();
                    imagePath = Uri.parse(filePath);
                }
                else
                {
                    cursorPhoto.close();
                    // A missing image row maps to an empty Uri, whose path is null or empty, so
                    // the check below drops the entry.
                    imagePath = Uri.parse("");
                }
            }
            else
            {
                imagePath = Uri.parse("");
            }
            boolean isValidThumbnail = true;
            if (thumbnailPath.getPath() == null || thumbnailPath.getPath().isEmpty())
            {
                isValidThumbnail = false;
            }

            boolean isValidImagePath = true;
            if (imagePath == null || imagePath.getPath() == null || imagePath.getPath().isEmpty())
            {
                isValidImagePath = false;
            }

            if (isValidThumbnail && isValidImagePath)
            {
                // insertIndex always equals the list size here, so each entry goes at the end.
                items.add(insertIndex, new GalleryItem(imagePath.getPath(), thumbnailPath.getPath()));
                insertIndex++;
            }
        } while (cursorThumbnail.moveToNext());

        EventBus.post(EventType.GALLERY_FETCH_COMPLETE);
        cursorThumbnail.close();
    }
}
