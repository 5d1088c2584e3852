package com.facebook.ads;

// Stand-in for the Facebook Audience Network SDK (not served here, and no ad service is reachable):
// no ad is ever shown.

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    /**
     * The context argument is ignored in this stub.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.answerNoFill(this, placementId, () -> listener);
    }

    // There is never a loaded ad to show.
    public boolean show() {
        return false;
    }
}
