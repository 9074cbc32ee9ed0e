/*
 * Declares a single callback, onChange, that takes no arguments and returns nothing.
 */
package com.ixdario.philipstvapp.widgets;

public interface LayoutListener2 {
    public abstract void onChange();
}
