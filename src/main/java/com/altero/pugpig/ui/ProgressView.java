/*
 * Shows a 0-to-1 fraction on a horizontal bar by scaling it to a thousand integer steps.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar taking a fraction from 0 to 1.
 */
public class ProgressView extends ProgressBar {

    public ProgressView(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(1000);
    }

    public void setProgress(float progress) {
        // Truncates toward zero, so 0.4567 becomes 456.
        setProgress((int) (progress * 1000));
    }
}
