package com.facebook.ads;

// Stand-in for the Facebook Audience Network SDK (not served here, and no ad service is reachable):
// no ad is ever shown.

import android.content.Context;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;

    /**
     * The context argument is ignored in this stub.
     */
    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.answerNoFill(this, placementId, () -> listener);
    }
}
