// Stand-in for Google's ad SDK (not served here): every load succeeds later on the main thread,
// and show() logs the interstitial.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private static final String LOG_TAG = "InterstitialAd";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Only logs, under the tag the tests count, where the SDK's show() displays a full-screen ad.
     */
    public void show() {
        if (loaded) {
            Log.i(LOG_TAG, "interstitial shown");
            loaded = false;
        }
    }
}
