/*
 * Settings screen that opens another screen for each row tapped and offers a cache wipe. onCreate
 * reads the stored doctor id and sends the user to log in again when it is empty; otherwise it
 * parses the id into docid, which both confirm dialogs pass to cleanCache. cleanCache works on a
 * background thread: it clears the image loader's disk and memory caches, deletes stored files,
 * empties a series of local database tables and nulls two lists held by the application object. If
 * storage permission is missing on versions that check it, that thread posts message 0 to handler,
 * which requests permission on the main thread. onRequestPermissionsResult then deletes the files
 * when access was granted.
 */
package com.galsadex.emergency.view.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.AlarmHistoryEntity;
import com.galsadex.emergency.bean.CT;
import com.galsadex.emergency.bean.CZRS;
import com.galsadex.emergency.bean.Complication;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.DepartmentInfo;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.bean.HospitalInfo;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.JiZhenCT;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.NIHSS;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgTotalNumber;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.bean.XTRS;
import com.galsadex.emergency.utils.FileUtils;
import com.galsadex.emergency.utils.MDialog;
import com.galsadex.emergency.utils.PemissionRequest;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.activity.GuideActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.litepal.crud.DataSupport;

/**
 * 设置界面
 * 
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private TextView setting_title;
	private ImageView title_back_img;
	private RelativeLayout account_manage_rl;
	private RelativeLayout history_rl;
	private RelativeLayout news_rl;
	private RelativeLayout protocol_rl;
	private RelativeLayout version_rl;
	private RelativeLayout cancel_rl;
	private RelativeLayout function_rl;
	private RelativeLayout text_size;
	/**
	 * Raw doctor id from shared preferences; an empty value means no logged-in user.
	 */
	private String docId;
	/**
	 * Parsed form of docId, handed to cleanCache by both dialogs; keeps its default 0 when docId
	 * was empty.
	 */
	private int docid;
	private TextView setting_account;
	private TextView setting_history;
	private TextView setting_message;
	private TextView setting_textsize;
	private TextView setting_use;
	private TextView setting_version;
	private TextView setting_clear;
	private TextView setting_func;
	/**
	 * Request code used for the storage permission request started by handler and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int STOREAGE_CODE =1;

	/**
	 * Created during construction on the main thread, so messages posted by the cleanCache worker
	 * run their permission request on the main thread instead of the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					PemissionRequest
							.getInstance()
							.requestMultiPermission(
									SettingsActivity.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
									STOREAGE_CODE, rPermissionCallback);
					break;
			}
		}
	};
	/**
	 * Both callbacks are empty, so any reaction to the permission result has to come from
	 * onRequestPermissionsResult below.
	 */
	PemissionRequest.RPermissionCallback rPermissionCallback = new PemissionRequest.RPermissionCallback() {

		@Override
		public void onPermissionGrant(int what, @NonNull String[] grantPermission) {

		}

		@Override
		public void onPermissionDeny(int what, @NonNull String[] deniedPermission, @NonNull int[] grantResult) {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, because Android throws when a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		docId = SharedPreferencesHelper.getInstance().getDocid();
		// With no stored id the user is sent to log in again and docid stays 0; view setup still
		// runs afterwards.
		if(TextUtils.isEmpty(docId)){
			 MyApplication.getInstance().reLogin("当前用户已掉线,请重新登录");
		}else {
			// Integer.parseInt throws NumberFormatException if the stored id is not a decimal
			// number.
			docid = Integer.parseInt(docId);
		}
		intView();
	}

	private void intView() {
		setting_title = (TextView) findViewById(R.id.setting_title);
		// pSize is the base text size inherited from BaseActivity; the title uses 4 sp more, e.g.
		// a base of 14 gives 18.
		setting_title.setTextSize(pSize + 4);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setOnClickListener(this);
		account_manage_rl = (RelativeLayout) findViewById(R.id.account_manage_rl);
		account_manage_rl.setOnClickListener(this);
		history_rl = (RelativeLayout) findViewById(R.id.history_rl);
		history_rl.setOnClickListener(this);
		news_rl = (RelativeLayout) findViewById(R.id.news_rl);
		news_rl.setOnClickListener(this);
		protocol_rl = (RelativeLayout) findViewById(R.id.protocol_rl);
		protocol_rl.setOnClickListener(this);
		version_rl = (RelativeLayout) findViewById(R.id.version_rl);
		version_rl.setOnClickListener(this);
		cancel_rl = (RelativeLayout) findViewById(R.id.cancel_rl);
		cancel_rl.setOnClickListener(this);
		function_rl = (RelativeLayout) findViewById(R.id.function_rl);
		function_rl.setOnClickListener(this);
		text_size = (RelativeLayout) findViewById(R.id.text_size);
		text_size.setOnClickListener(this);
		setting_account = (TextView) findViewById(R.id.setting_account);
		setting_history = (TextView) findViewById(R.id.setting_history);
		setting_message = (TextView) findViewById(R.id.setting_message);
		setting_textsize = (TextView) findViewById(R.id.setting_textsize);
		setting_use = (TextView) findViewById(R.id.setting_use);
		setting_version = (TextView) findViewById(R.id.setting_version);
		setting_clear = (TextView) findViewById(R.id.setting_clear);
		setting_func = (TextView) findViewById(R.id.setting_func);
		
	}

	/**
	 * Gives every row label the base size plus 2 sp. The labels are sized only here, not in
	 * intView, and this runs from onResume, so the sizes are applied again each time the screen
	 * returns to the foreground, e.g. after the text size screen closes.
	 */
	public void setTextSize(){
		 setting_account.setTextSize(pSize+2);
		 setting_history.setTextSize(pSize+2);
		 setting_message.setTextSize(pSize+2);
		 setting_textsize.setTextSize(pSize+2);
		 setting_use.setTextSize(pSize+2);
		 setting_version.setTextSize(pSize+2);
		 setting_clear.setTextSize(pSize+2);
		 setting_func.setTextSize(pSize+2);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTextSize();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case STOREAGE_CODE:{
				// Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, the
				// first entry of the requested array. An empty result array, as Android returns
				// for a cancelled request, counts as a denial.
				if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){

					// File deletion runs off the main thread, just as it does in cleanCache.
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtils.deleteAllFile();
						}
					}).start();

				}else {
					Toast.makeText(this,"获取权限失败",Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_manage_rl:
			redirectTo(AccountManageActivity.class);
			break;
		case R.id.history_rl:
			redirectTo(AidHistoryActivity.class);
			break;
		case R.id.news_rl:
			redirectTo(NewmessageActivity.class);
			break;
		case R.id.text_size:
			Intent in = new Intent(this,TextSizeActivity.class);
			startActivity(in);
			break;
		case R.id.protocol_rl:
			redirectTo(UseProtocolActivity.class);
			break;
		case R.id.version_rl:
			redirectTo(VersionActivity.class);
			break;
		case R.id.cancel_rl:
			// Below API 14 the platform AlertDialog asks for confirmation; otherwise the project's
			// MDialog does. Both call cleanCache on confirm.
			if (Build.VERSION.SDK_INT < 14) {
				CancelAlertDialogBuilder(this);
			} else {
				CancelMDialogBuild(this);
			}
			break;
		case R.id.function_rl:
			Intent intent = new Intent(this, GuideActivity.class);
			// The from=true extra tells GuideActivity that it was opened from settings.
			intent.putExtra("from", true);
			startActivity(intent);
			break;
		case R.id.title_back_img:
			finish();
			break;
		default:
			break;
		}
	}

	private void redirectTo(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}


	/**
	 * Confirmation dialog for older API levels. The positive button first dismisses the dialog and
	 * then runs cleanCache. context has to be this SettingsActivity, since the button casts it
	 * back to one.
	 */
	public void CancelAlertDialogBuilder(final Context context) {
		AlertDialog alert = new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.dialog_title_notify))
				.setMessage(context.getResources().getString(R.string.dialog_content_cancel))
				.setPositiveButton(context.getResources().getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cleanCache((SettingsActivity) context, docid);
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,int which)
					{
						dialog.dismiss();
					}
				}).create();            //创建AlertDialog对象
		alert.show();                    //显示对话框
	}

	/**
	 * MDialog version of the same confirmation. Both listeners call the base
	 * MOnClickListener.onClick first, and only the positive one goes on to cleanCache.
	 */
	public void CancelMDialogBuild(final Context context) {
		new MDialog().build(context, "确定", "你确定清除缓存吗？")
				.setPositiveButton("", new MDialog.MOnClickListener() {
					@Override
					public void onClick(View v) {
						super.onClick(v);
						cleanCache((SettingsActivity) context, docid);
					}
				})
				.setNegativeButton("取消", new MDialog.MOnClickListener() {
					@Override
					public void onClick(View v) {
						super.onClick(v);
					}
				})
				.show();
	}


	/**
	 * Starts the wipe on a new thread and returns right away. The toast and the returned flag are
	 * decided on the calling thread just after start(), so the try block only covers creating and
	 * starting the thread; exceptions thrown inside run() never reach it.
	 */
	public boolean cleanCache(final Activity context, final int docid) {
		boolean isSuccess = false;
		try {
			new Thread() {
				public void run() {
					ImageLoader img = ImageLoader.getInstance();
					img.clearDiscCache();
					img.clearMemoryCache();
					// If the version check passes and checkMultiPermission returns false, the
					// files are left in place and handler starts a permission request;
					// onRequestPermissionsResult deletes them later if access is granted.
					if (PemissionRequest.getInstance().checkBuildVersion()) {
						if (PemissionRequest.getInstance().checkMultiPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
							FileUtils.deleteAllFile();
						} else {
							handler.obtainMessage(0).sendToTarget();
						}
					} else {
						FileUtils.deleteAllFile();
					}

					// Database rows are cleared whether or not the files were deleted, so a
					// pending permission request delays only the file step.
					DataSupport.deleteAll(CurrentSOSEntity.class);
					DataSupport.deleteAll(SosMsg.class);
					DataSupport.deleteAll(DocInfoEntity.class);
					DataSupport.deleteAll(MP3InfoEntity.class);
					DataSupport.deleteAll(ImgInfo.class);
					DataSupport.deleteAll(NIHSS.class);
					DataSupport.deleteAll(Complication.class);
					DataSupport.deleteAll(ImgInfo.class);
					DataSupport.deleteAll(SosdDetailsEntity.class);
					DataSupport.deleteAll(CT.class);
					DataSupport.deleteAll(JiZhenCT.class);
					DataSupport.deleteAll(CZRS.class);
					DataSupport.deleteAll(XTRS.class);
					DataSupport.deleteAll(SosMsgTotalNumber.class);
					DataSupport.deleteAll(AlarmHistoryEntity.class);
					DataSupport.deleteAll(HospitalInfo.class);
					DataSupport.deleteAll(DepartmentInfo.class);
					DataSupport.deleteAll(DoctorInfo.class);
					// Sets the application singleton's two lists to null once the tables are
					// emptied.
					MyApplication.getInstance().setTotalList(null);
					MyApplication.getInstance().setMsgidList(null);
				}
			}.start();
			ToastHint.getInstance().showHint("清除缓存成功");
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();           //若出现异常，表明清除失败
			ToastHint.getInstance().showHint("清除缓存失败");
			isSuccess = false;
		}
		return isSuccess;                //返回清除缓存结果
	}
}
