/*
 * Holds one launchable TV entry: an installed application or a channel. The eight-argument
 * constructor stores the given id and description and leaves channelId null. The seven-argument
 * constructor stores its id argument as channelId and leaves id and description null. Equality
 * compares className and packageName, and imageUrl is the only field that can change after
 * construction.
 */
package com.ixdario.philipstvapp.request;

/**
 * Application data
 */

public final class TvApplication {
    public final String label;
    private final int order;
    public final String description;
    public final String packageName;
    public final String className;
    final String action;
    public final String id;
    final String channelId;
    public final String type;
    public String imageUrl;

    /**
     * The id parameter here becomes channelId, which LaunchActivityRequest sends as the launch
     * query, while this.id stays null.
     */
    public TvApplication(String lab, String pName, String cName, String actionVal, int ord, String id, String type) {
        label = lab;
        description = null;
        packageName = pName;
        className = cName;
        action = actionVal;
        order = ord;
        this.id = null;
        channelId = id;
        this.type = type;
    }

    public TvApplication(String lab, String des, String pName, String cName, String actionVal, int ord, String id, String type) {
        label = lab;
        this.description = des;
        packageName = pName;
        className = cName;
        action = actionVal;
        order = ord;
        this.id = id;
        channelId = null;
        this.type = type;
    }

    @Override
    public final boolean equals(Object o) {
        super.equals(o);
        TvApplication oapp = (TvApplication) o;
        // className and packageName must be non-null on this object, or equals throws
        // NullPointerException; an argument of another type throws ClassCastException.
        boolean result = oapp != null && className.equals(oapp.className) && packageName.equals(oapp.packageName);
        return result;
    }

    @Override
    public final int hashCode() {
        // Every instance hashes alike, which stays consistent with equals because equal objects
        // always share this value.
        return 15394;
    }

    @Override
    public final String toString() {
        StringBuilder appitem = new StringBuilder("[Label:");
        appitem.append(this.label);
        appitem.append(",ImageURL:");
        appitem.append(this.imageUrl);
        appitem.append(",PackageName:");
        appitem.append(this.packageName);
        appitem.append(",,ClassName:");
        appitem.append(this.className);
        appitem.append("]");
        return appitem.toString();
    }
}
