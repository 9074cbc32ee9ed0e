// Stand-in for com.nuance.a.a.ah of the Nuance speech kit (obfuscated outside SDK, not served):
// runs the kit's engine tasks, in order, on the caller's thread.
package com.nuance.a.a;

public final class ah {
    private ah() {
    }

    public static void a(Runnable task) {
        task.run();
    }
}
