/*
 * Outcomes a launch response can report to the TV; each constant holds the lowercase string that
 * is sent.
 */
package com.ixdario.philipstvapp.request;

public enum OperationResult {
    OP_REJECTED("op_rejected"),
    OP_DENIED("op_denied"),
    OP_NOT_GUARANTEED("op_not_guaranteed"),
    GENERAL_ERROR("general_error");
    String value;
    OperationResult(String s) {
        this.value = s;
    }
}
