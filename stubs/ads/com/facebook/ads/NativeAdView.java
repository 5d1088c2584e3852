package com.facebook.ads;

// Stand-in for the Facebook Audience Network SDK (not served here, and no ad service is reachable):
// no ad is ever shown.

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_300
    }

    // There is never an ad to render: an empty view.
    public static View render(Context context, NativeAd nativeAd, Type type) {
        // nativeAd and type are ignored here.
        return new View(context);
    }
}
