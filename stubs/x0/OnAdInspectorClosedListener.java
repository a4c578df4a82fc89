// Stand-in for Google Mobile Ads' OnAdInspectorClosedListener (ad service, not rebuilt here).
package x0;

public interface OnAdInspectorClosedListener {

    // onAdInspectorClosed
    void a(AdInspectorError error);
}
