/*
 * Static helpers shared across the app, all kept in class-level state: one Random serves both the
 * random numbers and the in-place list shuffle, and a counter hands out view IDs. The other
 * helpers merge bitmaps side by side, grow or log rectangles, and hex-encode bytes, which
 * getHighScoreKey uses to build a short MD5-based key for high scores. shuffle depends on swap;
 * the rest stand alone.
 */
package com.ixvaro.bowling;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

public class BaseUtil {
    private static int viewRectID_ = 0;
    
    /* Returns the next view ID and advances the counter.
     */
    public static int getNextID() {
        // Returns the current value, then increments, so the first call gives 0 unless
        // setViewRectID changed it.
        return viewRectID_++;
    }
    
    static final Random random_ = new Random();
    public static int getRandomNumber(int max) {
        // Returns 0..max-1; nextInt throws if max is not positive.
        return random_.nextInt(max);
    }
    
    public static void setViewRectID(int viewRectID) {
        viewRectID_ = viewRectID;
    }
    
    //combines two or three images side by side into one
    public static Bitmap combineImages(Bitmap c, Bitmap s, Bitmap t) {
        // Height comes from c alone; any part of s or t below it is cut off, and uncovered pixels
        // stay transparent.
        int height = c.getHeight();
        int width = c.getWidth() + s.getWidth();
        if (t != null) width += t.getWidth();
        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        
        comboImage.drawBitmap(c, 0f, 0f, null);
        comboImage.drawBitmap(s, c.getWidth(), 0f, null);
        if (t != null) {
            comboImage.drawBitmap(t, c.getWidth() + s.getWidth(), 0f, null);
        }
        
        return cs;
    }
    
    /**
     * Grows r by extra on all four sides; a negative extra shrinks it.
     */
    static public void modifyRect(Rect r, int extra) {
        r.left -= extra;
        r.right += extra;
        r.top -= extra;
        r.bottom += extra;
    }
    
    /**
     * Grows r horizontally by extra1 on each side and vertically by extra2.
     */
    static public void insetRect(Rect r, int extra1, int extra2) {
        r.left -= extra1;
        r.right += extra1;
        r.top -= extra2;
        r.bottom += extra2;
    }
    
    static public void LogRect(Rect r) {
        Log.i("RECT:", "" + r.left + "," + r.top + ","
            + r.right + "," + r.bottom);
    }
    
    static public void swap(ArrayList<Integer> intList, int a, int b) {
        int t = intList.get(a);
        intList.set(a, intList.get(b));
        intList.set(b, t);
    }
    
    // shuffles the array in place
    public static void shuffle(ArrayList<Integer> array) {
        // Makes size swaps of two positions chosen independently; when both picks are the same
        // index, that swap changes nothing.
        int arraySize = array.size();
        //do as many swaps as array size
        for (int i = 0; i < arraySize; i++) {
            int a = random_.nextInt(arraySize);
            int b = random_.nextInt(arraySize);
            swap(array, a, b);
        }
    }
    
    public static String byteArrayToHex(byte[] in) {
        // Null or empty input gives null, not an empty string.
        if ((in == null) || (in.length <= 0)) return null;
        
        String pseudo[] = { "0", "1", "2", "3",
                            "4", "5", "6", "7",
                            "8", "9", "A", "B",
                            "C", "D", "E", "F" };
        
        StringBuffer out = new StringBuffer(in.length * 2);
        
        int i = 0;
        byte ch = 0x00;
        
        for (i = 0; i < in.length; i++) {
            // The final mask is needed because a negative byte sign-extends: for 0xA5, masking
            // gives -96, >>> 4 on the promoted int gives 0x0FFFFFFA, the byte cast gives -6, and &
            // 0x0F yields 10, "A".
            ch = (byte)(in[i] & 0xF0);
            ch = (byte)(ch >>> 4);
            ch = (byte)(ch & 0x0F);
            if ((ch >= 0) && (ch < 16)) out.append(pseudo[ch]);
            ch = (byte)(in[i] & 0x0F);
            if ((ch >= 0) && (ch < 16)) out.append(pseudo[ch]);
        } //for
        
        return new String(out);
    }
    
    public static String getHighScoreKey(String scoreStr,
        String deviceId, String appStr) {
        
        String s = "";
        
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            
            String inStr =
                deviceId +
                appStr +
                scoreStr;
            
            // MD5 gives 16 bytes, 32 hex digits, so the key is always cut to its first 10.
            // getBytes uses the platform default charset.
            s = byteArrayToHex(md.digest(inStr.getBytes()));
            if (s.length() > 10) {
                s = s.substring(0, 10);
            }
        } catch (NoSuchAlgorithmException nsae) { nsae.printStackTrace(); }
        
        return s;
    }
    
    public static boolean isAndroid3AndAbove() {
        // HONEYCOMB is API level 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
