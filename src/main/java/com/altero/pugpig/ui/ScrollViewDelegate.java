/*
 * Calls a ScrollView makes in gesture order: will begin dragging, did scroll on each change, did
 * end dragging, then will begin and did end decelerating when the drag flings.
 */
package com.altero.pugpig.ui;

/**
 * Told by a ScrollView of each drag, move and deceleration.
 */
public interface ScrollViewDelegate {
    void scrollViewWillBeginDragging(ScrollView scrollView);

    void scrollViewDidScroll(ScrollView scrollView);

    void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate);

    void scrollViewWillBeginDecelerating(ScrollView scrollView);

    void scrollViewDidEndDecelerating(ScrollView scrollView);
}
