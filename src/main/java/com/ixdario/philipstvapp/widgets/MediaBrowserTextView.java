/*
 * A TextView that always reports itself focused, so focus-dependent TextView behaviour, such as
 * marquee scrolling, runs without the view holding real focus.
 */
package com.ixdario.philipstvapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MediaBrowserTextView extends TextView {
	public MediaBrowserTextView(Context context) {
		super(context);
	}

	public MediaBrowserTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaBrowserTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
