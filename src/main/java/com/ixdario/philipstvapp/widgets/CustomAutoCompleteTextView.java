/*
 * An autocomplete text field that shows a clear icon at its right edge while it holds text and
 * removes it when the field is empty. The icon is loaded once in each constructor and checked
 * again on attach and after every text change. A ClearButtonTouchListener is installed on attach.
 * The drawable setter shrinks a left drawable that is taller than the view so it fits.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    private static final String TAG = CustomAutoCompleteTextView.class.getSimpleName();
    /**
     * Loaded once per instance and reused each time the icon is shown again.
     */
    final Drawable clearIcon;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        clearIcon = AppUtils.getDrawable(getResources(), R.drawable.mn_ic_clear_text);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        clearIcon = AppUtils.getDrawable(getResources(), R.drawable.mn_ic_clear_text);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        clearIcon = AppUtils.getDrawable(getResources(), R.drawable.mn_ic_clear_text);

    }

    /**
     * Clearing with setCompoundDrawables removes all four drawables, not only the right one.
     */
    final void updateClearIcon() {
        if (this != null &&
                !getText().toString().equals("") &&
                getText().toString().length() != 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The icon is set first so that updateClearIcon either keeps it or removes it based on the
        // current text.
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        updateClearIcon();
        setOnTouchListener(new ClearButtonTouchListener(this));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public void onCommitCompletion(CompletionInfo completionInfo) {
        super.onCommitCompletion(completionInfo);
    }

    /**
     * The empty body means choosing a suggestion leaves the typed text unchanged.
     */
    @Override
    protected void replaceText(CharSequence text) {
    }

    @Override
    public void performCompletion() {
        super.performCompletion();
    }

    /**
     * Resize image if greater the Input Text Height
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {

        int height = this.getHeight();
        new StringBuilder("View height ").append(height);
        // The target height is the view height less 10 pixels, leaving a margin around the
        // drawable.
        height = height-10;

        if(left !=null) {
            int drawableWidth = left.getIntrinsicWidth();
            int drawableHeight = left.getIntrinsicHeight();
            // Only the left drawable is scaled. The clear icon on the right keeps its own size.
            if(!(height>=drawableHeight)) {

                Bitmap oldbmp;
                // Drawables that are not opaque get an alpha channel so their transparency
                // survives the copy. Opaque ones use the smaller 565 format.
                if (left.getOpacity() != PixelFormat.OPAQUE)
                    oldbmp = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
                else
                    oldbmp = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.RGB_565);


                Canvas canvas = new Canvas(oldbmp);
                left.setBounds(0, 0, drawableWidth, drawableHeight);
                left.draw(canvas);

                Matrix matrix = new Matrix();
                // The same factor is used on both axes to keep the aspect ratio. For example, in a
                // 60-pixel view the target is 50, so an 80-pixel-tall, 48-wide drawable scales by
                // 0.625 to 50 by 30.
                float scaleHeight = ((float) height / (float) drawableHeight);
                new StringBuilder("zoomDrawable()==> oldbmp height ").append(oldbmp.getHeight()).append(" IntrinsicHeight ").append(drawableHeight);
                matrix.postScale(scaleHeight, scaleHeight);

                Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, drawableWidth, drawableHeight, matrix, true);
                new StringBuilder("zoomDrawable()==> newbmp height ").append(newbmp.getHeight()).append(" width ").append(newbmp.getWidth());
                left = new BitmapDrawable(null, newbmp);
            }

        }
		// The top, right and bottom drawables are passed through unchanged.
		super.setCompoundDrawablesWithIntrinsicBounds(left,top,right,bottom);
    }
}
