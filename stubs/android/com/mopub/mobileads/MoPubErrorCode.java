/*
 * Stand-in for the MoPub ad SDK (an ad service, not rebuilt here): only the members the app calls.
 * It never has an ad to show.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
