package com.belrirex.alertinfo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
