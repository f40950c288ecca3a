/*
 * A single-method callback with no arguments that asks its implementer to update a navigation
 * view.
 */
package com.dordaren.util;

public interface OnDrawNavigationView {
    void updateNavigationView();
}
