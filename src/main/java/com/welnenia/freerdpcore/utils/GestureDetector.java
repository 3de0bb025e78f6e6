/*
 * Feeds touch events to the platform gesture detector and passes its down, long-press, scroll,
 * single-tap-up and double-tap callbacks on to the caller's listener. A flag set on long press and
 * cleared on down lets onTouchEvent report the lift that ends a long press, then onUp for every
 * final lift.
 */
package com.welnenia.freerdpcore.utils;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * The platform's gesture detector with two more events the pointer needs: onUp when a finger
 * lifts, and onLongPressUp when it lifts after a long press.
 */
public class GestureDetector {

	/**
	 * Subclass this instead of the platform listener; both extra callbacks default to doing
	 * nothing, with onUp returning false.
	 */
	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
		public boolean onUp(MotionEvent e) {
			return false;
		}

		public void onLongPressUp(MotionEvent e) {
		}
	}

	private final SimpleOnGestureListener listener;
	private final android.view.GestureDetector detector;
	/**
	 * True between the platform's long-press callback and the next down or the lift that reports
	 * it.
	 */
	private boolean inLongPress = false;

	public GestureDetector(Context context, SimpleOnGestureListener listener, Handler handler, boolean ignoreMultitouch) {
		this.listener = listener;
		// Only five callbacks are forwarded; fling, show-press and single-tap-confirmed fall to
		// the inner defaults and never reach the caller's listener.
		this.detector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				inLongPress = false;
				return GestureDetector.this.listener.onDown(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				inLongPress = true;
				GestureDetector.this.listener.onLongPress(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return GestureDetector.this.listener.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return GestureDetector.this.listener.onSingleTapUp(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return GestureDetector.this.listener.onDoubleTap(e);
			}
		}, handler);
		// Long press must stay enabled, or inLongPress never becomes true and onLongPressUp never
		// fires.
		detector.setIsLongpressEnabled(true);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// The platform detector runs first, so its callbacks for this event have already updated
		// inLongPress.
		boolean handled = detector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (inLongPress) {
				inLongPress = false;
				// Reported once per long press because the flag is cleared just before; it always
				// marks the event handled.
				listener.onLongPressUp(ev);
				handled = true;
			}
			// Called on every final lift, after any long-press report, and its result is added to
			// handled.
			handled |= listener.onUp(ev);
		}
		return handled;
	}
}
