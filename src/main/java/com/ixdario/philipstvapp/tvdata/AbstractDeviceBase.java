/*
 * Abstract Service2 implementor with no members; subclasses supply all the behaviour.
 */
package com.ixdario.philipstvapp.tvdata;

public abstract class AbstractDeviceBase implements Service2 {
}
