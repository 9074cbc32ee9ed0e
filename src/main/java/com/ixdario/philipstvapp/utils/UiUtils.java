package com.ixdario.philipstvapp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.ixdario.philipstvapp.effects.BitmapBlur;

/**
 * View helpers that need the app's image effects; the plain ones are in {@link AppUtils}.
 */
public final class UiUtils {

    private static final String TAG = UiUtils.class.getSimpleName();

    private UiUtils() {
    }

    /**
     * Shows a loaded programme image blurred as the background of {@code view}, fading in over 200 ms.
     * Nothing is shown when the device cannot blur (no blur helper, or an armeabi CPU).
     */
    public static void showBlurredImage(ImageLoader.ImageContainer response, BitmapBlur blur, Resources resources,
            ImageView view) {
        Bitmap bitmap = response.getBitmap();
        if (bitmap == null || blur == null) {
            return;
        }
        Bitmap blurred = blur.blurBitmap(bitmap);
        if (blurred != null) {
            TransitionDrawable transition = new TransitionDrawable(
                    new Drawable[]{new ColorDrawable(0), new BitmapDrawable(resources, blurred)});
            AppUtils.setImageWithTransition(view, transition);
            transition.startTransition(200);
        }
    }
}
