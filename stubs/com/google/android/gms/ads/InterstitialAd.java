package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial (ad services are not rebuilt here): it fetches and
 * shows no ad, and counts the times it was asked to show one.
 */
public class InterstitialAd {
    private int shownCount;

    public InterstitialAd(Context context) {
    }

    public void show() {
        // This only counts the call, whereas the real interstitial displays an ad that has been
        // loaded.
        shownCount++;
    }

    public int getShownCount() {
        return shownCount;
    }
}
