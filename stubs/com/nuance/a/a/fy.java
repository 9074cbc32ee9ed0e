// Stand-in for com.nuance.a.a.fy of the Nuance speech kit (obfuscated outside SDK, not served):
// the task that sets the start, stop and error earcons of the engine.
package com.nuance.a.a;

public final class fy implements Runnable {
    private final ft engine;
    private final a_2 start;
    private final a_2 stop;
    private final a_2 error;

    public fy(ft engine, a_2 start, a_2 stop, a_2 error) {
        this.engine = engine;
        this.start = start;
        this.stop = stop;
        this.error = error;
    }

    @Override
    public void run() {
        engine.startEarcon = start;
        engine.stopEarcon = stop;
        engine.errorEarcon = error;
    }
}
