/*
 * Package-private lookup that returns an int index for a given object.
 */
package com.ixdario.philipstvapp.tvdata;

interface IndexLookup {
    int indexOf(Object obj);
}
