/*
 * Collects a user name and password, sends them with a device id to the login request, and handles
 * the reply that comes back on the handler. An accepted reply saves the returned docid, the
 * credentials and the picture URL, starts the socket login, may ask for the version, then opens
 * MainActivity and finishes this screen. A rejected or failed reply only shows a hint. The click
 * stores the typed text in user and admin, and the reply handler reads them again, so they must be
 * set before login runs. A touch outside the focused box hides the keyboard, and Back exits the
 * whole app.
 */
package com.galsadex.emergency.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.service.AlarmController;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.DeviceUuidUtil;
import com.galsadex.emergency.utils.MD5;
import com.galsadex.emergency.utils.ToastHint;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    //主界面响应事件
    public static final int ACTION_RESPONSE_LOGIN = 8;
    /**
     * Raw text of the two boxes from the last click. The reply handler reads them again to save
     * the credentials and hashes admin at that point.
     */
    private String user, admin;
    private EditText userName, passWord;
    private Button button;
    private TextView configNet;
    /**
     * Last login reply, set only when a REQUEST_SUCCESS message arrives.
     */
    private DocInfoEntity docInfoEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        intView();
        stopAlarm();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance();
                boolean isConfigNet = preferencesHelper.getNetConfig();
                // With no saved backend address, a default host and port are written first, so the
                // check below can pass on a first run.
                if (!isConfigNet) {
                    preferencesHelper.updateNetConfig(true, "203.0.113.10", "8169");
                    HttpRequest.upBASEPATH();
                }
                if (preferencesHelper.getNetConfig()) {
                    user = userName.getText().toString();
                    admin = passWord.getText().toString();
                    // Both boxes must be non-empty. Only the MD5 digest of the password is passed
                    // on to login.
                    if (!user.isEmpty() && !admin.isEmpty()) {
                        login(user, MD5.getMD5(admin));
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.toast_text, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "请配置后台地址", 1).show();
                }


            }
        });
        configNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ConfigNetActivity.class);
                startActivity(intent);
            }
        });
    }


    private void stopAlarm() {
        AlarmController.getInstance().getStopAlaramServicePlayer();
    }

    /**
     * Builds the request map from the name, the hashed password, this device's id as token, and
     * fixed platform and certificate type values of "1". The reply arrives later as a Message on
     * handler.
     */
    protected void login(String user, String admin) {
        HashMap<String, String> strmap = new HashMap<>();
        DeviceUuidUtil deviceUuidUtil = new DeviceUuidUtil(this);
        strmap.put("strDoctorName", user);
        strmap.put("strPassword", admin);
        strmap.put("strDeviceToken", deviceUuidUtil.getDeviceUuid());//医生设备token
        strmap.put("strPlatform", "1");
        strmap.put("strCertType", "1");
        MyApplication.getInstance().getRequestManager().DoctorNameLogin(strmap, handler);
        // The progress dialog is shown after the request is queued, and handleMessage dismisses it
        // for any reply code.
        getProgress().show(this);

    }

    /**
     * Created during construction on the UI thread with no looper argument, so every login reply
     * is handled on the main thread. Dismissing progress first closes the dialog whatever the
     * outcome.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getProgress().dismiss();
            switch (msg.what) {
                case HttpRequestManager.REQUEST_SUCCESS:
                    docInfoEntity = (DocInfoEntity) msg.obj;
                    // An errorCode of 0 marks an accepted login. A non-zero code shows the
                    // server's errorMsg, and a null object is treated like a network error.
                    if (docInfoEntity != null && docInfoEntity.getErrorCode() == 0) {
                        //生成用户名密码，存入
                        SharedPreferencesHelper.getInstance().updateLoginInfo(String.valueOf(docInfoEntity.getDocid()), user, MD5.getMD5(admin), true);
                        EmergencyDBManager.getInstance().upDateId(String.valueOf(docInfoEntity.getDocid()));
                        //保存头像url
                        SharedPreferencesHelper.getInstance().saveSelfPicUrl(docInfoEntity.getDocpic());
                        Log.e("mylogin", "handler--login--send");
                        // The socket login is sent only after the docid and credentials have been
                        // saved above.
                        DataSender.getInstance().login();
                        if (SharedPreferencesHelper.getInstance().getNetConfig()) {
                            MyApplication.getInstance().getRequestManager().getVersoin();
                        }
                        MyApplication.getInstance().setNotification(true);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // This screen is finished through the app's activity manager after
                        // MainActivity starts. The transition is set right after, so it applies to
                        // this switch.
                        MyApplication.getAppManager().finishActivity(LoginActivity.this);
                        overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
                    } else if (docInfoEntity != null) {
                        ToastHint.getInstance().showHint(docInfoEntity.getErrorMsg(), 0);
                    } else {
                        ToastHint.getInstance().showHint("网络连接错误", 0);
                    }
                    break;
                case HttpRequestManager.REQUEST_FAILED:
                    ToastHint.getInstance().showHint("网络连接错误", 0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending reply, so a late response cannot start MainActivity or show hints
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        handler=null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not return to an earlier screen. It clears notifications, exits the app
        // through the activity manager, stops alarm push, and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelNotificationAll();
            overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
            MyApplication.getAppManager().AppExit();
            MyApplication.getInstance().stopAlarmPush();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void intView() {
        userName = (EditText) findViewById(R.id.login_edit);
        passWord = (EditText) findViewById(R.id.login_edit_admin);
        button = (Button) findViewById(R.id.id_Button);
        configNet = (TextView) findViewById(R.id.config_net);
    }

    /**
     * 隐藏键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing happens.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断点击的是否是输入框
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can cause hiding. For any other view or for null, the result is
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // The box's window position is compared with the touch point using strict bounds. For
            // example, a box at (40,300) sized 600x80 keeps the keyboard for a tap at (100,350)
            // and hides it for a tap at (100,400), which is past the bottom at 380.
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击输入框，不隐藏键盘
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN and before normal dispatch, so the touch still reaches its
        // target after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
