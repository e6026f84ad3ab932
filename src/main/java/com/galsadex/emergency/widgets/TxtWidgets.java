/*
 * Binds one SosMsg to a chat row that shows a date, a doctor name, an avatar and the message text.
 * setData only stores the message; refreshUi reads it and does nothing while it is null, so
 * setData must come first. Tapping the avatar opens DoctorParticularActivity with the doctor id.
 * Each touch on the text bubble records pointX; a long press tints the text background (outside
 * history mode) and asks the activity for its resend/delete popup at that x. setTextViewTack, from
 * BaseActivity.TextViewTack, sets the background back to transparent.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.utils.ToDBCutils;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.activity.DoctorParticularActivity;

public class TxtWidgets extends BaseView  implements BaseActivity.TextViewTack {

	private TextView aid_date;

	private ImageView head_image;

	private TextView docname;

	private TextView aid_detial;
	/**
	 * Raw screen X of the latest touch on the bubble, minus 110. The touch listener writes it and
	 * the long-click listener reads it, so the popup is placed from where the finger went down.
	 */
	public int pointX;

	private LinearLayout dig_txt_lay;


	private SosMsg mMsg;

	public TxtWidgets(Context context) {
		super(context);
		// Only this constructor registers the widget with the activity's popup-dismiss callbacks;
		// the attribute-based constructors skip it.
		mActivity.registPopWindowDimissCallback(this);
	}

	public TxtWidgets(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TxtWidgets(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void intView() {
		aid_date = (TextView) findViewById(R.id.aid_txt_date);
		head_image = (ImageView) findViewById(R.id.head_txt_image);
		docname = (TextView) findViewById(R.id.txt_docname);
		aid_detial = (TextView) findViewById(R.id.aid_txt_detial);
		dig_txt_lay = (LinearLayout) findViewById(R.id.dig_txt_lay);

		aid_detial.setMaxEms(AidChatActivity.nummax);

	}

	@Override
	public void setData(SosMsg msg) {
		this.mMsg = msg;
	}

	@Override
	public void refreshUi(boolean isOld) {
		if (mMsg != null) {
			aid_date.setText(mMsg.getMsgsubmitTime());
			// Text sizes come from pSize: with pSize 16 the date is 12, the name 14 and the
			// message body below 16.
			aid_date.setTextSize(pSize-4);
			docname.setText(mMsg.getDocname());
			docname.setTextSize(pSize-2);
			if (!TextUtils.isEmpty(mMsg.getDocpic())) {
				loader.displayImage(HttpRequest.BASEPATH
						+ mMsg.getDocpic(), head_image, options);
			} else {
				loader.displayImage("drawable://2130837666",
						head_image, options);
			}
			head_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							DoctorParticularActivity.class);
					intent.putExtra("docId", String.valueOf(mMsg.getDocid()));
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.move_next_in,
							R.anim.move_next_out);
				}
			});

			dig_txt_lay.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!mActivity.mDataModel.isHistory()) {
						aid_detial.setBackgroundColor(getResources().getColor(R.color.txt_back));
					}
					mActivity.showResendAndDelteView(v, mMsg, pointX,aid_detial.getText().toString());
					return false;
				}
			});

			dig_txt_lay.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Returning false lets the same touch go on to click and long-click detection.
					pointX = (int) motionEvent.getRawX() - 110;
					return false;
				}
			});

			// Non-empty message text is shown here; empty text clears the view below.
			if (!TextUtils.isEmpty(mMsg.getText())) {

				// Fake bold is switched off on every bind so the paint keeps no setting from an
				// earlier use of the view.
				aid_detial.getPaint().setFakeBoldText(false);
				aid_detial.setText(ToDBCutils.toDBC(mMsg.getText()));
			} else {
				aid_detial.setText("");
			}
			aid_detial.setTextSize(pSize);
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.aid_text;
	}


	@Override
	public void setTextViewTack() {
			aid_detial.setBackgroundColor(getResources().getColor(R.color.transparent));
	}
}
