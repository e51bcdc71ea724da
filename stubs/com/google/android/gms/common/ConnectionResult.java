/*
 * Stand-in for Google Play services' ConnectionResult, which is not served: the outcome of a
 * failed sign-in, an error code and, when the error can be resolved, the intent that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
    private final int errorCode_;
    private final PendingIntent resolution_;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        errorCode_ = errorCode;
        resolution_ = resolution;
    }

    public int getErrorCode() {
        return errorCode_;
    }

    public boolean hasResolution() {
        return resolution_ != null;
    }

    /** Starts the resolution; its result comes back to the activity under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution_.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
