/*
 * Contract for snapping to focus, checking faded items and setting two opacities.
 */
package com.ixdario.philipstvapp.widgets;

public interface FadeController
{
    void snapToFocus();

    boolean isFaded(int index);

    void setPrimaryOpacity(int opacity);

    void setSecondaryOpacity(int opacity);
}
