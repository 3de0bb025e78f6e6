/*
 * Draws an on-screen mouse pointer image that the user drags over a remote session, and turns
 * touches into pointer events for a TouchPointerListener. The pointer's place is held only in
 * translationMatrix, which is also the view's image matrix; movement post-translates it and
 * ensureVisibility clamps it to the laid-out size. Touches reach the view's two detectors only in
 * pad mode, while a press is in progress, or when they land on the pointer's hit rectangle.
 * One-finger gestures move, click, drag and right-click at the pointer's top-left plus the hotspot
 * offsets mPointXFix and mPointYFix; two-finger gestures scroll, and multi-finger taps ask the
 * listener to switch mode or handle a three-finger tap.
 */
package com.welnenia.freerdpcore.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.welnenia.freerdpcore.utils.DoubleGestureDetector;
import com.welnenia.freerdpcore.utils.GestureDetector;
import com.welvobex.sslvpn.R;
import com.secure.PLog;

public class MyTouchPointerView extends ImageView
{
	/**
	 * Receives the pointer's actions; click and move coordinates are the pointer's top-left on
	 * this view plus the hotspot offsets, and pressed tells button down from button up.
	 */
	public interface TouchPointerListener
	{
		public void	onTouchPointerModeSwitch();
		public void onTouchPointerMove(int x, int y);
		public void	onTouchPointerLeftClick(int x, int y, boolean pressed);
		public void	onTouchPointerRightClick(int x, int y, boolean pressed);
		public void onTouchPointerScroll(boolean down);
		public void onTouchThreePoint();
	}
	
	/**
	 * Index of the cursor's hit rectangle in pointerAreaRects, the array's only slot.
	 */
	private static final int POINTER_ACTION_CURSOR = 0;
	/**
	 * Vertical two-finger travel in pixels, measured from the last emitted step, needed before one
	 * scroll step is sent.
	 */
	private static final float TOUCH_SCROLL_DELTA = 10;
	 	
	private GestureDetector gestureDetector;
	
	private DoubleGestureDetector doubleGestureDetector;

	private RectF[] pointerAreaRects = new RectF[1];
	private RectF pointerRect;
	private boolean pointerMoving = false;
	private boolean pointerScrolling = false;
	/**
	 * Holds the pointer's position as a pure translation; mapping the origin through it gives the
	 * pointer's top-left.
	 */
	private Matrix translationMatrix;
	private TouchPointerListener listener = null;
	
