/*
 * Image view that passes every bitmap through a vertical gradient fade before showing it. When
 * there is no loaded image, it shows a fixed program drawable if a default resource id is set.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.effects.BitmapBlur;
import com.ixdario.philipstvapp.utils.AppUtils;

public class GradientHybridImageView extends HybridImageView {

    public GradientHybridImageView(Context context) {
        super(context);
    }

    public GradientHybridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientHybridImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    final protected void showDefaultImage() {
        // Any nonzero default id selects the same cc_program_default_drawable rather than the
        // resource it names. A zero id clears the image through the overridden setImageBitmap.
        if (getDefaultImageResId() != 0)
            setImageDrawable(AppUtils.getDrawable(getResources(), R.drawable.cc_program_default_drawable));
        else
            setImageBitmap(null);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // apply a gradient fade
        bitmap = BitmapBlur.applyGradientFade(bitmap, (bitmap != null ? bitmap.getHeight() * 0.6f : 0.0f));
        super.setImageBitmap(bitmap);
    }
}
