/*
 * Places views by absolute frames. A frame's origin becomes the left and top margins of the view's
 * layout params, and its size their width and height. addSubview adds a child that way and can let
 * it stretch with its parent; setViewFrame moves an existing view and lays it out at once. The
 * rest read the screen density and turn a plain colour background into a rounded one.
 */
package com.altero.pugpig.ui;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Frame-based placing of views. A frame is kept in the view's MarginLayoutParams (left and top
 * margins, width and height), which FixedAbsoluteLayout and its subclasses lay out.
 */
public class ViewUtils {

    /**
     * Mask bits 2 and 16 (flexible width and height) make the child follow its parent's width and
     * height; otherwise the frame's size is kept.
     */
    public static void addSubview(ViewGroup parent, View child, Rect frame, int mask) {
        // Frame floats are truncated, so a width of 99.9 becomes 99. A mask of 18 sets both bits
        // and fills the parent in both directions.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                (mask & 2) != 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) frame.size.width,
                (mask & 16) != 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) frame.size.height);
        params.leftMargin = (int) frame.origin.x;
        params.topMargin = (int) frame.origin.y;
        parent.addView(child, params);
    }

    /**
     * Stores the frame in the view's layout params (reusing its parent's kind when it has margins)
     * and lays the view out at once, so its getWidth()/getLeft() are current on return.
     */
    public static void setViewFrame(View view, Rect frame) {
        ViewGroup.LayoutParams current = view.getLayoutParams();
        // Layout params without margins are replaced by plain margin params, which drops their
        // other fields.
        ViewGroup.MarginLayoutParams params = current instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) current : new ViewGroup.MarginLayoutParams(0, 0);
        int x = (int) frame.origin.x;
        int y = (int) frame.origin.y;
        // Negative sizes would read as MATCH_PARENT or WRAP_CONTENT.
        params.width = Math.max(0, (int) frame.size.width);
        params.height = Math.max(0, (int) frame.size.height);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
        // Uses the clamped size, so a frame with negative width gets a zero-width layout at its
        // origin.
        view.layout(x, y, x + params.width, y + params.height);
    }

    public static float screenDensity() {
        // System resources give the default display density, for example 2.0 on a screen with two
        // pixels per density-independent pixel.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /** The colour of a plain colour background, else 65793 (no colour). */
    public static int getBackgroundColor(View view) {
        Drawable background = view.getBackground();
        // Gradient, image and missing backgrounds all give 65793.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 65793;
    }

    /** Replaces the view's colour background by the same colour with rounded corners. */
    public static void setCornerRadius(View view, float radius) {
        GradientDrawable background = new GradientDrawable();
        // The colour is read before the background is replaced, so a view without a colour
        // background is filled with 65793.
        background.setColor(getBackgroundColor(view));
        background.setCornerRadius(radius);
        view.setBackground(background);
        // Clipping to the outline rounds the view's content and children as well as its fill.
        view.setClipToOutline(true);
    }
}
