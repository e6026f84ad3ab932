/*
 * Edit field whose text size is the user's saved size plus 2sp, so 16 gives 18sp. Only the XML
 * constructor applies that size; the code-only constructor keeps the default size.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.galsadex.emergency.SharedPreferencesHelper;

public class FontEditView extends EditText{
	private int pSize;
	
	public FontEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pSize = SharedPreferencesHelper.getInstance().getTextSizes();
		setTextSize(TypedValue.COMPLEX_UNIT_SP, pSize +2);
	}
	public FontEditView(Context context) {
		super(context);
	}
}
