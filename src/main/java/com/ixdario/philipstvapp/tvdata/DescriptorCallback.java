package com.ixdario.philipstvapp.tvdata;

/**
 * Told the result of a device's descriptor function (DeviceFunctionFactory.createDescriptorFunction).
 */
public interface DescriptorCallback {
}
