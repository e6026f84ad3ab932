/*
 * Shows an alarm dialog about new real-time monitoring data and tears the alarm down when the
 * screen goes away. onCreate builds the dialog and registers a receiver for the stopAlarm action.
 * The activity ends on that broadcast, on either dialog button, or on any other finish. onDestroy
 * then unregisters the receiver, dismisses the dialog and asks AlarmController to stop the player
 * and reset the alarm setting.
 */
package com.galsadex.emergency.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galsadex.emergency.service.AlarmController;
import com.galsadex.emergency.utils.MDialog;

public class AlarmDialogActivity extends BaseActivity {
	private MDialog mDialog;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showAlarmDialog(AlarmDialogActivity.this);

		registerAlarmBroatCastReceiver();
	}


	private void registerAlarmBroatCastReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// Any broadcast with this action finishes the activity.
		registerReceiver(receiver, new IntentFilter("com.galsadex.emergency.stopAlarm"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		Log.e("Alarm", "onDestroy");
		if (receiver != null)
			unregisterReceiver(receiver);
		if (mDialog != null)
			mDialog.dismiss();
		// Runs on every exit path, so the alarm stops however the activity closes.
		AlarmController.getInstance().getStopAlaramServicePlayer();

		AlarmController.getInstance().resetAlarmSet();

		super.onDestroy();
	}

	public void mstartActivity(Class activityClazz) {
		Intent intent = new Intent(this, activityClazz);
		startActivity(intent);
	}

	public void showAlarmDialog(Context context) {
		// An existing dialog is reused and rebuilt rather than replaced.
		if (mDialog == null)
			mDialog = new MDialog();

		mDialog.build(context, "实时数据提醒", "有新的实时监测数据提醒，请查看").setPositiveButton("确定", new MDialog.MOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				AlarmDialogActivity.this.mstartActivity(MainActivity.class);
				AlarmDialogActivity.this.finish();
			}
		}).setNegativeButton("取消", new MDialog.MOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				AlarmDialogActivity.this.finish();
			}
		}).show();
	}
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the fade animations apply to this closing transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
