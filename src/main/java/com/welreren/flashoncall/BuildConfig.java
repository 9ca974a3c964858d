package com.welreren.flashoncall;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
