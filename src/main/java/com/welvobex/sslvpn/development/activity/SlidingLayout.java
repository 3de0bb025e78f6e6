package com.welvobex.sslvpn.development.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Two panes side by side: the left menu (first child, 70% of the width) and the content (second
 * child, the full width). The content shows at first; a swipe to the right over the view given
 * to setScrollEvent opens the menu, a swipe to the left closes it.
 */
public class SlidingLayout extends LinearLayout implements View.OnTouchListener {

	private static final float MENU_SHARE = 0.7f;
	private boolean leftLayoutVisible = false;
	private float downX;
	private final int touchSlop;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (getChildCount() == 2 && width > 0) {
			getChildAt(0).getLayoutParams().width = (int) (width * MENU_SHARE);
			getChildAt(1).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollTo(leftLayoutVisible ? 0 : menuWidth(), 0);
	}

	private int menuWidth() {
		return getChildCount() == 2 ? getChildAt(0).getWidth() : 0;
	}

	/** The view whose horizontal swipes open and close the menu. */
	public void setScrollEvent(View view) {
		view.setOnTouchListener(this);
	}

	public void scrollToLeftLayout() {
		leftLayoutVisible = true;
		scrollTo(0, 0);
	}

	/** Shows the content. */
	public void scrollToRightLayout() {
		leftLayoutVisible = false;
		scrollTo(menuWidth(), 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getRawX() - downX;
				if (dx > touchSlop * 3) {
					scrollToLeftLayout();
					return true;
				} else if (dx < -touchSlop * 3) {
					scrollToRightLayout();
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}
}
