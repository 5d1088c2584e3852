package com.google.android.gms.ads;

// Stand-in for the AdMob SDK (not served here, and no ad service is reachable): no ad is ever shown.

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No IllegalStateException for an unset ad unit ID, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(adUnitId, () -> listener);
    }

    // There is never a loaded ad to show.
    public void show() {
    }
}
