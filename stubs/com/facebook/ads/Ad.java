/*
 * Stand-in for the Audience Network ad SDK (the served SDK cannot run here and
 * would reach the ad network): the ad type the listeners receive.
 */
package com.facebook.ads;

public interface Ad {
}
