/*
 * Picks one of the bundled HTML asset pages at random and loads it into a WebView as an in-house
 * ad. It also reports whether the default locale's language is English.
 */
package com.ixvaro.bowling;

import android.webkit.WebView;

import java.util.Locale;

public class AdUtil {
    private static final String[] inHouseAds = {
        "file:///android_asset/bellslot.html", //0
        "file:///android_asset/touchbowling.html", //1
        "file:///android_asset/picpuzzle.html",
        "file:///android_asset/bonus-slot.html",
        "file:///android_asset/poker-slot.html",
        "file:///android_asset/roulette.html",
        "file:///android_asset/fruitslot.html",
        "file:///android_asset/vidpoker.html",
        "file:///android_asset/whist.html",
        "file:///android_asset/blackjack.html",
        "file:///android_asset/bridge.html",
    };
    
    public static void loadInHouseAd(WebView webView, int lastAdIndex) {
        if (webView != null) {
            // Takes a random number in 0..99 from Model and folds it into a valid array index. If
            // that index equals the caller's previous one, the whist page is loaded instead.
            int adIndex = Model.getRandomNumber(100) % inHouseAds.length;
            if (adIndex == lastAdIndex) {
                //load whist as a last resort
                webView.loadUrl("file:///android_asset/whist.html");
            } else {
                webView.loadUrl(inHouseAds[adIndex]);
            }
        }
    }
    
    public static boolean isEnglishLocale() {
        return Locale.getDefault().getLanguage().equals("en");
    }
}
