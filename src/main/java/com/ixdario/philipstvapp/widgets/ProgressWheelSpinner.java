/*
 * Spin loop for a ProgressWheel. Each pass adds one to progress, posts message 1 to the wheel's
 * handler and sleeps 8 ms, so a full sweep from 0 takes at least about 2.9 s (360 × 8 ms). The
 * loop calls stopSpinning and ends once progress reaches 360, stopped is set or spinThread is
 * null.
 */
package com.ixdario.philipstvapp.widgets;

import android.os.Message;

final class ProgressWheelSpinner implements Runnable {
    final ProgressWheel progressAngle;

    ProgressWheelSpinner(ProgressWheel wheel) {
        super();
        progressAngle = wheel;
    }

    @Override
    public final void run() {
        while (true) {
            if(progressAngle.progress < 360 && !progressAngle.stopped && progressAngle.spinThread != null) {
                Message m;
                progressAngle.progress++;
                m = new Message();
                m.what = 1;
                // Dropping any pending message 1 first means repeated steps do not pile up
                // duplicate updates in the handler's queue.
                progressAngle.handler.removeMessages(1);
                progressAngle.handler.sendMessage(m);
                try {
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    String s = ProgressWheel.logTag;
                    (new StringBuilder()).append("InterruptedException:").append(e.getMessage());
                }
                continue;
            }
            progressAngle.stopSpinning();
            break;
        }
    }
}
