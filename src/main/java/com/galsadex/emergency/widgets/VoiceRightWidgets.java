/*
 * Binds a SosMsg that carries a voice clip to the right-hand chat row: date, avatar, a voice
 * bubble sized from the clip's duration, and send-status views. refreshUi first sets the status
 * views through msgStatusChange. When the message has clips it uses only the first one: it shows
 * the duration, dims the bubble and starts a download through the application's request manager if
 * no local file exists yet, and wires the touch, long-press and tap handlers. A message with no
 * clips gets fixed notice text instead. setData must come before refreshUi.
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
import android.widget.ProgressBar;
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

public class VoiceRightWidgets extends BaseView {

	private TextView aid_date;

	private ImageView head_image;

	private TextView docname;

	private ImageView imageView;

	private LinearLayout layVoice;

	private TextView time;

	private TextView aid_detial;
	/**
	 * Touch X on the bubble minus 110, passed to the resend/delete popup on a long press.
	 */
	public int pointX;

	private SosMsg mMsg;
	private ImageView send_failed;
	private ProgressBar mProgressbar;

	public VoiceRightWidgets(Context context) {
		super(context);
	}

	public VoiceRightWidgets(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceRightWidgets(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void intView() {
		aid_date = (TextView) findViewById(R.id.aid_voiceright_date);
		head_image = (ImageView) findViewById(R.id.head_voiceright_image);
		docname = (TextView) findViewById(R.id.voiceright_docname);
		imageView = (ImageView) findViewById(R.id.voice_image_voiceright);
		layVoice = (LinearLayout) findViewById(R.id.dig_voiceright_lay);
		time = (TextView) findViewById(R.id.text_voiceright_time);
		aid_detial = (TextView) findViewById(R.id.aid_voiceright_detial);

		send_failed = (ImageView) findViewById(R.id.send_msg_fail);
		mProgressbar = (ProgressBar) findViewById(R.id.send_msg_progressbar);
	}

	@Override
	public void setData(SosMsg msg) {
		this.mMsg = msg;
	}

	@Override
	public void refreshUi(boolean isOld) {
		if (mMsg != null) {
			msgStatusChange();
			aid_date.setText(mMsg.getMsgsubmitTime());
			aid_date.setTextSize(pSize - 4);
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
				imageView.setImageResource(R.drawable.fs_3);
				imageView.setVisibility(View.VISIBLE);
				// A result of zero from ToDBCutils.wight falls back to wrap_content. Any other
				// value becomes the bubble width in pixels; for example, 180 gives a bubble 180 px
				// wide.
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
				final MP3InfoEntity mp3 = mMsg.getMp3list().get(0);
				time.setText(ToDBCutils.toDBC(mp3.getDuration() + "s"));
				String url = mp3.getLocalUrl();
				// Opacity is reset first because a reused view may still be dimmed from an earlier
				// message.
				layVoice.setAlpha(1);
				if (TextUtils.isEmpty(url)) {
					layVoice.setAlpha(0.5f);
					MyApplication.getInstance().getRequestManager().getVoice(mp3, new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {

						}

						@Override
						public void onResponse(String response) {
							// The row can be rebound to another message before the download ends.
							// Comparing with the captured mp3 by identity keeps a late response
							// from brightening the wrong bubble. On error the bubble stays at half
							// opacity.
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
						// Returning true consumes the long press, so the tap listener does not
						// also play the clip when the finger lifts.
						return true;
					}
				});

				layVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Reads localUrl at tap time rather than the url captured during binding,
						// so a finished download is picked up. If there is still no file, it
						// requests the clip again without a callback, so this tap does not change
						// the bubble's opacity.
						if (!TextUtils.isEmpty(mp3.getLocalUrl())) {
							setPlay(-1);
							mActivity.playVoice(mp3.getLocalUrl(), imageView, 2);
						} else {

							MyApplication.getInstance().getRequestManager().getVoice(mp3, null);
						}

					}
				});
			} else {
				// Handlers are cleared so a reused view does not act on a clip from an earlier
				// message.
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

	/**
	 * Status 1 shows the failure icon and the duration, 0 hides the icon and the progress bar, and
	 * 2 shows only the progress bar and hides the duration. Any other value leaves these views as
	 * they were.
	 */
	public void msgStatusChange(){
		if(mMsg.getSend_stutus()==1){
			send_failed.setVisibility(VISIBLE);
			mProgressbar.setVisibility(GONE);
			time.setVisibility(VISIBLE);
		}
		if(mMsg.getSend_stutus()==0){
			send_failed.setVisibility(GONE);
			mProgressbar.setVisibility(GONE);
			time.setVisibility(VISIBLE);

		}
		if(mMsg.getSend_stutus()==2){
			send_failed.setVisibility(GONE);
			mProgressbar.setVisibility(VISIBLE);
			time.setVisibility(GONE);

		}

	}


	@Override
	public int getLayoutId() {
		return R.layout.aid_voice_right;
	}
}
