/*
 * Four kinds of error passed to onTadError along with a details string.
 */
package com.ixdario.philipstvapp.streaming;

public enum TadErrorType {
	INVALID_RESPONSE,

	SOURCE_NOT_REACHABLE,

	NOT_SUPPORTED,

	INVALID_INPUT_STREAM
}
