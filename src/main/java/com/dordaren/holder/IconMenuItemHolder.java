/*
 * Plain holder whose two public fields carry one menu row's icon and label views.
 */
package com.dordaren.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class IconMenuItemHolder {
    public ImageView icon;
    public TextView label;
    public IconMenuItemHolder() {

    }
}
