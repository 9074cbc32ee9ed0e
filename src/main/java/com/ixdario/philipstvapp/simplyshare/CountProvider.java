/*
 * A single-method contract that turns any object into an integer count.
 */
package com.ixdario.philipstvapp.simplyshare;

interface CountProvider {
    int getCount(Object object);
}
