/*
 * A ViewGroup that puts each child at a fixed position and size taken from its layout params, with
 * no flow or gravity.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places each child at the frame ViewUtils.setViewFrame gave it (margins and size of its
 * MarginLayoutParams); a child without one sits at 0, 0 with no size.
 */
public class FixedAbsoluteLayout extends ViewGroup {

    public FixedAbsoluteLayout(Context context) {
        super(context);
    }

    /**
     * Each child is measured at exactly its params width and height, and the layout takes the full
     * size its parent offers, whatever the measure mode.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            // The left and top margins give the position; e.g. margins 10, 20 with a size of 100
            // by 50 give bounds 10, 20 to 110, 70.
            child.layout(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
        }
    }

    protected LayoutParams generateDefaultLayoutParams() {
        // MarginLayoutParams by default, so the cast in onLayout holds for children added without
        // params.
        return new MarginLayoutParams(0, 0);
    }
}
