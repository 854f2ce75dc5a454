/*
 * Prints to standard output when a RecyclerView stops scrolling and on any scroll step with no
 * horizontal movement; dragging and settling do nothing.
 */
package com.project.newspay.utils;

import android.support.v7.widget.RecyclerView;

public class CustomScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:

                System.out.println("The RecyclerView is not scrolling");
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }
    }
    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {

        // In a list that only scrolls vertically, this prints on every scroll callback.
        if (dx == 0) {
            System.out.println("No Horizontal Scrolled");
        }
    }
}
