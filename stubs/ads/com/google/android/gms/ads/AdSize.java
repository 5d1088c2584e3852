package com.google.android.gms.ads;

// Stand-in for the AdMob SDK (not served here, and no ad service is reachable): no ad is ever shown.

public final class AdSize {
    /**
     * Only SMART_BANNER here; the SDK's AdSize has more sizes.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
