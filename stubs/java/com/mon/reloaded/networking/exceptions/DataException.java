/*
 * Stand-in for the maker's com.mon.reloaded library (not served): the checked error for data the
 * server refused or that could not be read.
 */
package com.mon.reloaded.networking.exceptions;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
