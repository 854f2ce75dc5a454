/*
 * Callback carrying a row position for a tap or a long press.
 */
package com.project.newspay.interfaces;

public interface ClickListener {
    void onPositionClicked(int position);
    void onLongClicked(int position);
}
