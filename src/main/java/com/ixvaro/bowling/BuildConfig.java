package com.ixvaro.bowling;

/**
 * Built time configuration based on build type
 *
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
