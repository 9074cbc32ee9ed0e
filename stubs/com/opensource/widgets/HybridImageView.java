// Stand-in for com.opensource.widgets.HybridImageView (third-party widget, not served): an ImageView that
// shows a bitmap or resource it is given, or loads an image URL through a Volley ImageLoader, with a default
// image while loading and an error image (resource or bitmap) when the load fails; optionally rounded corners.
package com.opensource.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class HybridImageView extends ImageView {

    private static final String TAG = HybridImageView.class.getSimpleName();
    private static final float CORNER_RADIUS_DP = 6;

    /** Load whose image is shown now. */
    public ImageLoader.ImageContainer currentRequest;
    /** Load still in flight; it becomes currentRequest when its image arrives. */
    public ImageLoader.ImageContainer pendingRequest;

    private String url;
    private int defaultImageResId;
    private int errorImageResId;
    private Bitmap errorImageBitmap;
    private boolean roundedRect;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public HybridImageView(Context context) {
        super(context);
    }

    public HybridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HybridImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public int getDefaultImageResId() {
        return defaultImageResId;
    }

    public void setErrorImageResId(int resId) {
        errorImageResId = resId;
    }

    /** Shown instead of the error resource when a load fails. */
    public void setErrorImageBitmap(Bitmap bitmap) {
        errorImageBitmap = bitmap;
    }

    public void setRoundedRectImage(boolean rounded) {
        roundedRect = rounded;
        invalidate();
    }

    /**
     * Shows the image at imageUrl, loaded through imageLoader. A null or empty URL (or no loader) drops any
     * load and shows the default image.
     */
    public void setImageUrl(String imageUrl, ImageLoader imageLoader) {
        if (TextUtils.isEmpty(imageUrl) || imageLoader == null) {
            url = null;
            cancelRequests();
            showDefaultImage();
            return;
        }
        if (imageUrl.equals(url)) {
            return;
        }
        url = imageUrl;
        cancelRequests();
        showDefaultImage();
        final ImageLoader.ImageContainer container = imageLoader.get(imageUrl, new UrlListener(imageUrl));
        // a cached image has already been delivered from inside get()
        if (container.getBitmap() == null && imageUrl.equals(url)) {
            pendingRequest = container;
        }
    }

    private void cancelRequests() {
        if (pendingRequest != null) {
            pendingRequest.cancelRequest();
            pendingRequest = null;
        }
        if (currentRequest != null) {
            currentRequest.cancelRequest();
            currentRequest = null;
        }
    }

    /** Shows the default image, or nothing when there is none. */
    protected void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    private void showErrorImage() {
        if (errorImageBitmap != null) {
            setImageBitmap(errorImageBitmap);
        } else if (errorImageResId != 0) {
            setImageResource(errorImageResId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!roundedRect) {
            super.onDraw(canvas);
            return;
        }
        final float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        clipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        final int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }

    private final class UrlListener implements ImageLoader.ImageListener {
        private final String requestUrl;

        UrlListener(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (!requestUrl.equals(url) || response.getBitmap() == null) {
                return;
            }
            currentRequest = response;
            pendingRequest = null;
            setImageBitmap(response.getBitmap());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!requestUrl.equals(url)) {
                return;
            }
            pendingRequest = null;
            showErrorImage();
        }
    }
}
