/*
 * A single-method callback that passes an int fragment order to its implementer.
 */
package com.dordaren.util;

public interface OnChangeFragment {
    void onChangeFragment(int fragmentOrder);
}
