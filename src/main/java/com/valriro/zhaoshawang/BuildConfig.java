package com.valriro.zhaoshawang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
