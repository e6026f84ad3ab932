/*
 * Shows one doctor's profile. onCreate reads the doctor id from the launching intent and binds the
 * views, then asks the shared request manager for that doctor's details while a progress dialog is
 * up. The answer comes back as a Message to handler, which dismisses the dialog and, depending on
 * the message code, fills the name, department, title, phone and avatar, shows a hint, or does
 * both. The dial button gets a listener only when a phone number arrives. onDestroy clears the
 * handler's queue so a late answer is not handled after the screen is gone.
 */
package com.galsadex.emergency.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.utils.ToastHint;

import java.util.HashMap;

public class DoctorParticularActivity extends BaseActivity implements OnClickListener {
    private TextView doct_title;
    private ImageView imageView;
    /**
     * 医生头像
     */
    private ImageView userHead;
    /**
     * 医生名字
     */
    private TextView userName;
    /**
     * 医生科室
     */
    private TextView tvdepartment;
    /**
     * 医生职位
     */
    private TextView tvtitle;
    /**
     * 医生手机号
     */
    private TextView tv_phone;
    /**
     * 拨号键
     */
    private ImageButton callphone;
    /**
     * 返回的医生实体类
     */
    private DocInfoEntity dEntity;
    /**
     * 医生id
     */
    private String docId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView; Android throws if this call
        // comes after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 没有标题栏
        setContentView(R.layout.activity_doctorparticular);

        // Null when the launcher put no "docId" extra; the value is passed on unchanged under the
        // request key "docid".
        docId = getIntent().getStringExtra("docId");
        // Display options shared by every avatar load in the handler, whichever message code
        // arrives.
        options = MyApplication.getInstance().getLoadUtils().getOptionsFrom();
        // 从服务端获取数据
        initview();
        // Runs after initview because the handler writes into the view fields that initview looks
        // up.
        initdata();
    }

    /**
     * 发送请求
     */
    private void initdata() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("docid", docId);
        MyApplication.getInstance().getRequestManager().GetDocInfo(map, handler);
        // The dialog is shown after the request is issued; handleMessage dismisses it for every
        // message code, even the ones it otherwise ignores.
        getProgress().show(this);
    }

    /**
     * 初始化控件
     */
    private void initview() {
        doct_title = (TextView) findViewById(R.id.doct_title);// 标题
        // The page title is drawn four size units larger than the inherited pSize.
        doct_title.setTextSize(pSize + 4);
        imageView = (ImageView) findViewById(R.id.title_back_img);// 返回按钮
        imageView.setOnClickListener(this);
        userHead = (ImageView) findViewById(R.id.user_head);// 医生头像
        userName = (TextView) findViewById(R.id.user_name);// 医生名字
        tvdepartment = (TextView) findViewById(R.id.tv_hospital);// 医生科室
        tvtitle = (TextView) findViewById(R.id.tv_office);// 医生职位
        tv_phone = (TextView) findViewById(R.id.tv_phone);// 医生手机号
        callphone = (ImageButton) findViewById(R.id.ib_callphone);// 电话图标
    }

    /**
     * 设置控件点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so every other id falls through to
        // default.
        switch (v.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being created, so messages are
     * handled on that thread's looper and can touch views directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getProgress().dismiss();
            switch (msg.what) {
                case HttpRequestManager.REQUEST_SUCCESS:
                    dEntity = (DocInfoEntity) msg.obj;
                    // Error code 0 fills the views; any other code only shows the server's
                    // message, and only when that message is non-empty.
                    if (dEntity.getErrorCode() == 0) {
                        final String docname = dEntity.getDocname();
                        userName.setText(docname);
                        // The URL is built before the emptiness check; with an empty docpic the
                        // bundled drawable URI below is loaded instead of the bare base path.
                        String docpic = HttpRequest.BASEPATH + dEntity.getDocpic();
                        if (!TextUtils.isEmpty(dEntity.getDocpic())) {
                            loader.displayImage(docpic, userHead, options);
                        } else {
                            loader.displayImage("drawable://2130837666", userHead, options);
                        }
                        String department = dEntity.getDepartment();
                        tvdepartment.setText(department);
                        String title = dEntity.getTitle();
                        tvtitle.setText(title);
                        final String moilephone = dEntity.getMobilephone();
                        tv_phone.setText(moilephone);
                        // A null or empty number leaves the dial button's visibility and listener
                        // as they were.
                        if (!TextUtils.isEmpty(moilephone)) {
                            callphone.setVisibility(View.VISIBLE);
                            callphone.setOnClickListener(new OnClickListener() {
                                /**
                                 * 拨号
                                 */
                                @Override
                                public void onClick(View v) {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // needs no call permission; the user still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + moilephone));
                                    startActivity(intent);
                                }
                            });
                        }
                        break;

                    } else {
                        if(!TextUtils.isEmpty(dEntity.getErrorMsg())){
                            ToastHint.getInstance().showHint(dEntity.getErrorMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                // The failed path still reads msg.obj as a DocInfoEntity, shows its fields and
                // then adds a network-failure hint.
                case HttpRequestManager.REQUEST_FAILED:
                    dEntity = (DocInfoEntity) msg.obj;
                    String docname = dEntity.getDocname();
                    userName.setText(docname);
                    String docpic = dEntity.getDocpic();
                    // Unlike the success path, docpic is appended to the base path without an
                    // emptiness check.
                    loader.displayImage(HttpRequest.BASEPATH+docpic, userHead, options);
                    String department = dEntity.getDepartment();
                    tvdepartment.setText(department);
                    String title = dEntity.getTitle();
                    tvtitle.setText(title);
                    final String moilephone = dEntity.getMobilephone();
                    tv_phone.setText(moilephone);
                    // This path tests only for null, so an empty number still makes the dial
                    // button visible.
                    if (moilephone != null) {
                        callphone.setVisibility(View.VISIBLE);
                        callphone.setOnClickListener(new OnClickListener() {
                            /**
                             * 拨号
                             */
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + moilephone));
                                startActivity(intent);
                            }
                        });
                    }
                    ToastHint.getInstance().showHint("网络获取失败", Toast.LENGTH_SHORT);
                    break;
                // Code 18 reads nothing from the message and only shows a hint.
                case 18:
                    ToastHint.getInstance().showHint("无法获取数据", Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token matches every pending callback and message, so nothing queued is delivered
        // to this activity's views after destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
