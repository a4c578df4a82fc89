// Stand-in for Google Mobile Ads' AdManagerAdRequest (ad service, not rebuilt here): an empty ad
// request; no device is a test device.
package com.google.android.gms.ads.admanager;

import android.content.Context;

public class AdManagerAdRequest {

    private AdManagerAdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
