/*
 * Stand-in for the MoPub native-ads SDK (an ad service, not rebuilt here): only the members the
 * app calls. No ad is ever placed.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
