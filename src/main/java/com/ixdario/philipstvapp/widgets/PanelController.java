/*
 * Contract for showing and hiding a panel, immediately or after a delay, and for setting its
 * position.
 */
package com.ixdario.philipstvapp.widgets;

public interface PanelController
{
    void show();

    void showDelayed(int delay);

    void hide();

    void hideDelayed(int delay);

    void setPosition(int position);
}
