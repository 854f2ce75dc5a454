/*
 * Stand-in for the Audience Network ad SDK (the served SDK cannot run here and
 * would reach the ad network): an ad error with its message.
 */
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
