/*
 * Layout parameters for ThreePanel children: margin parameters plus a gravity from
 * android:layout_gravity, which ThreePanel uses to decide whether a child is its left, main or
 * right panel.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Layout parameters
 */
public class ThreePanel$LayoutParams extends ViewGroup.MarginLayoutParams {
	int gravity = Gravity.NO_GRAVITY;

	public ThreePanel$LayoutParams(final Context c, final AttributeSet attrs) {
		super(c, attrs);

		final TypedArray a = c.obtainStyledAttributes(attrs, ThreePanel.LAYOUT_ATTRS);
		// Index 0 is layout_gravity, the only entry in LAYOUT_ATTRS. A missing attribute leaves
		// NO_GRAVITY.
		gravity = a.getInt(0, Gravity.NO_GRAVITY);
		a.recycle();
	}

	public ThreePanel$LayoutParams() {
		super(FILL_PARENT, FILL_PARENT);
	}

	public ThreePanel$LayoutParams(final ThreePanel$LayoutParams source) {
		super(source);
		gravity = source.gravity;
	}

	public ThreePanel$LayoutParams(final android.view.ViewGroup.LayoutParams source) {
		super(source);
	}

	public ThreePanel$LayoutParams(final android.view.ViewGroup.MarginLayoutParams source) {
		super(source);
	}
}
