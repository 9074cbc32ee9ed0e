/*
 * Lists the program categories, each with a fixed lowercase label that toString returns and that
 * error handling reads.
 */
package com.ixdario.philipstvapp.epg;

public enum ProgramCategory
{
    /**
     * The day constants count back from today, e.g. TWO_DAYBEFORE carries "2daybefore".
     */
    RECOMMENDED("recommended"), POPULAR("popular"), FAVORITE("favorite"),
    TODAY("today"), YESTERDAY("yesterday"),ONE_DAYBEFORE("1daybefore"), TWO_DAYBEFORE("2daybefore"),
    THREE_DAYBEFORE("3daybefore"), FOUR_DAYBEFORE("4daybefore"), FIVE_DAYBEFORE("5daybefore"),SERIES("series");

    public final String label;

    ProgramCategory(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
