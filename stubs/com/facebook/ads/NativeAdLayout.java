// Stand-in for Facebook Audience Network's NativeAdLayout (ad service, not rebuilt here): the
// native ad's container, a plain FrameLayout (a layout XML inflates it).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
