/*
 * Callback for keyboard visibility changes; it receives true when the keyboard is shown.
 */
package ru.telvidor.oasispokerbonuscalculator;

public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
