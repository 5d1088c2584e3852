package com.facebook.ads;

// Stand-in for the Facebook Audience Network SDK (not served here, and no ad service is reachable):
// no ad is ever shown.

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
