/*
 * Lets a signed-in user change the password. onClick checks the three input fields, then Updata
 * sends the stored docId and MD5 digests of the old and new passwords to the request manager, and
 * the shared handler receives the outcome as a Message. On success the new password from the
 * response is saved in preferences and the app asks the user to log in again; otherwise an error
 * toast is shown. docInfoEntity is shared state: Updata clears it before each request, the handler
 * fills it on success and reads it on failure. Separately, dispatchTouchEvent hides the soft
 * keyboard when a press lands outside the focused EditText.
 */
package com.galsadex.emergency.view.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.utils.MD5;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.activity.BaseActivity;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class ModifyCodeActivity extends BaseActivity implements View.OnClickListener{

    private TextView modify_code;
    private TextView old_code;
    private TextView new_code_twce;
    private TextView ok_code;
    private ImageView title_back_img;
    private EditText user_pwd;
    private EditText user_pwd_new;
    private Button logout_modify;
    /**
     * Read once in onCreate from preferences and sent as the docid parameter of every change
     * request.
     */
    private String docId;
    private String oldPwd;
    private String newPwd;
    private String againPwd;
    private EditText user_pwd_again;
    /**
     * Last server response: reset to null by Updata and set only in the REQUEST_SUCCESS branch.
     */
    private DocInfoEntity docInfoEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_modify_code);
        docId = SharedPreferencesHelper.getInstance().getDocid();
        intView();
    }

    /**
     * 初始化Veiw
     */
    private void intView() {
        modify_code = (TextView) findViewById(R.id.modify_code);
        old_code = (TextView) findViewById(R.id.old_code);
        new_code_twce = (TextView) findViewById(R.id.new_code_twce);
        ok_code = (TextView) findViewById(R.id.ok_code);
        // Text sizes are offsets from pSize: the title gets +4, labels and inputs +2 and the
        // submit button +3.
        modify_code.setTextSize(pSize+4);
        old_code.setTextSize(pSize+2);
        new_code_twce.setTextSize(pSize+2);
        ok_code.setTextSize(pSize+2);

        title_back_img =(ImageView) findViewById(R.id.title_back_img);
        title_back_img.setOnClickListener(this);

        user_pwd = (EditText) findViewById(R.id.user_pwd);
        user_pwd.setTextSize(pSize+2);
        user_pwd_new = (EditText) findViewById(R.id.user_pwd_new);
        user_pwd_new.setTextSize(pSize+2);
        user_pwd_again = (EditText) findViewById(R.id.user_pwd_again);
        user_pwd_again.setTextSize(pSize+2);

        logout_modify = (Button) findViewById(R.id.logout_modify);
        logout_modify.setTextSize(pSize+3);
        logout_modify.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.title_back_img:
                finish();
                break;
            case R.id.logout_modify:
                // The checks run in the order empty, match, format, so only the first failing one
                // is reported; for example new 'abc1234' with again 'abc1235' gives the mismatch
                // hint without checking length.
                oldPwd = user_pwd.getText().toString();
                newPwd = user_pwd_new.getText().toString();
                againPwd = user_pwd_again.getText().toString();
                if (!oldPwd.isEmpty() && !newPwd.isEmpty() && !againPwd.isEmpty()){
                    if (newPwd.equals(againPwd)){
                        if (charMatches(againPwd)){
                            // againPwd equals newPwd at this point, so it is the new password that
                            // gets sent.
                            Updata(oldPwd, againPwd);
                        }else {
                            ToastHint.getInstance().showHint("请输入6~16位任意字符",0);
                        }
                    }else {
                        ToastHint.getInstance().showHint("两次输入不一致",0);
                    }
                }else {
                    ToastHint.getInstance().showHint("密码不能为空",0);
                }
                break;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's Looper and the toasts and finish() below run there.
     */
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestManager.REQUEST_SUCCESS://修改密码

                    docInfoEntity = (DocInfoEntity) msg.obj;
                    // An errorCode of 0 means success; any other code shows the server's message
                    // and leaves the screen open.
                    if (docInfoEntity.getErrorCode() == 0){

                        // The stored password is the newpw value from the response, not the text
                        // typed in the field.
                        SharedPreferencesHelper.getInstance().setPassword(docInfoEntity.getNewpw());
                        MyApplication.getInstance().reLogin("密码修改成功,请重新登录");
                        finish();
                    }else {
                        ToastHint.getInstance().showHint(docInfoEntity.getErrorMsg(), 0);
                    }
                    break;
                case HttpRequestManager.REQUEST_FAILED://请求失败
                    // Updata clears docInfoEntity before each request, so this shows the generic
                    // text unless a success message has set it since.
                    if (docInfoEntity != null && docInfoEntity.getErrorMsg() != null){
                        ToastHint.getInstance().showHint(docInfoEntity.getErrorMsg(), 0);
                    }else {
                        ToastHint.getInstance().showHint("提交失败", 0);
                    }
                    break;
            }
        }
    };

    private void Updata(String oldPassword,String newPassword){

        // Cleared so a failure message cannot show the error text of an earlier response.
        docInfoEntity = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("docid", docId);
        // Both passwords are sent as MD5 digests, never as typed.
        params.put("oldpw", MD5.getMD5(oldPassword));
        params.put("newpw", MD5.getMD5(newPassword));
        MyApplication.getInstance().getRequestManager().UpdateDocPass(params, handler);
    }

    // ----------------输入框点击空白区域问题---------------
    private void hideSoftInput(IBinder token) {
        // A null token, as from a view not attached to a window, skips the call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; no focus or another focused view returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds are in window coordinates and the comparisons are strict, so a press exactly
            // on an edge counts as outside and hides the keyboard.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN so moves and releases do not repeat the check; super is
        // always called, so the touch still reaches the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean charMatches(String pwd){

        // Accepts 6 to 16 non-whitespace characters: 'abc123' passes, 'abc12' is too short and
        // 'abc 1234' fails on the space.
        String regex = "^\\S{6,16}$";

        if (Pattern.matches(regex, pwd)){
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued messages so no result is handled after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
