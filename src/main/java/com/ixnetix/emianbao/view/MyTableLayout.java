/*
 * A frame that measures its child without limits, takes over a drag once it passes the touch slop,
 * and translates the first child by the finger's movement. The movement is clamped so the body's
 * edges never come inside the frame's edges. offsetX and offsetY track the current translation,
 * and the listener is told a new value only when that value changes.
 */
package com.ixnetix.emianbao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the table body, which may be wider and taller than itself, and moves it both ways under
 * the finger; each move reports the body's offsets (0 or less) so the header and the row numbers
 * can follow.
 */
public class MyTableLayout extends FrameLayout {

	public interface ScrollListener {
		void onScrollY(int y);

		void onScrollX(int x);
	}

	private ScrollListener scrollListener;
	private final int touchSlop;
	/**
	 * downX and downY anchor the slop test; lastX and lastY hold the previous point for the
	 * per-move deltas.
	 */
	private float downX, downY, lastX, lastY;
	private int offsetX, offsetY;

	public MyTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// UNSPECIFIED lets the child take its full natural size. For example, a table 2000 px wide
		// inside a 1080 px frame measures 2000, which moveBody needs for its limits.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unspecified, unspecified);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Taps still reach the children. Once the finger moves more than the slop along either
			// axis, the frame takes the gesture and the child receives ACTION_CANCEL.
			return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			// Returning true here keeps the move events coming when no child handled the down
			// event.
			return true;
		case MotionEvent.ACTION_MOVE:
			// The delta is cut to whole pixels, while lastX and lastY keep the full float values.
			moveBody((int) (ev.getX() - lastX), (int) (ev.getY() - lastY));
			lastX = ev.getX();
			lastY = ev.getY();
			return true;
		default:
			return true;
		}
	}

	private void moveBody(int dx, int dy) {
		View body = getChildAt(0);
		if (body == null) {
			return;
		}
		// With a frame 1080 wide and a body 2000 wide, the limit is -920, so an offset of -900
		// plus a dx of -50 stops at -920. A body narrower than the frame gets a limit of 0 and
		// never moves.
		int x = clamp(offsetX + dx, Math.min(0, getWidth() - body.getMeasuredWidth()));
		int y = clamp(offsetY + dy, Math.min(0, getHeight() - body.getMeasuredHeight()));
		if (x != offsetX) {
			offsetX = x;
			body.setTranslationX(x);
			if (scrollListener != null) {
				scrollListener.onScrollX(x);
			}
		}
		if (y != offsetY) {
			offsetY = y;
			body.setTranslationY(y);
			if (scrollListener != null) {
				scrollListener.onScrollY(y);
			}
		}
	}

	private static int clamp(int value, int min) {
		// Limits the value to the range from min to 0.
		return Math.max(min, Math.min(0, value));
	}
}
