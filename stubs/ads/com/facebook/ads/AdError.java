/*
 * Loads here always end in onError with NO_FILL, never onAdLoaded.
 */
package com.facebook.ads;

// Stand-in for the Facebook Audience Network SDK (not served here, and no ad service is reachable):
// no ad is ever shown.

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdError {
    static final AdError NO_FILL = new AdError();

    // Every load answers "no fill", on the main thread, to the listener set by then.
    static void answerNoFill(Ad ad, String placementId, Supplier<? extends AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            System.out.println("ad stand-in: Facebook " + placementId + ": no fill");
            if (listener.get() != null) {
                listener.get().onError(ad, NO_FILL);
            }
        });
    }
}
