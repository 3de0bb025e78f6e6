/*
 * Layout that infers whether the soft keyboard is showing from its measure passes and tells the
 * registered OnSoftKeyboardListener. Detection runs only while a listener is set. mShown keeps
 * onHidden from firing before onShown has been reported.
 */
package com.welvobex.secmobi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Reports the soft keyboard being shown or hidden from height changes in onMeasure.
 */
public class CustomLayout extends RelativeLayout {

    private OnSoftKeyboardListener onSoftKeyboardListener;
    private boolean mShown = false;

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The check runs before super.onMeasure, so getMeasuredHeight still holds the previous
        // pass. Example: last height 1800 and new spec 1000 gives onShown; a later pass whose spec
        // equals the last height while mShown is set gives onHidden.
        if (onSoftKeyboardListener != null) {
            int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int height = getMeasuredHeight();
            if (height > measuredHeight) {
                onSoftKeyboardListener.onShown();
                mShown = true;
            } else if (height == measuredHeight && mShown) {
                onSoftKeyboardListener.onHidden();
                mShown = false;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener onSoftKeyboardListener) {
        this.onSoftKeyboardListener = onSoftKeyboardListener;
    }
}
