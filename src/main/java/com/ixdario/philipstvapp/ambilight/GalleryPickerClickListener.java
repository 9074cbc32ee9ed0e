/*
 * Forwards every click, whichever view it came from, to the static
 * GalleryPicker.placeGalleryPicker for the picker it was built with.
 */
package com.ixdario.philipstvapp.ambilight;

import android.view.View;

final class GalleryPickerClickListener implements View.OnClickListener
{
    final GalleryPicker picker;

    GalleryPickerClickListener(GalleryPicker picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onClick(View v)
    {
        GalleryPicker.placeGalleryPicker(picker);
    }
}
