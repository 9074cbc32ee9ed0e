package com.ixdario.philipstvapp.infra;

import android.os.Build;

/**
 * The primary CPU ABI of the phone ({@code arch}), null when Android names an ABI not in {@link CpuAbi}.
 */
public final class DeviceArch {

    public static final CpuAbi arch = find(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null);

    private DeviceArch() {
    }

    private static CpuAbi find(String abiName) {
        for (CpuAbi abi : CpuAbi.values()) {
            if (abi.abiName.equals(abiName)) {
                return abi;
            }
        }
        return null;
    }
}
