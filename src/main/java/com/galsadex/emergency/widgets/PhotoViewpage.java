/*
 * A ViewPager whose touch handling drops certain exceptions thrown by the base class and reports
 * the event as not handled.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewpage extends ViewPager {
	public PhotoViewpage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoViewpage(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean isIntercept = false;
		try {
			// Any Exception here yields false, so the pager does not take the gesture.
			isIntercept = super.onInterceptTouchEvent(event);
		} catch (Exception e) {
		}
		return isIntercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ischecked = false;
		try {
			// Only IllegalArgumentException is caught here. The event then counts as not consumed.
			ischecked = super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
		}
		return ischecked;
	}

}
