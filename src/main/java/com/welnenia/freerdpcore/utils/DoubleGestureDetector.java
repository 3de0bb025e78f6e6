/*
 * State is kept between calls, so onTouchEvent must see every event of a touch stream in order:
 * ACTION_DOWN resets the gesture, the second finger's down stores a copy of that event, moves past
 * the slop turn into scrolls, and the final up decides between tap callbacks and always reports
 * the touch ending. An optional scale detector, set separately, suppresses all handling while it
 * is active.
 */
package com.welnenia.freerdpcore.utils;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Two- and three-finger gestures: a two-finger touch (down, scroll, up, single tap) and a
 * three-finger tap. While a pinch is in progress (the scale detector), no two-finger events are
 * reported.
 */
public class DoubleGestureDetector {

	public interface OnDoubleGestureListener {
		boolean onDoubleTouchDown(MotionEvent event);

		boolean onDoubleTouchUp(MotionEvent event);

		boolean onDoubleTouchScroll(MotionEvent e1, MotionEvent e2);

		boolean onDoubleTouchSingleTap(MotionEvent event);

		boolean onThreeTouchSingleTap(MotionEvent event);
	}

	/**
	 * A multi-finger touch counts as a tap only if its last finger lifts within twice the platform
	 * tap timeout after the second finger came down.
	 */
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout() * 2;
	private final OnDoubleGestureListener listener;
	/**
	 * Kept squared so distances compare without a square root; a slop of 8 gives 64, and a move of
	 * 6 and 6 pixels (72) exceeds it.
	 */
	private final int touchSlopSquare;
	private ScaleGestureDetector scaleGestureDetector;
	private MotionEvent downEvent;
	private int maxPointers;
	private boolean moved;

	public DoubleGestureDetector(Context context, Handler handler, OnDoubleGestureListener listener) {
		this.listener = listener;
		int slop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.touchSlopSquare = slop * slop;
	}

	public void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
		this.scaleGestureDetector = scaleGestureDetector;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// During a pinch the event is ignored entirely, so none of the gesture state below is
		// updated.
		if (scaleGestureDetector != null && scaleGestureDetector.isInProgress()) {
			return false;
		}
		boolean handled = false;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A first finger starts a new gesture: the pointer peak and the moved flag are
				// reset.
				maxPointers = 1;
				moved = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Records the highest finger count of the gesture; a third finger raises it to 3.
				maxPointers = Math.max(maxPointers, ev.getPointerCount());
				// Only the second finger starts the two-finger gesture; a third finger's down
				// keeps the earlier stored event, so tap timing and scroll origin stay unchanged.
				if (ev.getPointerCount() == 2) {
					if (downEvent != null) {
						downEvent.recycle();
					}
					// A copy is stored because the platform reuses the event object passed in; the
					// previous copy is recycled first.
					downEvent = MotionEvent.obtain(ev);
					handled = listener.onDoubleTouchDown(ev);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getPointerCount() == 2 && downEvent != null) {
					float dx = ev.getX() - downEvent.getX();
					float dy = ev.getY() - downEvent.getY();
					// Once the slop is passed, every later move scrolls, even back inside the
					// slop.
					if (moved || dx * dx + dy * dy > touchSlopSquare) {
						moved = true;
						handled = listener.onDoubleTouchScroll(downEvent, ev);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (downEvent != null) {
					// Example: with a 100 ms tap timeout the limit is 200 ms, so an up 150 ms
					// after the second finger's down without scrolling is a tap.
					boolean tap = !moved && ev.getEventTime() - downEvent.getEventTime() < TAP_TIMEOUT;
					// Three fingers are tested first; a gesture that reached four or more fingers
					// reports no tap.
					if (tap && maxPointers == 3) {
						handled = listener.onThreeTouchSingleTap(ev);
					} else if (tap && maxPointers == 2) {
						handled = listener.onDoubleTouchSingleTap(ev);
					}
					// The touch-up is reported after any tap, whether or not a tap was recognised.
					handled |= listener.onDoubleTouchUp(ev);
					downEvent.recycle();
					// Clearing the copy means a later single-finger touch produces no up or scroll
					// events.
					downEvent = null;
				}
				break;
			default:
				break;
		}
		return handled;
	}
}
