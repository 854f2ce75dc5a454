/*
 * Stand-in for the Audience Network ad SDK (the served SDK cannot run here and
 * would reach the ad network): a banner that the app only destroys.
 */
package com.facebook.ads;

public class AdView {
    public void destroy() {
    }
}
