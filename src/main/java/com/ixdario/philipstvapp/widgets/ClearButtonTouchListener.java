/*
 * Clears the text field when a touch is released over its right-hand compound drawable, then lets
 * the field update its clear icon; other actions only trigger performClick, and no event is
 * consumed.
 */
package com.ixdario.philipstvapp.widgets;

import android.view.MotionEvent;
import android.view.View;

final class ClearButtonTouchListener implements View.OnTouchListener {

    final CustomAutoCompleteTextView editText;

    ClearButtonTouchListener(CustomAutoCompleteTextView view) {
        this.editText = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        CustomAutoCompleteTextView cedit = this.editText;
        if (cedit.getCompoundDrawables()[2] != null) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                v.performClick();
            } else {
                float x = event.getX();
                // e.g. width 400, right padding 10 and a 24-pixel icon give a boundary of 366, so
                // a release at x 370 clears and one at 300 does not.
                if (x > ((float) ((cedit.getWidth() - cedit.getPaddingRight()) - this.editText.clearIcon.getIntrinsicWidth()))) {
                    cedit.setText("");
                    this.editText.updateClearIcon();
                }
            }
        }
        return false;
    }
}
