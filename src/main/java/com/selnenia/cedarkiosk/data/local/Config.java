/*
 * Mode flags set as separate bits (1, 2, 4, 8), so several modes can be combined with bitwise OR
 * and tested with AND.
 */
package com.selnenia.cedarkiosk.data.local;

public class Config {
    public static final int MODE_NORMAL = 1;
    public static final int MODE_PURCHASED = 1 << 1;
    public static final int MODE_SEARCH = 1 << 2;
    public static final int MODE_CART = 1 << 3;
}
