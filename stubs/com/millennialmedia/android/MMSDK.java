/*
 * Stand-in for the Millennial Media SDK, which is not served: there is no ad server to set up, so
 * initialize() does nothing, and getDefaultAdId() gives the id that banner views take.
 */
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {
    private static final int DEFAULT_AD_ID = 1897808289;

    private MMSDK() {
    }

    public static void initialize(Context context) {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
