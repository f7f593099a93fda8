/*
 * Stand-in for the MoPub ad SDK (an ad service, not rebuilt here): only the members the app calls.
 * It never has an ad to show.
 */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * There is never an ad to load, so the listener hears of a failure.
     */
    public void load() {
        if (listener != null) {
            listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        }
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
