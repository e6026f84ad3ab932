/*
 * Shows one SosMsg as table rows. For type 24 it shows a single row holding one time text; for any
 * other type it shows one two-cell row per map entry, with key and value passed through
 * ToDBCutils.toDBC. Each cell's background depends on whether the message's docid equals the docid
 * stored in SharedPreferencesHelper. setSosmsg must be called first, because it stores the context
 * and docId that addRow and setData use. setData then either rewrites the existing rows in place
 * or rebuilds them all.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.utils.ToDBCutils;

import java.util.Map;

public class MyTablayout extends TableLayout {

	private TableRow taRow;
	private SosMsg sosMsg;
	private Context mContext;
	/**
	 * Kept as the string from preferences and parsed with Integer.parseInt at each comparison with
	 * the message's int docid.
	 */
	private String docId;
	/**
	 * Base text size from preferences. When sizeType is 2 or 3, row cells use two units less.
	 */
	private int pSize;
	private int sizeType;

	public MyTablayout(Context context, AttributeSet attrs) {

		super(context, attrs);
		mContext = context;
		pSize = SharedPreferencesHelper.getInstance().getTextSizes();
		sizeType = SharedPreferencesHelper.getInstance().getTextSizeType();

	}

	public MyTablayout(Context context) {
		super(context);

		pSize = SharedPreferencesHelper.getInstance().getTextSizes();
		sizeType = SharedPreferencesHelper.getInstance().getTextSizeType();

	}

	/**
	 * Stores the message, context and docId before building rows. setData and addRow read all
	 * three later.
	 */
	public void setSosmsg(SosMsg sosMsg, Context mContext) {

		this.sosMsg = sosMsg;
		this.mContext = mContext;
		docId = SharedPreferencesHelper.getInstance().getDocid();
		refrshUI(mContext);

	}

	/**
	 * Drops every child and rebuilds from scratch. Rows follow the iteration order of the
	 * message's map.
	 */
	private void refrshUI(Context mContext) {
		Log.e("review", "a new view");
		this.removeAllViews();

		if (sosMsg.getType() == 24) {
			taRow = new TableRow(mContext);
			addText(taRow);
			this.addView(taRow);

		} else {
			for (Map.Entry<String, String> s : sosMsg.getmMap().entrySet()) {
				String key = s.getKey();
				String value = s.getValue();
				addRow(mContext, docId, key, value);
			}

		}

	}

	private void addText(TableRow taRow) {
		TextView text = new TextView(mContext);

		// When the time is empty the cell keeps no text but still gets its background and size.
		if (!TextUtils.isEmpty(sosMsg.getContent().getQiuNangTime()))
			text.setText(ToDBCutils.toDBC(sosMsg.getContent().getQiuNangTime()));
		text.setTextSize(pSize);

		if (sosMsg.getDocid() == Integer.parseInt(docId))
			text.setBackgroundResource(R.drawable.text_shape);
		else
			text.setBackgroundResource(R.drawable.text_shape_1);

		taRow.addView(text);
	}

	/**
	 * 增加里面行
	 * 
	 * @param mContext
	 * @param docId
	 * @param key
	 * @param value
	 */
	private void addRow(Context mContext, String docId, String key,
			String value) {

		TableRow taRow = (TableRow) View.inflate(mContext, R.layout.table_text,
				null);
		TextView text = (TextView) taRow.findViewById(R.id.table_text_1);
		TextView text_2 = (TextView) taRow.findViewById(R.id.table_text_2);
		taRow.setGravity(Gravity.CENTER_VERTICAL);
		taRow.setBackgroundResource(R.color.transparent);
		// For type 23, any key starting with "a" is shown as a fixed label instead of the key
		// itself.
		if (sosMsg.getType() == 23
				&& key.startsWith("a"))
			text.setText("发病时间");
		else
			text.setText(ToDBCutils.toDBC(key));

		if (sizeType == 2 || sizeType == 3)
			text.setTextSize(pSize - 2);
		else
			text.setTextSize(pSize);

		if (sosMsg.getDocid() == Integer.parseInt(docId))
			text.setBackgroundResource(R.drawable.text_shape);
		else
			text.setBackgroundResource(R.drawable.text_shape_1);

		text_2.setText(ToDBCutils.toDBC(value));

		if (sizeType == 2 || sizeType == 3)
			text_2.setTextSize(pSize - 2);
		else
			text_2.setTextSize(pSize);

		if (sosMsg.getDocid() == Integer.parseInt(docId))
			text_2.setBackgroundResource(R.drawable.text_shape);
		else
			text_2.setBackgroundResource(R.drawable.text_shape_1);

		addView(taRow);

	}

	/**
	 * 设置数据，增加里面子view渲染数据
	 * 
	 * @param sosMsg
	 */
	public void setData(SosMsg sosMsg) {

		// A null message is ignored and the current rows stay.
		if (sosMsg != null) {
			this.sosMsg = sosMsg;
			int count;
			count = this.getChildCount();

			// A row count that differs from the entry count forces a full rebuild. For example, 3
			// rows with a 4-entry map rebuild, while 3 rows with a 3-entry map are rewritten in
			// place.
			if (count != sosMsg.getmMap().size()) {
				refrshUI(mContext);
			} else {
				Log.e("review", "a old view");
				int i = 0;
				// Type 24 is always rebuilt as its single row, even when the counts match.
				if (sosMsg.getType() == 24) {
					this.removeAllViews();
					taRow = new TableRow(mContext);
					taRow.setBackgroundResource(R.color.transparent);
					addText(taRow);
					this.addView(taRow);

				} else {
					for (Map.Entry<String, String> s : sosMsg.getmMap().entrySet()) {
						String key = s.getKey();
						String value = s.getValue();

						Log.e("table22", "old -----key----" + key + "---value--"
								+ value);

						// Only the texts of an existing row are replaced. The size and background
						// set when the row was built are kept. A row with fewer than two cells is
						// left as it is.
						if (null != this.getChildAt(i)) {
							TableRow view = (TableRow) this.getChildAt(i);
							if (view.getChildCount() >= 2) {
								TextView tv = (TextView) view.getChildAt(0);
								TextView tv1 = (TextView) view.getChildAt(1);

								if (sosMsg.getType() == 23
										&& key.startsWith("a"))
									tv.setText("发病时间");
								else
									tv.setText(ToDBCutils.toDBC(key));

								tv1.setText(ToDBCutils.toDBC(value));
							}
						} else {

							addRow(mContext, docId, key, value);

						}
						count--;
						i++;
					}
				}
			}

		}
	}

}
