/*
 * Shows one image and lets the user zoom, pan and rotate it, keeping all of that in one
 * TransformationInfo. Pinches change the scale in onScale, drags change the offsets in
 * onTouchEvent, and rotate and resetTransformation change it directly. After each change the
 * offsets are clamped to what the zoom allows and applied to the image view as scale, rotation and
 * pixel translation. The listener gets the state when a gesture ends or on rotate and reset. play
 * only stores the URL and loads it, either as a local file decoded to the view's size or as a
 * network image.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import com.opensource.widgets.HybridImageView;
import com.opensource.widgets.TransformationInfo;
import com.opensource.widgets.TransformationListener;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.upnp.UPnPAVObject;

import java.io.File;

/**
 * Shows an image (layout image_player_view: image_background, image_error). Pinch zooms (1x..4x), a drag pans
 * the zoomed image (offsets in percent of the view, -100..100) and rotate turns it by 90 degrees; the
 * transformation listener is told when a gesture ends. Paging is held while the image is zoomed.
 */
public class ImagePlayerView extends BasePlayerView implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = ImagePlayerView.class.getSimpleName();
    private static final float MAX_SCALE = 4.0f;

    /**
     * Shared state of all gestures: scale 1..4, rotation 0, 90, 180 or 270, and offsets in percent
     * of the view, clamped by clampOffsets.
     */
    private final TransformationInfo transformation = new TransformationInfo();
    private TransformationListener transformationListener = null;
    private ScaleGestureDetector scaleDetector = null;
    private String imageUrl = null;
    private float lastTouchX = 0;
    private float lastTouchY = 0;

    public ImagePlayerView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public ImagePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public ImagePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    private HybridImageView getImageView() {
        return (HybridImageView) findViewById(R.id.image_background);
    }

    private void applyTransformation() {
        HybridImageView imageView = getImageView();
        if (imageView != null) {
            imageView.setScaleX(transformation.scale);
            imageView.setScaleY(transformation.scale);
            imageView.setRotation(transformation.rotation);
            // Offsets are percent of the view size, e.g. 25 on a 400px-wide view moves the image
            // 100px.
            imageView.setTranslationX(transformation.horizontalOffset * getWidth() / 100f);
            imageView.setTranslationY(transformation.verticalOffset * getHeight() / 100f);
        }
    }

    private void notifyTransformation() {
        if (transformationListener != null) {
            transformationListener.onTransformationChanged(transformation);
        }
    }

    // The image may move by half of what the zoom adds on each side.
    private void clampOffsets() {
        // The limit grows with zoom: scale 1 gives 0 (no panning), scale 2 gives 50, and scale 4
        // gives 150, capped to 100.
        float limit = Math.min(100f, (transformation.scale - 1f) * 50f);
        transformation.horizontalOffset = Math.max(-limit, Math.min(limit, transformation.horizontalOffset));
        transformation.verticalOffset = Math.max(-limit, Math.min(limit, transformation.verticalOffset));
    }

    public void setTransformationListionListener(TransformationListener listener) {
        transformationListener = listener;
    }

    public void rotate() {
        // Steps through the quarter turns, e.g. 270 wraps back to 0.
        transformation.rotation = (transformation.rotation + 90) % 360;
        applyTransformation();
        notifyTransformation();
    }

    public void resetTransformation() {
        transformation.scale = 1.0f;
        transformation.rotation = 0;
        transformation.horizontalOffset = 0;
        transformation.verticalOffset = 0;
        applyTransformation();
        notifyTransformation();
    }

    public boolean isSnappingEnabled() {
        // Scale never drops below 1 (onScale clamps it and reset sets 1), so this is true only
        // when the image is not zoomed.
        return transformation.scale <= 1.0f;
    }

    /** Shows the image of the item played last: a local file decoded to the view's size, else its URL. */
    public void refreshImage() {
        HybridImageView imageView = getImageView();
        TextView errorView = (TextView) findViewById(R.id.image_error);
        if ((imageView == null) || (imageUrl == null)) {
            return;
        }
        boolean error = false;
        if (new File(imageUrl).isFile()) {
            // before the first layout, decode for the screen size
            int width = (getWidth() > 0) ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = (getHeight() > 0) ? getHeight() : getResources().getDisplayMetrics().heightPixels;
            Bitmap bitmap = AppUtils.decodeSampledBitmap(imageUrl, width, height);
            // The view's URL is set to null before the local bitmap or error image is set.
            imageView.setImageUrl(null, null);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.pl_corrupt_layer);
                error = true;
            }
        } else if (AppEngine.getInstance() != null) {
            // Anything that is not a local file is loaded as a URL; with no engine the view is
            // left as it was.
            imageView.setImageUrl(imageUrl, AppEngine.getInstance().remoteManager.defaultImageLoader);
        }
        if (errorView != null) {
            // The text is set every time but shown only when the local file could not be decoded.
            errorView.setText(getResources().getString(R.string.player_corrupt_file));
            errorView.setVisibility(error ? VISIBLE : GONE);
        }
    }

    @Override
    public final void play(UPnPAVObject object, String url) {
        imageUrl = url;
        refreshImage();
    }

    @Override
    public final void pause() {}

    @Override
    public final void seekTo(int seconds) {}

    @Override
    public final void refreshLayout(boolean panelOpen) {}

    @Override
    public final void updatePosition() {}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch updates the scale through onScale
        // before the drag handling below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when no pinch is running and the image is zoomed, and needs a laid-out
                // view to avoid dividing by zero. The pixel move becomes percent, e.g. a 20px drag
                // on a 400px-wide view adds 5.
                if (!scaleDetector.isInProgress() && !isSnappingEnabled() && (getWidth() > 0) && (getHeight() > 0)) {
                    transformation.horizontalOffset += (event.getX() - lastTouchX) * 100f / getWidth();
                    transformation.verticalOffset += (event.getY() - lastTouchY) * 100f / getHeight();
                    clampOffsets();
                    applyTransformation();
                }
                // Updated on every move, even when not panning, so a pan that begins later does
                // not jump by the distance moved before.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The listener is told once per gesture, when the finger lifts, and this also
                // covers scale changes from a pinch.
                notifyTransformation();
                break;
            default:
                break;
        }
        // Taking every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The new scale is clamped to 1..4, e.g. 3 × 1.5 = 4.5 becomes 4, and 1.2 × 0.5 = 0.6
        // becomes 1.
        transformation.scale = Math.max(1.0f, Math.min(MAX_SCALE, transformation.scale * detector.getScaleFactor()));
        // Zooming out shrinks the pan limit, so offsets are pulled back in; back at scale 1 both
        // become 0.
        clampOffsets();
        applyTransformation();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on reporting this pinch to onScale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The next drag step is measured from the pinch's focus point, not from where the first
        // finger was before the pinch.
        lastTouchX = detector.getFocusX();
        lastTouchY = detector.getFocusY();
    }
}
