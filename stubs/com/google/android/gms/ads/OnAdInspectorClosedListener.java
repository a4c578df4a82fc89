// Stand-in for Google Mobile Ads' OnAdInspectorClosedListener (ad service, not rebuilt here).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {

    void onAdInspectorClosed(AdInspectorError error);
}
