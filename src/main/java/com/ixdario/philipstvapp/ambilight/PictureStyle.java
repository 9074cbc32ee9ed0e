/*
 * Picture styles, each with a display label that toString returns, so STANDARD prints as Standard.
 * name() still gives the upper-case constant that PictureStyle.valueOf expects, as StyleSettings
 * relies on.
 */
package com.ixdario.philipstvapp.ambilight;

public enum PictureStyle
{
    STANDARD("Standard"),
    NATURAL("Natural"),
    IMMERSIVE("Immersive"),
    VIVID("Vivid"),
    GAME("Game"),
    COMFORT("Comfort"),
    RELAX("Relax"),
    CUSTOM("Custom");
    private final String label;

    private PictureStyle(String s)
    {
        label = s;
    }

    @Override
    public final String toString()
    {
        return label;
    }
}
