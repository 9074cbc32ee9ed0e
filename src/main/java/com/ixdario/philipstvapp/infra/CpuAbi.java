package com.ixdario.philipstvapp.infra;

/**
 * The CPU ABIs Android names in {@link android.os.Build#SUPPORTED_ABIS}.
 */
public enum CpuAbi {
    ARMEABI("armeabi"),
    ARMEABI_V7A("armeabi-v7a"),
    ARM64_V8A("arm64-v8a"),
    X86("x86"),
    X86_64("x86_64"),
    MIPS("mips"),
    MIPS64("mips64");

    final String abiName;

    CpuAbi(String abiName) {
        this.abiName = abiName;
    }
}
