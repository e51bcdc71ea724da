/*
 * Stand-in for the Millennial Media SDK's interstitial, which is not served: fetch() completes
 * later on the main looper and tells the listener; display() shows a plain dialog with the word
 * "Ad".
 */
package com.millennialmedia.android;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {
    private final Context context_;
    private RequestListener listener_;

    public MMInterstitial(Context context) {
        context_ = context;
    }

    public void setMMRequest(MMRequest request) {
    }

    public void setApid(String apid) {
    }

    public void setListener(RequestListener listener) {
        listener_ = listener;
    }

    public void fetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener_ != null) {
                    listener_.requestCompleted(MMInterstitial.this);
                }
            }
        });
    }

    public void display() {
        new AlertDialog.Builder(context_)
                .setMessage("Ad")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
