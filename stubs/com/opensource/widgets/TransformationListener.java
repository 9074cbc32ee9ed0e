// Stand-in for com.opensource.widgets.TransformationListener (third-party, not served): told when the user
// zooms, pans or rotates an image view.
package com.opensource.widgets;

public interface TransformationListener {
    void onTransformationChanged(TransformationInfo transformations);
}
