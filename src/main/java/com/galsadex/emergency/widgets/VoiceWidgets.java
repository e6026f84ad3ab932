/*
 * Binds a SosMsg with a voice clip to the left-hand chat row: date, doctor name, avatar and a
 * voice bubble whose width follows the first clip's duration. It follows the same steps as the
 * right-hand voice row, but has no send-status views. When the clip has no local file, the bubble
 * is dimmed and a download is started; once the file exists, a tap plays it through the activity.
 * A message with no clips shows fixed notice text instead of the bubble.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.http.OkHttpClientManager;
import com.galsadex.emergency.utils.ToDBCutils;
import com.galsadex.emergency.view.activity.DoctorParticularActivity;
import com.squareup.okhttp.Request;

public class VoiceWidgets extends BaseView {

	private TextView aid_date;

	private ImageView head_image;

	private TextView docname;

	private ImageView imageView;

	private LinearLayout layVoice;

	private TextView time;

	private TextView aid_detial;
	/**
	 * Touch X on the bubble minus 110, read by the long-click handler to place the resend/delete
	 * popup.
	 */
	public int pointX;

	private SosMsg mMsg;

	public VoiceWidgets(Context context) {
		super(context);
	}

	public VoiceWidgets(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceWidgets(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void intView() {
		aid_date = (TextView) findViewById(R.id.aid_voice_date);
		head_image = (ImageView) findViewById(R.id.head_voice_image);
		docname = (TextView) findViewById(R.id.voice_docname);
		imageView = (ImageView) findViewById(R.id.voice_image);
		layVoice = (LinearLayout) findViewById(R.id.dig_voice_lay);
		time = (TextView) findViewById(R.id.text_voice_time);
		aid_detial = (TextView) findViewById(R.id.aid_voice_detial);
	}

	@Override
	public void setData(SosMsg msg) {
		this.mMsg = msg;
	}

	@Override
	public void refreshUi(boolean isOld) {

		if (mMsg != null) {
			aid_date.setText(mMsg.getMsgsubmitTime());
			// With pSize 16, the date is drawn at 12 and the doctor name at 14.
			aid_date.setTextSize(pSize - 4);
			docname.setText(mMsg.getDocname());
			docname.setTextSize(pSize - 2);
			aid_detial.setVisibility(View.GONE);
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

			if (mMsg.getMp3list().size() > 0) {
				imageView.setImageResource(R.drawable.fs_icon3);
				imageView.setVisibility(View.VISIBLE);
				// Set visible here because the no-clip branch hides it on a reused view.
				time.setVisibility(View.VISIBLE);
				// Zero from ToDBCutils.wight means wrap_content; a value such as 200 makes the
				// bubble 200 px wide.
				int longer = ToDBCutils.wight(mMsg.getMp3list().get(0).getDuration());
				if (longer == 0) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layVoice
							.getLayoutParams();
					layoutParams.width = LayoutParams.WRAP_CONTENT;
					layoutParams.height = LayoutParams.WRAP_CONTENT;
					layVoice.setLayoutParams(layoutParams);
				} else {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layVoice.getLayoutParams();
					layoutParams.width = longer;
					layoutParams.height = LayoutParams.WRAP_CONTENT;
					layVoice.setLayoutParams(layoutParams);
				}
				// Resets any dimming left from a previous binding before the local-file check.
				layVoice.setAlpha(1);

				final MP3InfoEntity mp3 = mMsg.getMp3list().get(0);
				time.setText(ToDBCutils.toDBC(mp3.getDuration() + "s"));
				String url = mp3.getLocalUrl();
				if (TextUtils.isEmpty(url)) {
					layVoice.setAlpha(0.5f);
					MyApplication.getInstance().getRequestManager().getVoice(mp3, new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {

						}

						@Override
						public void onResponse(String response) {
							// The identity check against the captured mp3 stops a late download
							// from brightening a row that now shows another message.
							if (mMsg.getMp3list().size() > 0 && mMsg.getMp3list().get(0) == mp3)
								layVoice.setAlpha(1);
						}
					});
				}
				layVoice.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						pointX = (int) motionEvent.getRawX() - 110;
						return false;
					}
				});
				layVoice.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						mActivity.showResendAndDelteView(v, mMsg, pointX,"");
						// Consuming the long press keeps the tap handler from also playing the
						// clip.
						return true;
					}
				});
				layVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// localUrl is read at tap time, so a download that finished after binding
						// is played.
						if (!TextUtils.isEmpty(mp3.getLocalUrl())) {
							mActivity.playVoice(mp3.getLocalUrl(), imageView, 1);
							setPlay(-1);
						} else {

							MyApplication.getInstance().getRequestManager().getVoice(mp3, null);
						}
					}
				});
			} else {
				// Clearing the handlers keeps a reused row from playing or offering actions for an
				// earlier message's clip.
				time.setVisibility(View.GONE);
				layVoice.setOnClickListener(null);
				layVoice.setOnLongClickListener(null);
				aid_detial.setVisibility(View.VISIBLE);
				aid_detial.setTextColor(mActivity.getResources().getColor(R.color.back_button));
				aid_detial.setText(ToDBCutils.toDBC("未知消息,请更新版本"));
				imageView.setVisibility(View.GONE);
			}
		}

	}


	@Override
	public int getLayoutId() {
		return R.layout.aid_voice;
	}
}
