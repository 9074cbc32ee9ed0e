/*
 * A Switch whose toggle method does nothing, so clicks and calls that go through toggle leave its
 * checked state as it is, while setChecked still changes it.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class CustomSwitchButton extends Switch {

    public CustomSwitchButton(Context context) {
        super(context);
    }

    public CustomSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        // Toggling is ignored; the checked state is only set from code.
    }
}
