package com.zenvilio.mobilesentry;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
