/*
 * Holds three int arrays of resource ids and, for each array, constants naming positions in it.
 * Each Name_attr constant is an index into the Name array.
 */
package com.ixdario.philipstvapp;

public final class ResourceIds {

    /**
     * LoadingImageView has three entries, so its index constants cover 0 to 2, with
     * imageAspectRatioAdjust at 0 and circleCrop at 2.
     */
    public static final int[] LoadingImageView = {2130771968, 2130771969, 2130771970};
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int[] SignInButton = {2130771971, 2130771972, 2130771973};
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    /**
     * Switch has 18 entries; the two android_ indexes point at the first two ids and the sw_
     * indexes cover 2 to 17, e.g. sw_trackDisableColor is 17, the last slot.
     */
    public static final int[] Switch = {16842927, 16843014, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978,
            2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987,
            2130771988, 2130771989};
    public static final int Switch_android_checked = 1;
    public static final int Switch_android_gravity = 0;
    public static final int Switch_sw_animDuration = 10;
    public static final int Switch_sw_interpolator = 11;
    public static final int Switch_sw_thumbColor = 7;
    public static final int Switch_sw_thumbDisableColor = 16;
    public static final int Switch_sw_thumbElevation = 9;
    public static final int Switch_sw_thumbOffColor = 13;
    public static final int Switch_sw_thumbOnColor = 12;
    public static final int Switch_sw_thumbRadius = 8;
    public static final int Switch_sw_trackCap = 6;
    public static final int Switch_sw_trackColor = 5;
    public static final int Switch_sw_trackDisableColor = 17;
    public static final int Switch_sw_trackHeight = 3;
    public static final int Switch_sw_trackOffColor = 15;
    public static final int Switch_sw_trackOnColor = 14;
    public static final int Switch_sw_trackSize = 2;
    public static final int Switch_sw_trackWidth = 4;
}
