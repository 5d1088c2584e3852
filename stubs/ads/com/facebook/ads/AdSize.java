package com.facebook.ads;

// Stand-in for the Facebook Audience Network SDK (not served here, and no ad service is reachable):
// no ad is ever shown.

public enum AdSize {
    /**
     * Only this size exists here; the SDK's AdSize, a class, has more.
     */
    BANNER_HEIGHT_50
}
