package com.selnenia.cedarkiosk.listeners;

/**
 * Reports a finished login: true when a session was already open, false after a fresh login,
 * together with the user id.
 */
public interface OnLoginCompleteListener
{
    void onLoginCompleted(boolean alreadyLoggedIn, long userId);
}
