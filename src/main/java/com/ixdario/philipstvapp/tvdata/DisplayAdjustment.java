/*
 * Each display adjustment constant carries a fixed string in its public label field.
 */
package com.ixdario.philipstvapp.tvdata;

public enum DisplayAdjustment {

    ZOOM("Zoom"), VERTICAL_PAN("VerticalPan"), HORIZONTAL_PAN("HorizontalPan"), ROTATE("Rotation"),SUB_TITLES("Subtitle");

    public final String label;

    DisplayAdjustment(String name) {
        this.label = name;
    }

}
