/*
 * Stand-in for the MoPub native-ads SDK (an ad service, not rebuilt here): only the members the
 * app calls. No ad is ever placed.
 */
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
    }

    public static class FacebookViewBinder {

        public static class Builder {
            public Builder(int layoutId) {
            }

            public Builder titleId(int id) {
                return this;
            }

            public Builder textId(int id) {
                return this;
            }

            public Builder mediaViewId(int id) {
                return this;
            }

            public Builder adIconViewId(int id) {
                return this;
            }

            public Builder adChoicesRelativeLayoutId(int id) {
                return this;
            }

            public Builder advertiserNameId(int id) {
                return this;
            }

            public Builder callToActionId(int id) {
                return this;
            }

            public FacebookViewBinder build() {
                return new FacebookViewBinder();
            }
        }
    }
}
