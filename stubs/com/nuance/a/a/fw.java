// Stand-in for com.nuance.a.a.fw of the Nuance speech kit (obfuscated outside SDK, not served):
// the task that connects the engine to its recognition server.
package com.nuance.a.a;

public final class fw implements Runnable {
    private final ft engine;

    public fw(ft engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.connect();
    }
}
