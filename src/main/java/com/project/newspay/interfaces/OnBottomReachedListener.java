/*
 * Declares one callback, onBottomReached, that receives an int position.
 */
package com.project.newspay.interfaces;

public interface OnBottomReachedListener {
    void onBottomReached(int position);

}
