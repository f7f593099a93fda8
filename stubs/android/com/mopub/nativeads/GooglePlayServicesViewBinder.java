/*
 * Stand-in for the MoPub native-ads SDK (an ad service, not rebuilt here): only the members the
 * app calls. No ad is ever placed.
 */
package com.mopub.nativeads;

public class GooglePlayServicesViewBinder {

    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder mediaLayoutId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public GooglePlayServicesViewBinder build() {
            return new GooglePlayServicesViewBinder();
        }
    }
}
