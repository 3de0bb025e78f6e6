/* Replacement for the library com.daimajia.swipe (AndroidSwipeLayout 1.x, served by no registry
 * here): a row whose first child (the bottom view, e.g. a delete strip) is pulled out from the
 * right by a horizontal swipe to the left over the second child (the surface); a swipe to the
 * right, or close(), puts it back. */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean open;
    private float downX;
    private float downY;
    private final int slop;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            LayoutParams lp = (LayoutParams) getBottomView().getLayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.gravity = android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL;
            getBottomView().setVisibility(View.INVISIBLE);
        }
    }

    View getBottomView() { return getChildAt(0); }
    View getSurfaceView() { return getChildAt(getChildCount() - 1); }

    public void setShowMode(ShowMode mode) { showMode = mode; }
    public void setSwipeEnabled(boolean enabled) { swipeEnabled = enabled; }
    public boolean isOpen() { return open; }

    /**
     * Jumps open with no animation, unlike the library's open(), which slides the surface aside,
     * in LayDown mode too, where this stub leaves the surface in place.
     */
    public void open() {
        if (getChildCount() < 2) return;
        open = true;
        getBottomView().setVisibility(View.VISIBLE);
        if (showMode == ShowMode.PullOut) getSurfaceView().setTranslationX(-getBottomView().getWidth());
    }

    public void close() {
        if (getChildCount() < 2) return;
        open = false;
        getSurfaceView().setTranslationX(0);
        getBottomView().setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            return Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return super.onTouchEvent(ev);
        int a = ev.getActionMasked();
        if (a == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return true;
        }
        if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_MOVE) {
            // Flips the row open or shut past the slop rather than dragging it with the finger as
            // the library does.
            float dx = ev.getX() - downX;
            if (dx < -slop) open();
            else if (dx > slop) close();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
