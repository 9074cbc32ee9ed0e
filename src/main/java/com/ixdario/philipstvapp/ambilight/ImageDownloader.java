/*
 * An image view based on HybridImageView that keeps a ThumbnailTask in downloader. Its
 * constructors only forward to the parent.
 */
package com.ixdario.philipstvapp.ambilight;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.widgets.HybridImageView;

public class ImageDownloader extends HybridImageView {
	ThumbnailTask downloader;

    public ImageDownloader(Context context) {
        super(context);
    }

    public ImageDownloader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageDownloader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
