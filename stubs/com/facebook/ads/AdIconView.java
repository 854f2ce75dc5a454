/*
 * Stand-in for the Audience Network ad SDK (the served SDK cannot run here and
 * would reach the ad network): a plain image view.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
