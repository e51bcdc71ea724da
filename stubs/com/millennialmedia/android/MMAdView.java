/*
 * Stand-in for the Millennial Media SDK's banner, which is not served: once getAd() is called it
 * shows a plain box with the word "Ad", at the size its layout gives it.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class MMAdView extends View implements MMAd {
    private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded_;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
    }

    /** The size in dp the ad is asked for; the box takes the size its layout gives it. */
    public void setWidth(int widthDp) {
    }

    public void setHeight(int heightDp) {
    }

    public void setMMRequest(MMRequest request) {
    }

    public void getAd() {
        loaded_ = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded_) {
            return;
        }
        paint_.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint_);
        paint_.setColor(Color.WHITE);
        paint_.setTextAlign(Paint.Align.CENTER);
        paint_.setTextSize(getHeight() / 2f);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, paint_);
    }
}
