package com.ixdario.philipstvapp.tvdata;

/**
 * A device's descriptor function, made by DeviceFunctionFactory.createDescriptorFunction.
 */
public interface DescriptorFunction {
}
