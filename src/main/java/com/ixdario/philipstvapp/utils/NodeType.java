package com.ixdario.philipstvapp.utils;

/**
 * node types
 * 
 */

public enum NodeType
{
    /**
     * Parent node
     */
    PARENT_NODE("PARENT_NODE"),

    /**
     * List node
     */
    LIST_NODE("LIST_NODE"),

    /**
     * Slider node
     */
    SLIDER_NODE("SLIDER_NODE"),

    /**
     * Color picker node
     */
    COLOR_PICKER_NODE("COLOR_PICKER_NODE"),
    
    /**
     * Multiple Slider node
     */
    MULTIPLE_SLIDER("MULTIPLE_SLIDER"),
    
    /**
     * Time Picker node
     */
    TIME_PICKER("TIME_PICKER"),
    
    /**
     * Date Picker node
     */
    DATE_PICKER("DATE_PICKER"),
    
    /**
     * Text entry node
     */
    TEXT_ENTRY("TEXT_ENTRY"),

    /**
     * Toggle node
     */
    TOGGLE_NODE("TOGGLE_NODE"),

    /**
     * Wall Color node.
     */
    WALL_COLOR_NODE("WALL_COLOR_NODE");
    
    /**
     * Label.
     */
    private final String label;

    /**
     * Set default values.
     * 
     * @param label
     *            Label.
     */
    private NodeType(final String label)
    {
        // Each label equals the constant's name, so toString gives the same text that
        // NodeType.valueOf in NodeStaticStructure accepts. Keep them equal when adding a constant.
        this.label = label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString()
    {
        return label;
    }
}
