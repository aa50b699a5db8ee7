package com.selnenia.cedarkiosk.listeners;

/**
 * Reports the login outcome together with the user reference.
 */
public interface OnLoginCompleteListener
{
    void onLoginCompleted(boolean isSuccess, long userRef);
}
