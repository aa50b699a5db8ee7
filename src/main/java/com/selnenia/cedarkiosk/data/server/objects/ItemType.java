/*
 * Integer codes that tell PurchasableItem whether an id names an issue, a subscription or a
 * package.
 */
package com.selnenia.cedarkiosk.data.server.objects;

public interface ItemType {
    public static final int Issue = 1;
    public static final int Subscription = 2;
    public static final int Package = 3;
}
