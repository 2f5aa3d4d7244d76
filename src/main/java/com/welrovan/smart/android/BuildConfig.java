package com.welrovan.smart.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
