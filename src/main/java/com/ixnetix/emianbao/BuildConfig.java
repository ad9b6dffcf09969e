package com.ixnetix.emianbao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
