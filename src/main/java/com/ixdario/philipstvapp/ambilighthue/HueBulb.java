/*
 * A TextView that carries one PHLight and its placement data for both overlay modes: an angle zone
 * (ScreenSide) with centre coordinates, a viewer-distance band (ViewerPlacement) with centre
 * coordinates, and a brightness value; HueBulbPlacementOverlay fills the coordinates from the zone
 * bounds and centres the view on them.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.philips.lighting.model.PHLight;

public class HueBulb extends TextView {
	private PHLight light;
	/**
	 * getDistConfig/setDistConfig and getDistanceConfig/setDistanceConfig both use this one field,
	 * so either pair sees the other's value.
	 */
	private ViewerPlacement distanceConfig = null;
	private ScreenSide angleConfig = null;
	/**
	 * Pixel coordinates in the parent; they stay 0 until updateBulbPositions copies in a zone's
	 * centre.
	 */
	private int angleX = 0;
	private int angleY = 0;
	private int distanceX = 0;
	private int distanceY = 0;
	private int brightness = 0;

	public HueBulb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		light = null;
	}

	public HueBulb(Context context, AttributeSet attrs) {
		super(context, attrs);
		light = null;
	}

	public HueBulb(Context context) {
		super(context);
		light = null;
	}

	public void setPHLight(PHLight light) {
		this.light = light;
	}

	public PHLight getPHLight() {
		return light;
	}

	public void setAngleConfig(ScreenSide configuration) {
		this.angleConfig = configuration;
	}

	public ScreenSide getAngleConfig() {
		return this.angleConfig;
	}

	public ViewerPlacement getDistConfig() {
		return this.distanceConfig;
	}

	public void setDistConfig(ViewerPlacement distanceConfig) {
		this.distanceConfig = distanceConfig;
	}

	public void setDistanceConfig(ViewerPlacement distanceConfig) {
		this.distanceConfig = distanceConfig;
	}

	public ViewerPlacement getDistanceConfig() {
		return this.distanceConfig;
	}

	public void setAngleX(int angleX) {
		this.angleX = angleX;
	}

	public int getAngleX() {
		return this.angleX;
	}

	public void setAngleY(int angleY) {
		this.angleY = angleY;
	}

	public int getAngleY() {
		return this.angleY;
	}

	public void setDistanceX(int distanceX) {
		this.distanceX = distanceX;
	}

	public int getDistanceX() {
		return this.distanceX;
	}

	public void setDistanceY(int distanceY) {
		this.distanceY = distanceY;
	}

	public int getDistanceY() {
		return this.distanceY;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}
}
