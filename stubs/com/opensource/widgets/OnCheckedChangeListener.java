// Stand-in for com.opensource.widgets.OnCheckedChangeListener (third-party, not served): told when a
// com.opensource.widgets.Switch changes state.
package com.opensource.widgets;

public interface OnCheckedChangeListener {
    void onCheckedChanged(Switch view, boolean isChecked);
}
