/*
 * Seek bar that passes only touch releases on to the standard SeekBar handling, then tells the
 * stored listener about the new progress when it differs from the value last given to
 * setCurrentProgress.
 */
package com.ixdario.philipstvapp.streaming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class PvrProgressbar extends SeekBar {

	boolean				sendCallBack				= false;
	private OnSeekBarChangeListener	seekBarChangeListener;
	private int			currentProgress				= 0;

	public PvrProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PvrProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PvrProgressbar(Context context) {
		super(context);
	}

	private void setSendCallBack(boolean b) {
		sendCallBack = b;
	}

	// override dispatchTouchEvent to make sure the listener is called on release.
	// Also override the progress listener setter
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Down events are consumed here without reaching SeekBar, and other non-release actions
		// return false, so only a release changes progress.
		boolean result = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setSendCallBack(false);
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			setSendCallBack(true);
			result = super.dispatchTouchEvent(event);
			if (result && seekBarChangeListener != null) {
				// With 30 stored and a release at 45, onProgressChanged(45) fires; a release at 30
				// fires nothing.
				if (currentProgress != getProgress()) {
					seekBarChangeListener.onProgressChanged(this, getProgress(), true);
				}
			}

		} else {
			result = false;
		}
		return result;
	}

	public void setCurrentProgress(int currentProgress) {
		this.currentProgress = currentProgress;
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// Kept so the release handler can call the listener directly.
		this.seekBarChangeListener = l;
		super.setOnSeekBarChangeListener(l);
	}
}
