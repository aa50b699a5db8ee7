/*
 * Callback receiving a submitted query string; QueryChangeReceiver may pass null.
 */
package com.selnenia.cedarkiosk.listeners;

public interface OnQueryChangeListener
{
    void onQuerySubmitted(String query);
}
