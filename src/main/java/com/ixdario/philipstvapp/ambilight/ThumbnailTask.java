/*
 * Decodes an image file at a requested size off the main thread and, unless cancelled, puts the
 * bitmap into an ImageDownloader, also setting the go_image_ph drawable as its default and error
 * image.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.lang.ref.WeakReference;

public final class ThumbnailTask extends AsyncTask
{
    /**
     * Held weakly so a pending task does not keep the view reachable; onPostExecute skips the
     * update if the view is gone.
     */
    private final WeakReference downloaderRef;
    private final String path;
    private final int size;
    boolean cancelled;

    public ThumbnailTask(ImageDownloader downloader, String path, int size)
    {
        this.cancelled = false;
        this.downloaderRef = new WeakReference(downloader);
        this.path = path;
        this.size = size;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // The same size is passed as both the target width and height.
        return AppUtils.decodeSampledBitmap(this.path, this.size, this.size);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Bitmap resultImage = (Bitmap) result;

        if (this.downloaderRef != null && !this.cancelled)
        {
            ImageDownloader downloader = (ImageDownloader) this.downloaderRef.get();
            if (downloader != null)
            {
                downloader.setDefaultImageResId(R.drawable.go_image_ph);
                downloader.setErrorImageResId(R.drawable.go_image_ph);
                if (resultImage != null)
                {
                    downloader.setImageBitmap(resultImage);
                }
            }
        }
    }
}
