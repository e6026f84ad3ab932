/*
 * Shows toasts through one shared instance and keeps the five most recent hints, newest first, so
 * they can be shown again or stepped through. mPos marks the selected hint, and each new hint
 * resets it to the newest.
 */
package com.galsadex.emergency.utils;

import android.content.Context;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.UIThread;

import java.util.LinkedList;

public class ToastHint {
	
	public static final int LONG_DURATION = 2;
	
	private static final int MAX_HISTORY_HINT_NUMBER = 5;
	private static ToastHint sMe = null;
	
	private static byte[] INSTANCE_LOCK = new byte[0];
	
	private Context mContext = null;
	private LinkedList<Hint> mHistoryHints = new LinkedList<Hint>();
	private int mPos = 0;//[0, mHistoryHints.size())
	
	
	public static ToastHint getInstance()
	{
		synchronized(INSTANCE_LOCK)
		{
			if( sMe == null )
			{
				sMe = new ToastHint(MyApplication.getInstance().getApplicationContext());
			}
			return sMe;
		}
	}
	
	private ToastHint(Context context)
	{
		mContext = context;
	}
	
	public void showHint(final String hint)
	{
		// The one-argument form posts to the UI thread before showing, while the two-argument form
		// shows and records the hint on whatever thread calls it.
		UIThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// Duration 0 is Toast.LENGTH_SHORT.
				showHint(hint, 0);
			}
		});
	}
	
	public void showHint(String hint, int duration)
	{
		Toast.makeText(mContext, hint, duration).show();
		// Dropping the oldest entry before adding the new one keeps at most five entries.
		if(mHistoryHints.size() >= MAX_HISTORY_HINT_NUMBER)
		{
			mHistoryHints.removeLast();
		}
		Hint h = new Hint();
		h.hint = hint;
		h.len = duration;
		mHistoryHints.addFirst(h);
		mPos = 0;
	}
	
	public void showHint(int resId)
	{
		showHint(mContext.getString(resId));
	}
	
	public void showHint(int resId, int duration)
	{
		showHint(mContext.getString(resId), duration);
	}
	
	public void reShowHint()
	{
		int size = mHistoryHints.size();
		if(size > 0)
		{
			Hint h =  mHistoryHints.get(mPos);
			Toast.makeText(mContext, h.hint, h.len).show();
		}
	}
	
	public void pickupNextHint()
	{
		int size = mHistoryHints.size();
		if(size > 0)
		{
			// Stepping past the oldest hint wraps to the newest; pickupPreviousHint wraps the
			// other way.
			if(mPos >= size - 1)
			{
				mPos = 0;
			}
			else {
				mPos ++;
			}
			Hint h =  mHistoryHints.get(mPos);
			Toast.makeText(mContext, h.hint, h.len).show();
		}
	}
	
	public void pickupPreviousHint()
	{
		int size = mHistoryHints.size();
		if(size > 0)
		{
			if(mPos <= 0)
			{
				mPos = size - 1;
			}
			else {
				mPos --;
			}
			Hint h =  mHistoryHints.get(mPos);
			Toast.makeText(mContext, h.hint, h.len).show();
		}
	}
	
	private class Hint
	{
		String hint;
		int len;
	}	
}
