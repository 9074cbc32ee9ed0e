// Stand-in for com.nuance.a.a.f of the Nuance speech kit (obfuscated outside SDK, not served): a recognition error.
package com.nuance.a.a;

public final class f {
    private final String message;

    public f(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
