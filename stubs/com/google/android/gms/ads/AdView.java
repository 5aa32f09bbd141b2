/*
 * Stand-in for the banner view of Google's mobile ads SDK, which is not served here. A plain
 * view that loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads no ad: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
