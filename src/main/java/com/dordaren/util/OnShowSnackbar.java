/*
 * A single-method callback that passes snackbar text and an int duration to its implementer.
 */
package com.dordaren.util;

public interface OnShowSnackbar {
    void showSnackBar(String text, int duration);
}
