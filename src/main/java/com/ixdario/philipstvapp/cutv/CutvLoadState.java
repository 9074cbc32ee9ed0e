package com.ixdario.philipstvapp.cutv;

/**
 * The data load state for the cutv details list
 */
public enum CutvLoadState {
    /**
     * Any state other than DATA makes the details list show one message row.
     */
    DATA,
    ERROR
}
