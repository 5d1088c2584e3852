package com.google.android.gms.ads;

// Stand-in for the AdMob SDK (not served here, and no ad service is reachable): no ad is ever shown.

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {
    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    // Every request answers "no fill", on the main thread, to the listener set by then.
    static void answerNoFill(String adUnitId, Supplier<AdListener> listener) {
        // Only onAdFailedToLoad(ERROR_CODE_NO_FILL) is ever called here; the SDK can call
        // onAdLoaded.
        new Handler(Looper.getMainLooper()).post(() -> {
            System.out.println("ad stand-in: AdMob " + adUnitId + ": no fill");
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
