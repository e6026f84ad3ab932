/*
 * Keeps a ViewPager running when touch handling throws IllegalArgumentException, by logging the
 * exception instead of letting it propagate.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows IllegalArgumentException thrown while handling touch events.
 */
public class ViewPagerForZoomImage extends ViewPager {

	public ViewPagerForZoomImage(Context context) {
		super(context);
	}

	public ViewPagerForZoomImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// If the exception is caught, the event is reported as not handled.
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// If the exception is caught, the gesture is not intercepted, so the child view still
			// receives it.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
