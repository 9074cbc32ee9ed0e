package com.ixdario.philipstvapp.requests;

import com.ixdario.philipstvapp.model.DeviceDescriptor;
import com.ixdario.philipstvapp.tvdata.DescriptorCallback;
import com.ixdario.philipstvapp.tvdata.DescriptorFunction;

/**
 * The descriptor function of a device (DeviceFunctionFactory.createDescriptorFunction):
 * the descriptor it is about and the callback told the result.
 */
public class DescriptorRequest implements DescriptorFunction {
    private static final String TAG = DescriptorRequest.class.getSimpleName();

    private final DeviceDescriptor descriptor;
    private final DescriptorCallback callback;

    public DescriptorRequest(DeviceDescriptor descriptor, DescriptorCallback callback) {
        this.descriptor = descriptor;
        this.callback = callback;
    }
}
