package com.google.android.gms.ads;

// Stand-in for the AdMob SDK (not served here, and no ad service is reachable): no ad is ever shown.

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
