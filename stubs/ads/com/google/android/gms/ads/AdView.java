package com.google.android.gms.ads;

// Stand-in for the AdMob SDK (not served here, and no ad service is reachable): no ad is ever shown.

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // There is never an ad, so the view takes no room.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Unlike the SDK, no IllegalStateException when size or ad unit ID is unset.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(adUnitId, () -> listener);
    }
}
