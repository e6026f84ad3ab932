/*
 * Text view whose size is the user's saved size plus 2sp, so 16 gives 18sp. Only the XML
 * constructor applies that size; the code-only constructor keeps the default size.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.galsadex.emergency.SharedPreferencesHelper;

public class FontTextView extends TextView{
	private int pSize;
	
	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pSize = SharedPreferencesHelper.getInstance().getTextSizes();
		setTextSize(TypedValue.COMPLEX_UNIT_SP, pSize +2);
	}
	public FontTextView(Context context) {
		super(context);
	}
}
