package com.selnenia.cedarkiosk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