	/**
	 * Size of this view from the last changed layout, used as the far bounds when clamping; both
	 * are 0 until then.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	
	
	// If is in touch pad mode
	private boolean mIsTouchPadMode = false;
	
	// Fixed point X
	private int mPointXFix = 0;
	
	//Fixed point Y
	private int mPointYFix = 0;

	public MyTouchPointerView(Context context)
	{
		super(context);
		initTouchPointer(context);
	}
	
	public MyTouchPointerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initTouchPointer(context);
	}

	public MyTouchPointerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initTouchPointer(context);
	}
	
	private void initTouchPointer(Context context)
	{
		this.gestureDetector = new GestureDetector(context, new TouchPointerGestureListener(), null, true);
		this.doubleGestureDetector = new DoubleGestureDetector(context, null, new SessionDoubleGestureListener());
		
		translationMatrix = new Matrix();
		
		// set image view to matrix scale type
		this.setScaleType(ScaleType.MATRIX);
		this.setImageMatrix(translationMatrix);
		
		
		// The hit rectangle takes the size of the drawable present at construction and is not
		// resized when the image changes later; with no drawable yet it is empty.
		this.pointerRect = getDrawable() == null ? new RectF()
				: new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		this.pointerAreaRects[POINTER_ACTION_CURSOR] = pointerRect;
		
		// Hotspot offsets start at a fifth of the hit rectangle's size; setImageBitmap later
		// replaces them with a third of the bitmap's size.
		mPointXFix = (int)pointerAreaRects[POINTER_ACTION_CURSOR].width()/5;
		mPointYFix = (int)pointerRect.height()/5;
		// Starts outside pad mode, so the pointer is transparent and the view invisible.
		setPadMode(false);
	}
	
	public void setTouchPointerListener(TouchPointerListener listener)
	{
		this.listener = listener;	
	}
	
	/*
	 * passes the scale gesture detector on to the double gesture detector
	 */
	public void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector)
	{
		doubleGestureDetector.setScaleGestureDetector(scaleGestureDetector);
	}
	
	/**
	 * Reports the current drawable's natural size, which can differ from the hit rectangle fixed
	 * at construction.
	 */
	public int getPointerWidth()
	{
		return this.getDrawable().getIntrinsicWidth();
	}
	
	public int getPointerHeight()
	{
		return this.getDrawable().getIntrinsicHeight();
	}
	
	/**
	 * Maps the origin through the matrix, so the result is the current translation, which is the
	 * pointer's top-left.
	 */
	public float[] getPointerPosition()
	{
		float[] values = new float[2];
		this.translationMatrix.mapPoints(values);
		return values;
	}

	/**
	 * Replaces the whole translation and, unlike movePointer, does not clamp it to the view.
	 */
	public void setPointerPosition(float x, float y)
	{
		this.translationMatrix.setTranslate(x, y);
		this.setImageMatrix(translationMatrix);
	}

	/**
	 * Adds the offset to the current translation and then clamps the result to the stored view
	 * size.
	 */
	private void movePointer(float dx, float dy)
	{
		this.translationMatrix.postTranslate(dx, dy);
		this.setImageMatrix(translationMatrix);
		
		ensureVisibility(this.mScreenWidth, this.mScreenHeight);
	}
	
	/**
	 * Clamps the pointer's top-left so x lies in [-mPointXFix, width] and y in [-mPointYFix,
	 * height], letting the hotspot reach the edge; with width 800 and mPointXFix 10, an x of 820
	 * becomes 800 and -30 becomes -10. The matrix is then reset to that translation.
	 */
	private void ensureVisibility(int width, int height)
	{
		float[] values = new float[2];
		this.translationMatrix.mapPoints(values);
		
		if (values[0] > width)
			values[0] = width;
		if (values[0] < -mPointXFix)
			values[0] = -mPointXFix;
		if (values[1] > height)
			values[1] = height;
		if (values[1] < -mPointYFix)
			values[1] = -mPointYFix;
		
		this.translationMatrix.setTranslate(values[0], values[1]);
		this.setImageMatrix(translationMatrix);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		// The hotspot sits a third of the way into the bitmap; a 48x48 bitmap gives offsets of 16
		// and 16.
		mPointYFix = bm.getHeight()/3;
		mPointXFix = bm.getWidth()/3;
	}

	private RectF getCurrentPointerArea(int action)
	{
		// Copies the stored rectangle before mapping so the original stays in the image's own
		// coordinates.
		RectF rect = new RectF(this.pointerAreaRects[action]);
		this.translationMatrix.mapRect(rect);
		return rect;
	}
	
	private boolean pointerAreaTouched(MotionEvent event, int action)
	{
		RectF rect = new RectF(this.pointerAreaRects[action]);
		this.translationMatrix.mapRect(rect);
		
		if (rect.contains(event.getX(), event.getY()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private boolean pointerTouched(MotionEvent event)
	{
		// pointerRect is the same object as the cursor's slot, so this matches pointerAreaTouched
		// for that slot.
		RectF rect = new RectF(this.pointerRect);
		this.translationMatrix.mapRect(rect);
		
		if (rect.contains(event.getX(), event.getY()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Declining the event here lets Android dispatch touches that miss the pointer elsewhere
		// when not in pad mode and no press is in progress.
		if ((mIsTouchPadMode || pointerMoving || pointerScrolling || pointerTouched(event)) == false)
			return false;

		boolean result = this.gestureDetector.onTouchEvent(event);
		// Both detectors see every accepted event, and the compound assignment runs the second one
		// even when the first consumed it.
		result |= this.doubleGestureDetector.onTouchEvent(event);
		return result;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Only a changed layout updates the stored size and re-clamps the pointer into it.
		if (changed)
		{
			this.mScreenWidth = right - left;
			this.mScreenHeight = bottom - top;
			ensureVisibility(mScreenWidth, mScreenHeight);
		}
	}
	
	// mouse global listener
	private class TouchPointerGestureListener extends GestureDetector.SimpleOnGestureListener
	{	
		/**
		 * Copy of the event the drag is measured from; onDown sets it and onScroll relies on it
		 * being set.
		 */
		private MotionEvent prevEvent = null;
		/**
		 * Pointer rectangle at the moment of the long press, compared on release to tell a
		 * stationary hold from a drag.
		 */
		private RectF prevRectF = null;

		@Override
		public boolean onDown(MotionEvent event)
		{
			// A copy is kept because the passed event may be reused after this call; onUp recycles
			// it.
			this.prevEvent = MotionEvent.obtain(event);
			// Every press marks a move, so following scroll callbacks drag the pointer.
			MyTouchPointerView.this.pointerMoving = true;
			return true;
		}
		
		@Override		
		public boolean onUp(MotionEvent event)
		{
			if (this.prevEvent != null)
			{
				prevEvent.recycle();
				this.prevEvent = null;
			}
			MyTouchPointerView.this.pointerMoving = false;
			MyTouchPointerView.this.pointerScrolling = false;			
			return true;
		}
		
		@Override
		public void onLongPress (MotionEvent e)
		{
			MyTouchPointerView.this.pointerMoving = true;		
			RectF pointerRect = getCurrentPointerArea(POINTER_ACTION_CURSOR);
			// A long press holds the left button down at the hotspot, starting a drag that
			// onScroll continues.
			listener.onTouchPointerLeftClick((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix, true);
			this.prevRectF = pointerRect;
		}
		
		@Override
		public void onLongPressUp (MotionEvent e)
		{	
			RectF pointerRect = getCurrentPointerArea(POINTER_ACTION_CURSOR);
			// If the pointer has not moved since the long press, the held left button is released
			// and a full right click follows; otherwise the left button is released to end the
			// drag.
			if (pointerRect.equals(this.prevRectF))
			{
				listener.onTouchPointerLeftClick((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix, false);
				listener.onTouchPointerRightClick((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix, true);
				listener.onTouchPointerRightClick((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix, false);
			}
			else
			{
				if(MyTouchPointerView.this.pointerMoving)
				{
					MyTouchPointerView.this.pointerMoving = false;
					listener.onTouchPointerLeftClick((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix, false);
				}
			}
		}

		
		@Override		
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (MyTouchPointerView.this.pointerMoving)
			{
				// Moves by the finger's travel since the stored event, truncated to whole pixels,
				// so x going from 100.0 to 103.7 moves 3; the stored event is then replaced so the
				// next step is measured from here.
				movePointer((int) (e2.getX() - prevEvent.getX()), (int) (e2.getY() - prevEvent.getY()));
				prevEvent.recycle();
				prevEvent = MotionEvent.obtain(e2);
				RectF pointerRect = getCurrentPointerArea(POINTER_ACTION_CURSOR);
				// Reports the clamped pointer position rather than the raw finger position.
				listener.onTouchPointerMove((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix);
				return true;
			}
			return false;
		}	
		
			
		@Override
		public boolean onSingleTapUp(MotionEvent event)
		{
			// Outside pad mode the tap must land on the pointer; it sends a left press and release
			// at the hotspot.
			if (mIsTouchPadMode || pointerAreaTouched(event, POINTER_ACTION_CURSOR))
			{
				RectF pointerRect = getCurrentPointerArea(POINTER_ACTION_CURSOR);
				PLog.d("TouchPointerLog TouchPointer LeftClick:" + (int)pointerRect.left + "x"+ (int)pointerRect.top);
				listener.onTouchPointerLeftClick((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix, true);
				listener.onTouchPointerLeftClick((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix, false);
			}
			return true;
		}
		
		@Override		
		public boolean onDoubleTap(MotionEvent event)
		{
			// Sends the same left press-release pair as a single tap, under the same condition.
			if (mIsTouchPadMode || pointerAreaTouched(event, POINTER_ACTION_CURSOR))
			{
				RectF pointerRect = getCurrentPointerArea(POINTER_ACTION_CURSOR);
				listener.onTouchPointerLeftClick((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix, true);
				listener.onTouchPointerLeftClick((int)pointerRect.left + mPointXFix, (int)pointerRect.top + mPointYFix, false);
			}
			return true;
		}	
		
	}
	
	
	// double gesture listener
	private class SessionDoubleGestureListener  implements DoubleGestureDetector.OnDoubleGestureListener
	{
		private MotionEvent prevEvent = null;

		@Override
		public boolean onDoubleTouchDown(MotionEvent event)
		{
			this.prevEvent = MotionEvent.obtain(event);
			return true;
		}
		@Override
		public boolean onDoubleTouchUp(MotionEvent event)
		{
			if (prevEvent != null)
			{
				prevEvent.recycle();
				prevEvent = null;
			}			
			return true;
		}
		@Override
		public boolean onDoubleTouchScroll(MotionEvent e1, MotionEvent e2)
		{
			// Measured from the event that last emitted a step, so each move event sends at most
			// one step; a 25-pixel jump within one event still sends just one.
			float distanceY = e2.getY() - prevEvent.getY();
			if(distanceY > TOUCH_SCROLL_DELTA)
			{
				// Finger travel downward sends a scroll with down set to true, upward with false.
				listener.onTouchPointerScroll(true);
				prevEvent.recycle();
				prevEvent = MotionEvent.obtain(e2);
				
			}
			else if(distanceY < -TOUCH_SCROLL_DELTA)
			{
				listener.onTouchPointerScroll(false);
				prevEvent.recycle();
				prevEvent = MotionEvent.obtain(e2);
			}
			return true;
		}
		@Override
		public boolean onDoubleTouchSingleTap(MotionEvent event)
		{
			// A two-finger tap asks the listener to switch pointer mode.
			listener.onTouchPointerModeSwitch();
			return true;
		}
		@Override
		public boolean onThreeTouchSingleTap(MotionEvent event)
		{
			listener.onTouchThreePoint();
			return true;
		}

	}
	
	// change Pad Mode.
	public void setPadMode(boolean mode)
	{
		mIsTouchPadMode = mode;
		if(mode)
		{
			// In pad mode the pointer is shown and onTouchEvent accepts every touch.
			setPointerImage(R.drawable.touch_pointer_default);
			setVisibility(View.VISIBLE);
		}
		else
		{
			setPointerImage(android.R.color.transparent);    //Hiding pointer outside pad mode.
			setVisibility(View.INVISIBLE);
		}
	}
	
	// change pointer
	private void setPointerImage(int resid)
	{
		setImageResource(resid);
	}
	
	
	public boolean getPadMode()
	{
		return mIsTouchPadMode;
	}
	
}
