/*
 * Stand-in for the maker's com.mon.reloaded library (not served): the checked error for a request
 * that failed on the way (no connection, refused, bad HTTP status).
 */
package com.mon.reloaded.networking.exceptions;

public class ConnectivityException extends Exception {

    public ConnectivityException(String message, Throwable cause) {
        super(message, cause);
    }
}
