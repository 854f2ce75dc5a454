/*
 * Stand-in for the Audience Network ad SDK (the served SDK cannot run here and
 * would reach the ad network): test-device settings, which it ignores.
 */
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
