/*
 * Stand-in for the Audience Network ad SDK (the served SDK cannot run here and
 * would reach the ad network): a plain, empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
