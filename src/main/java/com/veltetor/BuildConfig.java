package com.veltetor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
