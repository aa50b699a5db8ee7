/*
 * Integer codes for the purchase, include and go-to-package actions; the values are distinct
 * powers of two.
 */
package com.selnenia.cedarkiosk.data.local;

public class Command {
    public static final int PURCHASE = 1;
    public static final int INCLUDE = 2;
    public static final int GOTOPACKAGE = 4;
}
