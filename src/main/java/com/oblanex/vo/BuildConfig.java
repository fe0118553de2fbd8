package com.oblanex.vo;

/**
 * Build settings of a release build: no debug output, and the web connect is not offered.
 */
public final class BuildConfig {
    public static final boolean IS_DEBUG_MODE = false;
    public static final boolean ALLOW_WEB_CONNECT = false;
}
