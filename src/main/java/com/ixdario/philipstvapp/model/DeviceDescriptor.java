package com.ixdario.philipstvapp.model;

/**
 * The description of a device found on the network, handed to a descriptor request
 * ({@code DeviceFunctionFactory.createDescriptorFunction}). No caller reads a member of it.
 */
public final class DeviceDescriptor {
}
