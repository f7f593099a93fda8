/*
 * Stand-in for the MoPub ad SDK (an ad service, not rebuilt here): only the members the app calls.
 * It never has an ad to show.
 */
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public static void i(String message) {
        Log.i("MoPub", message);
    }
}
