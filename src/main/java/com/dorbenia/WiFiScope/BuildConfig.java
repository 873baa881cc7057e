package com.dorbenia.WiFiScope;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
