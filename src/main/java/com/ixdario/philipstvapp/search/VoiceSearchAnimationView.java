/*
 * Draws the voice search microphone meter and forwards taps to an UpdateListener. The recognizer's
 * level is clamped to 0..100 and stored. While the state is VOICESEARCHSTARTED, onDraw turns it
 * into a translucent ring between half and all of the largest circle that fits the view. Any other
 * state clears the level, so only the base circle is drawn.
 */
package com.ixdario.philipstvapp.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.utils.AppUtils;

/**
 * The microphone meter of the voice search: a circle that grows with the voice level while listening. A tap on it
 * asks the listener (the search layout) to start or stop listening.
 */
public class VoiceSearchAnimationView extends View implements View.OnClickListener {

    private static final String TAG = VoiceSearchAnimationView.class.getSimpleName();

    /** Highest voice level the recognizer reports. */
    private static final int MAX_LEVEL = 100;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts INITIALIZED; only VOICESEARCHSTARTED draws the level ring.
     */
    private VoiceSearchState voiceSearchState = VoiceSearchState.INITIALIZED;
    /**
     * Kept within 0..MAX_LEVEL and reset to 0 whenever the state leaves VOICESEARCHSTARTED, so a
     * new listening session does not begin with an old ring.
     */
    private int level;
    private UpdateListener listener;

    public VoiceSearchAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(AppUtils.getColor(getResources(), R.color.microphone_circle_background_activated));
        levelPaint.setColor(AppUtils.getColor(getResources(), R.color.microphone_circle_background_activated));
        // Same colour as the base circle at 96 of 255 alpha, so the level ring shows as a faint
        // halo around the solid circle.
        levelPaint.setAlpha(96);
        setOnClickListener(this);
    }

    public final VoiceSearchState getVoiceSearchState() {
        return voiceSearchState;
    }

    public final void setVoiceSearchState(VoiceSearchState state) {
        voiceSearchState = state;
        if (state != VoiceSearchState.VOICESEARCHSTARTED) {
            level = 0;
        }
    }

    /** Voice level from the recognizer, 0 to 100. */
    public final void setCircleLevels(int level) {
        // Out-of-range levels are clamped, e.g. 130 is stored as 100 and -5 as 0.
        this.level = Math.max(0, Math.min(MAX_LEVEL, level));
    }

    public final void setOnHandleSearchClick(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onUpdate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float baseRadius = maxRadius / 2f;
        if (voiceSearchState == VoiceSearchState.VOICESEARCHSTARTED && level > 0) {
            // The radius grows linearly from the base to the maximum, e.g. a 200x100 view gives
            // maxRadius 50 and base 25, so level 40 draws 25 + 25 * 40 / 100 = 35. It is drawn
            // before the base circle so the solid circle sits on top.
            canvas.drawCircle(cx, cy, baseRadius + (maxRadius - baseRadius) * level / MAX_LEVEL, levelPaint);
        }
        canvas.drawCircle(cx, cy, baseRadius, circlePaint);
    }
}
