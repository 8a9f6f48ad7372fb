/*
 * Lets a user drag and fling the children of a FixedAbsoluteLayout in both directions by moving
 * the view's own scroll position, and reports each phase to a ScrollViewDelegate. Every touch
 * event goes through track, from both onInterceptTouchEvent and onTouchEvent. Those two paths
 * share the last finger position, the velocity tracker and the dragging and decelerating flags.
 * Flings and animated offsets run an OverScroller, which animationStep advances once per frame
 * until it finishes; that last step ends any deceleration. onScrollChanged and the drag phases
 * call the delegate with no null check, so set it before the view can scroll.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * Scrolls its absolutely placed children both ways. The content offset is the view's scroll
 * position; drags and flings stay within the content size.
 */
public class ScrollView extends FixedAbsoluteLayout {
    private ScrollViewDelegate delegate;
    /**
     * Only drags and flings are bounded by it, through maxScrollX and maxScrollY; setContentOffset
     * does not clamp to it.
     */
    private Size contentSize = new Size(0.0f, 0.0f);
    private final OverScroller scroller;
    /**
     * Platform thresholds in pixels for this display: the slop a move must pass to count as a
     * drag, and the range of fling speeds in pixels per second.
     */
    private final int touchSlop, minFlingVelocity, maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastX, lastY;
    /**
     * dragging runs from the move past the slop to the up or cancel. decelerating is set only
     * while a fling runs, so endDecelerating reports once per fling and never for an animated
     * offset.
     */
    private boolean dragging, decelerating;

    /**
     * Reposts itself each frame while the scroller still has motion. The final step calls
     * endDecelerating, which notifies only when the motion was a fling.
     */
    private final Runnable animationStep = new Runnable() {
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            }
            else {
                endDecelerating();
            }
        }
    };

    public ScrollView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setDelegate(ScrollViewDelegate newDelegate) {
        delegate = newDelegate;
    }

    public Point contentOffset() {
        return new Point(getScrollX(), getScrollY());
    }

    public void setContentOffset(Point offset, boolean animated) {
        // Halts any running fling or animation first. decelerating is cleared without telling the
        // delegate, so an interrupted fling gets no didEndDecelerating.
        scroller.forceFinished(true);
        decelerating = false;
        if (animated) {
            // startScroll takes a distance, not a target: going from 120 to an offset of 300.4
            // passes 300 - 120 = 180.
            scroller.startScroll(getScrollX(), getScrollY(), Math.round(offset.x) - getScrollX(), Math.round(offset.y) - getScrollY());
            runScrollAnimation();
        }
        else {
            scrollTo(Math.round(offset.x), Math.round(offset.y));
        }
    }

    private void runScrollAnimation() {
        // Removing the pending step first keeps a single animationStep chain, so starting a new
        // animation does not advance the scroller twice per frame.
        removeCallbacks(animationStep);
        postOnAnimation(animationStep);
    }

    public Size contentSize() {
        return contentSize;
    }

    public void setContentSize(Size newSize) {
        contentSize = newSize;
    }

    private int maxScrollX() {
        // Example: content 1200 wide in a 400-wide view allows x up to 800. Content narrower than
        // the view gives 0, so it cannot scroll that way.
        return Math.max(0, (int) contentSize.width - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, (int) contentSize.height - getHeight());
    }

    /**
     * Runs on every change of scroll position, whether from a drag, a scroller step or
     * setContentOffset.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        delegate.scrollViewDidScroll(this);
    }

    private void endDecelerating() {
        if (decelerating) {
            decelerating = false;
            delegate.scrollViewDidEndDecelerating(this);
        }
    }

    /**
     * A touch stops a fling. Children get taps; a move past the touch slop becomes a drag, which
     * ends in a fling when the finger leaves fast enough.
     */
    private boolean track(MotionEvent event) {
        // Obtained lazily on the first event and then kept.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture drops the old samples and fixes the point the slop is measured
                // from.
                velocityTracker.clear();
                lastX = x;
                lastY = y;
                dragging = false;
                // A touch during a fling stops it where it is and reports the end of deceleration.
                if (decelerating) {
                    scroller.forceFinished(true);
                    endDecelerating();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is a straight-line distance from the down point. lastX and lastY are
                // not updated until dragging starts, so the first drag step moves by the whole
                // distance, slop included.
                if (!dragging && Math.hypot(x - lastX, y - lastY) > touchSlop) {
                    dragging = true;
                    scroller.forceFinished(true);
                    // Keeps ancestors from taking the gesture over once this view is dragging.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    delegate.scrollViewWillBeginDragging(this);
                }
                if (dragging) {
                    // A finger moving left makes lastX - x positive and scrolls right. Example: at
                    // scroll 100, a finger going from 250 to 230 gives 120, clamped to
                    // 0..maxScrollX.
                    int newX = Math.min(Math.max(0, getScrollX() + Math.round(lastX - x)), maxScrollX());
                    int newY = Math.min(Math.max(0, getScrollY() + Math.round(lastY - y)), maxScrollY());
                    lastX = x;
                    lastY = y;
                    scrollTo(newX, newY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    velocityTracker.addMovement(event);
                    // Speeds are in pixels per second, capped at the platform maximum. They are
                    // negated because content moves opposite to the finger.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int vx = -Math.round(velocityTracker.getXVelocity());
                    int vy = -Math.round(velocityTracker.getYVelocity());
                    // A cancel never flings; an up flings only above the minimum speed.
                    boolean fling = event.getActionMasked() == MotionEvent.ACTION_UP && Math.hypot(vx, vy) > minFlingVelocity;
                    delegate.scrollViewDidEndDragging(this, fling);
                    if (fling) {
                        decelerating = true;
                        delegate.scrollViewWillBeginDecelerating(this);
                        // The fling range matches the drag clamp, so a fling stops at the content
                        // edges.
                        scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, maxScrollX(), 0, maxScrollY());
                        runScrollAnimation();
                    }
                    // When called from onInterceptTouchEvent, returning true takes this release
                    // away from the children, so it does not complete a tap on them.
                    return true;
                }
                break;
        }
        // Each event is added once, after its case runs; the release that ends a drag was already
        // added above.
        velocityTracker.addMovement(event);
        // From onInterceptTouchEvent, this steals the gesture from the children only once a drag
        // has begun, so taps still reach them.
        return dragging;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Always claims the event, so the later moves of a gesture that reached this view directly
        // keep arriving.
        track(event);
        return true;
    }
}
