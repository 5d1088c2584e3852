package com.facebook.ads;

// Stand-in for the Facebook Audience Network SDK (not served here, and no ad service is reachable):
// no ad is ever shown.

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private AdListener listener;

    /**
     * The adSize argument is ignored here; the SDK uses it for the banner's height.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // There is never an ad, so the view takes no room.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void loadAd() {
        AdError.answerNoFill(this, placementId, () -> listener);
    }
}
