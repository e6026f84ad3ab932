/*
 * Account screen that shows the logged-in doctor's avatar, name and sex, and offers profile
 * editing, password change and logout. On every onStart the views are bound and a GetDocInfo
 * request is sent with the stored docid. The reply reaches mhandler, which fills the views, saves
 * the picture URL and dismisses the progress dialog. Logout asks for confirmation through a
 * platform AlertDialog or an MDialog, sends DoctorLogout, and handles the reply in handler. On
 * success that handler clears local session state, logs out DataSender and opens LoginActivity.
 */
package com.galsadex.emergency.view.activity.setting;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.ResponseInfo;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.DeviceUuidUtil;
import com.galsadex.emergency.utils.MDialog;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.activity.LoginActivity;
import com.galsadex.emergency.view.activity.MainActivity;

import java.util.HashMap;

public class AccountManageActivity extends BaseActivity implements View.OnClickListener {

    private  TextView account_title;
    private  Button titleChangeBtn;
    private  ImageView titleBackBtn,userHead;
    private  TextView userName, userSex;
    private String docId;
    private DocInfoEntity docInfoEntity;
    private String usrName;
    private  Button logoutAccount ,password_modify;
    private ResponseInfo responseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_manage);
        // Read once at creation; intData sends it on every start.
        docId = SharedPreferencesHelper.getInstance().getDocid();
        options = MyApplication.getInstance().getLoadUtils().getOptionsFrom();

    }

    @Override
    protected void onStart() {
        // Runs on each start, so returning from the edit screen refetches and redraws the profile.
        initview();
        intData();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * activity, which is the main thread.
     */
    public Handler mhandler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case HttpRequestManager.REQUEST_SUCCESS:
                        docInfoEntity = (DocInfoEntity) msg.obj;
                        // Error code 0 means success; any other code shows the server's error
                        // message.
                        if (docInfoEntity.getErrorCode() == 0) {

                            if(!docInfoEntity.getDocpic().isEmpty()) {
                                String picurl = docInfoEntity.getDocpic();
                                if (!TextUtils.isEmpty(picurl)) {
                                    // The picture path is kept in preferences and in the local
                                    // doctor record for docId, so it is available without another
                                    // request.
                                    SharedPreferencesHelper.getInstance().saveSelfPicUrl(docInfoEntity.getDocpic());
                                    EmergencyDBManager.getInstance().setUpdataDoctor(docId, null, docInfoEntity.getDocpic());
                                    Log.e("picurl","save----picurl----"+docInfoEntity.getDocpic());
                                    // The server returns a relative path, which is joined to
                                    // HttpRequest.BASEPATH to form the image URL.
                                    String url = HttpRequest.BASEPATH + picurl;
                                    loader.displayImage(url, userHead, options);
                                    } else {
                                        loader.displayImage("drawable://2130837666",userHead, options);
                                    }
                            }

                            userName.setText(docInfoEntity.getDocname());
                            usrName = docInfoEntity.getDocname();
                            String sexid = docInfoEntity.getDocsex();
                            // Sex codes: "0" is unknown, "1" is male, and any other value is shown
                            // as female.
                            if (sexid.equals("0")) {
                                userSex.setText("未知");
                            }else if (sexid.equals("1")) {
                                    userSex.setText("男");
                                } else {
                                    userSex.setText("女");
                                }
                        }else {
                         ToastHint.getInstance().showHint(docInfoEntity.getErrorMsg(),0);
                        }
                        break;
                    case HttpRequestManager.REQUEST_FAILED:
                        // On failure the message still carries a DocInfoEntity, whose picture,
                        // name and department fill the views, with the department written into the
                        // sex field.
                        docInfoEntity = (DocInfoEntity) msg.obj;
                        String url = HttpRequest.BASEPATH + docInfoEntity.getDocpic();
                        loader.displayImage(url, userHead, options);
                        userName.setText(docInfoEntity.getDocname());
                        userSex.setText(docInfoEntity.getDepartment());
                        break;
                    case 18:
                        ToastHint.getInstance().showHint("无法获取数据",0);
                        break;
                }
                // Runs for every message code, closing the progress dialog opened in intData.
                getProgress().dismiss();
            }
        };
    private void intData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("docid", docId);
        // The reply arrives in mhandler.
        MyApplication.getInstance().getRequestManager().GetDocInfo(params, mhandler);
        getProgress().show(this);
    }

    private void initview(){
        account_title = (TextView) findViewById(R.id.account_title);
        // pSize is the inherited base text size; the title uses +4 and the buttons +2.
        account_title.setTextSize(pSize+4);

        titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
        titleBackBtn.setOnClickListener(this);
        titleChangeBtn = (Button) findViewById(R.id.bt_change_data);
        titleChangeBtn.setTextSize(pSize+2);
        titleChangeBtn.setOnClickListener(this);
        logoutAccount = (Button) findViewById(R.id.logout_account);
        logoutAccount.setTextSize(pSize+2);
        logoutAccount.setOnClickListener(this);
        password_modify = (Button) findViewById(R.id.password_modify);
        password_modify.setTextSize(pSize+2);
        password_modify.setOnClickListener(this);

        userHead = (ImageView) findViewById(R.id.user_head);

        userName = (TextView) findViewById(R.id.user_name);
        userName.setTextSize(pSize + 2);
        userSex = (TextView) findViewById(R.id.user_sex);
        userSex.setTextSize(pSize + 2);
    }
    @Override
    public void onClick(View v) {
        if (R.id.title_back_img == v.getId()) {
            // Each navigation proceeds only when the inherited isFastClick check returns true.
            if(isFastClick()) {
                finishActivity();
            }
        } else if (R.id.bt_change_data == v.getId()) {
            if(isFastClick()) {
                Intent intent = new Intent(this, ModifyActivity.class);
                // Extras are added only once a profile has loaded; before that the edit screen
                // opens without them.
                if(docInfoEntity != null) {
                    intent.putExtra("usrName", docInfoEntity.getDocname());
                    intent.putExtra("usrSex", docInfoEntity.getDocsex());
                    intent.putExtra("usrMoilephone", docInfoEntity.getMobilephone());
                }
                startActivity(intent);
            }

        }  else if (R.id.logout_account == v.getId()) {
            // Below API 14 the platform AlertDialog is used; newer versions use MDialog.
            if (Build.VERSION.SDK_INT < 14) {
                ExitAlertDialogBuilder(this);
            } else {
                ExitMDialogBuild(this);
            }
        }else if (R.id.password_modify == v.getId()){
            if(isFastClick()) {
                Intent intent = new Intent(this, ModifyCodeActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 注销账号
     */
    public void logout(){
        // Sends the stored user name and this device's UUID.
        String docName = SharedPreferencesHelper.getInstance().getUser();
        DeviceUuidUtil deviceUuidUtil = new DeviceUuidUtil(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("strDoctorName", docName);
        params.put("strDeviceToken", deviceUuidUtil.getDeviceUuid());
        // The reply goes to handler, not mhandler.
        MyApplication.getInstance().getRequestManager().DoctorLogout(params, handler);
    }
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestManager.REQUEST_SUCCESS:
                    responseInfo = (ResponseInfo) msg.obj;
                    if (responseInfo.getErrorCode() == 0) {
                        // MainActivity may not exist, so its data is cleared only when an instance
                        // is present.
                        if (MainActivity.getMainActivity() != null)
                            MainActivity.getMainActivity().cleatData();
                        // Order: saved login is cleared, the DataSender session is closed, then
                        // the login page replaces this screen.
                        SharedPreferencesHelper.getInstance().clearLogin();
                        DataSender.getInstance().logout();
                        redirectToLoginPage();
                    }else {
                        ToastHint.getInstance().showHint(responseInfo.getErrorMsg(),0);
                    }
                    break;
                case HttpRequestManager.REQUEST_FAILED:
                    ToastHint.getInstance().showHint("请求失败",0);
                    break;
            }
        }
    };
    private void finishActivity() {
        finish();
    }
    /**
     *退出当前账号，跳转到登录页
     */
    private void redirectToLoginPage(){
        // finish() removes this screen, so back from the login page does not return here.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * @explain:退出当前账号
     */
    public  void ExitAlertDialogBuilder(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(
                        R.string.dialog_title_notify))
                .setMessage(
                        context.getResources().getString(
                                R.string.dialog_content_quit_account))
                .setPositiveButton(context.getResources().getString(
                        R.string.dialog_ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels the notification posted with id R.drawable.desk_icon, sends
                        // logout, and opens the login page at once without waiting for the reply
                        // in handler.
                        dialog.dismiss();
                        NotificationManager nm = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(R.drawable.desk_icon);
                        logout();
                        redirectToLoginPage();
                    }
                }).setNegativeButton(
                        context.getResources().getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }).create();

        dialog.show();

    }
    public void ExitMDialogBuild(Context context) {
        MDialog mDialog = new MDialog();
        mDialog.build(context, "退出提示", "确定要退出当前账号吗？")
                .setPositiveButton("确定",
                        new MDialog.MOnClickListener() {
                            public void onClick(View v) {
                                super.onClick(v);
                                // This path sends logout and relies on handler's success branch to
                                // open the login page.
                                logout();
                                NotificationManager nm = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                nm.cancel(R.drawable.desk_icon);
                            }
                        }).setNegativeButton("取消", new MDialog.MOnClickListener() {
                    public void onClick(View v) {
                        super.onClick(v);
                    }
                }).show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued logout replies so they are not handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
