package com.dravinex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
