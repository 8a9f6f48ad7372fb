/*
 * An indeterminate progress bar whose tint is chosen to stand out against a given background
 * colour.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ProgressBar;

/**
 * A spinning activity indicator.
 */
public class ActivityIndicatorView extends ProgressBar {

    public ActivityIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /** White on a dark background; dark grey on a light one or on none (alpha 0). */
    public void setStyleForColor(int background) {
        // E.g. opaque black has luminance 0 and gets white; opaque white has luminance 1 and gets
        // dark grey.
        boolean dark = Color.alpha(background) != 0 && Color.luminance(background) < 0.5f;
        setIndeterminateTintList(ColorStateList.valueOf(dark ? Color.WHITE : Color.DKGRAY));
    }
}
