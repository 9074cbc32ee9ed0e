package com.ixdario.philipstvapp.widgets;

// Holds two long values truncated to ints
public final class IntPairFromLongs {
    final int first;
    final int second;

    public IntPairFromLongs(long firstValue, long secondValue) {
        super();
        // Casting keeps the low 32 bits: 4294967297L becomes 1, and 2147483648L becomes
        // -2147483648.
        first = (int)firstValue;
        second = (int)secondValue;
    }
}
