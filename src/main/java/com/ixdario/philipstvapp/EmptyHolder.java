/*
 * Declares a public final class with no fields, no explicit constructors and no methods.
 */
package com.ixdario.philipstvapp;

public final class EmptyHolder {
}
