/*
 * Lets the signed-in doctor edit their name, sex, mobile number and avatar, then sends the changes
 * to the server. onCreate reads the doctor id from shared preferences and the old values from the
 * launching intent, and initview fills the form from those values and from the local database
 * record. The avatar goes through two popup windows, a runtime permission request, the camera or
 * an album picker and a crop screen; each step comes back through onActivityResult and leaves the
 * chosen image in file2. Saving checks the form, builds a parameter map with the image as Base64,
 * and the handler applies the server reply to the local database and closes the screen.
 */
package com.galsadex.emergency.view.activity.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.utils.FileUpload;
import com.galsadex.emergency.utils.PemissionRequest;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.activity.BaseActivity;

import java.io.File;
import java.util.HashMap;

/**
 * Implements the click listener itself so the back arrow, the avatar and the save button share the
 * single onClick dispatcher below.
 */
public class ModifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView modify_title;
    private TextView name;
    private TextView text_sex;
    private TextView sex_man;
    private TextView sex_woman;
    private TextView text_phone;

    private ImageView userHead;
    private EditText userName;
    private String oldName;
    /**
     * Holds the name as it was sent by the last save request; the handler reuses it after the
     * server confirms, not the live text field.
     */
    private String moidfiedName;
    private EditText userPhone;

    private String oldphoneNum;
    private String phoneNum;
    private String oldSex;
    private String sex;
    private ImageView title_back_img;
    private InputMethodManager imm;
    private Button modifySave;
    private RadioGroup uSexRg;
    private RadioButton uSexManRb;
    private RadioButton uSexWomanRb;
    private DocInfoEntity docInfoEntity;
    private String docId;
    /**
     * The avatar image chosen on this screen. It is set to the camera target before capture and
     * replaced by the cropped or album image; null means no new avatar, which is sent as an empty
     * docpic.
     */
    private File file2;
    /**
     * Request codes that tell apart the camera, crop and album results in onActivityResult.
     */
    private static final int CALL_CAMERA_CODE = 0;
    private static final int CALL_CROP_IMAGE_CODE = 100;
    /**
     * Path of the last accepted cropped or album image; used to roll file2 back when a later
     * capture or crop is cancelled, and by the view-avatar button.
     */
    private String headpath;
    private static final int CALL_PHOTO_CODE = 101;
    /**
     * Full server address of the stored avatar, built from BASEPATH plus the picture path; stays
     * null when the record has no picture.
     */
    private String uri;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 修改用户信息
                case HttpRequestManager.REQUEST_SUCCESS:
                    docInfoEntity = (DocInfoEntity) msg.obj;
                    if (docInfoEntity != null && docInfoEntity.getErrorCode() == 0) {
                        // Writes the name captured in updataModify at send time, so edits made
                        // while the request was running are not stored.
                        EmergencyDBManager.getInstance().setUpdataDoctor(docId, moidfiedName, null);
                        finish();

                    } else {
                        ToastHint.getInstance().showHint(docInfoEntity.getErrorMsg(), Toast.LENGTH_SHORT);
                    }
                    break;
                // 请求失败
                case HttpRequestManager.REQUEST_FAILED:
                    ToastHint.getInstance().showHint("请求失败", Toast.LENGTH_SHORT);
                    break;
            }
            // Runs after every message, including unknown codes, so the progress dialog shown by
            // the save click is always closed.
            getProgress().dismiss();
        }
    };
    /**
     * Binds the views, scales text from pSize (title +4, labels and fields +2, save button +3) and
     * prefills the form. It reads docId and the old values, so onCreate must set them before
     * calling it.
     */
    private void initview() {
        modify_title = (TextView) findViewById(R.id.modify_title);
        name = (TextView) findViewById(R.id.name);
        text_sex = (TextView) findViewById(R.id.text_sex);
        sex_man = (TextView) findViewById(R.id.sex_man);
        sex_woman = (TextView) findViewById(R.id.sex_woman);

        text_phone = (TextView) findViewById(R.id.text_phone);
        modify_title.setTextSize(pSize + 4);
        name.setTextSize(pSize + 2);
        text_sex.setTextSize(pSize + 2);
        sex_man.setTextSize(pSize + 2);
        sex_woman.setTextSize(pSize + 2);
        text_phone.setTextSize(pSize + 2);
        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        title_back_img.setOnClickListener(this);

        // 修改头像
        userHead = (ImageView) findViewById(R.id.user_modify_head);
        // docId is parsed as an int here, so a non-numeric id throws NumberFormatException before
        // the screen is filled.
        DocInfoEntity dEntity = EmergencyDBManager.getInstance().getDocInfo(Integer.parseInt(docId));
        // Falls back to the default drawable when there is no record or the picture path is null
        // or empty; uri then stays null.
        if (dEntity != null && dEntity.getDocpic() != null) {
            String docpic = dEntity.getDocpic();
            if (!TextUtils.isEmpty(docpic)) {
                uri = HttpRequest.BASEPATH + dEntity.getDocpic();
                loader.displayImage(uri, userHead, options);
            } else {
                loader.displayImage("drawable://2130837666", userHead, options);
            }
        } else {
            loader.displayImage("drawable://2130837666", userHead, options);
        }
        userHead.setOnClickListener(this);
        // 修改姓名
        userName = (EditText) findViewById(R.id.user_modify_name);
        userName.setTextSize(pSize + 2);
        // 设置默认姓名
        if (!TextUtils.isEmpty(oldName)) {
            userName.setText(oldName);
        }
        // Lets the name field take focus on touch so the keyboard can open for editing.
        userName.setFocusableInTouchMode(true);

        uSexRg = (RadioGroup) findViewById(R.id.user_sex);
        uSexRg.setOnCheckedChangeListener(new SexCheckedChangeListener());
        uSexManRb = (RadioButton) findViewById(R.id.user_sex_man);
        uSexWomanRb = (RadioButton) findViewById(R.id.user_sex_woman);
        // 设置默认性别
        if (!TextUtils.isEmpty(oldSex) && oldSex.equals("1")) {
            uSexManRb.setChecked(true);
        } else if (!TextUtils.isEmpty(oldSex) && oldSex.equals("2")) {
            uSexWomanRb.setChecked(true);
        }

        modifySave = (Button) findViewById(R.id.modify_save_bt);
        modifySave.setTextSize(pSize + 3);
        modifySave.setOnClickListener(this);

        // 修改手机号
        userPhone = (EditText) findViewById(R.id.user_modify_phone);
        userPhone.setTextSize(pSize + 2);
        // 设置默认手机号
        if (!TextUtils.isEmpty(oldphoneNum)) {
            userPhone.setText(oldphoneNum);
        }

    }

    /**
     * Reads the stored doctor id and the old name, sex and phone from the intent extras before
     * initview uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify);

        docId = SharedPreferencesHelper.getInstance().getDocid();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The image options must be set before initview, because initview passes them to
        // displayImage for the avatar.
        options = MyApplication.getInstance().getLoadUtils().getOptionsFrom();
        oldName = getIntent().getStringExtra("usrName");
        oldSex = getIntent().getStringExtra("usrSex");
        oldphoneNum = getIntent().getStringExtra("usrMoilephone");

        initview();

    }

    /**
     * Keeps the path of the pending image so that, if the activity is recreated while the camera
     * is open, the capture result can still find the file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(file2!=null){
            outState.putString("filePath", file2.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String filePath = savedInstanceState.getString("filePath");
        // Restores the path only when file2 was not already set again during recreation.
        if(file2==null && filePath!=null){
            file2 = new File(filePath);
        }

    }

    /**
     * Hides the soft keyboard before every click. Both avatar ids open the same avatar menu.
     */
    @Override
    public void onClick(View v) {
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            // 修改用户头像
            case R.id.user_modify_head:
                new HeadSetPopuWindows(this, userHead);
                break;
            case R.id.user_modify_head_1:
                new HeadSetPopuWindows(this, userHead);
                break;
            // 点击保存修改信息
            case R.id.modify_save_bt:
                // The progress dialog is shown before validation; every rejecting branch in
                // updataModify dismisses it, and the handler dismisses it after a reply.
                getProgress().show(this);
                updataModify();
                break;
            case R.id.title_back_img:
                finish();
                break;
            default:
                break;

        }

    }

    // 保存修改信息
    private void updataModify() {
        // The phone number is trimmed but the name is taken as typed. The sex comes from the radio
        // buttons rather than from the change listener.
        moidfiedName = userName.getText().toString();
        phoneNum = userPhone.getText().toString().trim();
        if (uSexManRb.isChecked()) {
            sex = "1";
        } else if (uSexWomanRb.isChecked()) {
            sex = "2";
        } else {
            sex = "0";
        }

        if (phoneNum.isEmpty()) {
            phoneNum = "";
        }
        // An empty phone number is allowed, but a non-empty one must have at least 5 characters.
        // For example, "1234" is rejected and "12345" is sent.
        if (!phoneNum.isEmpty() && phoneNum.length() < 5) {
            getProgress().dismiss();
            ToastHint.getInstance().showHint("请输入正确的手机号", Toast.LENGTH_SHORT);
        } else if (moidfiedName.isEmpty() || sex.isEmpty()) {
            getProgress().dismiss();
            ToastHint.getInstance().showHint("请输入姓名", Toast.LENGTH_SHORT);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("docid", docId);
            params.put("docname", moidfiedName);
            params.put("docsex", sex);
            params.put("docmobilephone", phoneNum);
            // Sends an empty docpic when no new image was chosen; otherwise the image file is sent
            // as a Base64 string.
            if (file2==null) {
                params.put("docpic", "");
            } else {
                params.put("docpic", FileUpload.Bitmap2StrByBase64(file2));
            }

            // The reply comes back as a message to the handler above, which closes the screen on
            // success.
            MyApplication.getInstance().getRequestManager().UpdateDocInfo(params, handler);
        }
    }

    /**
     * Drives the avatar flow. A camera result opens the crop screen, and a crop or album result
     * with code 7 brings back the image path in the "HeadImage" extra, which becomes the new
     * avatar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALL_CAMERA_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // If file2 was lost, the screen restarts itself with the same old values so the
                // form reloads, and then finishes this instance.
                if(file2!=null){
                    String path = file2.getPath();
                    Intent intent = new Intent(this, CropImageActivity.class);
                    intent.putExtra("photoPath", path);
                    startActivityForResult(intent, CALL_CROP_IMAGE_CODE);
                }else{
                    ToastHint.getInstance().showHint("照片获取失败,请重试");
                    Intent intent = new Intent(this, ModifyActivity.class);
                    intent.putExtra("usrName", oldName);
                    intent.putExtra("usrSex", oldSex);
                    intent.putExtra("usrMoilephone", oldphoneNum);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Cancelled capture: file2 goes back to the last accepted image, or to null, so
                // the unused camera target is not uploaded.
                file2 = TextUtils.isEmpty(headpath) ? null : new File(headpath);
            }
        } else if (requestCode == CALL_CROP_IMAGE_CODE) {
            // The crop screen reports success with result code 7. Any other code rolls file2 back
            // in the same way as a cancelled capture.
            if (resultCode == 7) {
                headpath = data.getStringExtra("HeadImage");
                upDateUserState(headpath);
            } else {
                file2 = TextUtils.isEmpty(headpath) ? null : new File(headpath);
            }
        } else if (requestCode == CALL_PHOTO_CODE) {
            // Album result; any code other than 7 leaves file2 as it was.
            if (resultCode == 7) {
                headpath = data.getStringExtra("HeadImage");
                upDateUserState(headpath);
            }
        }
    }

    /**
     * Drops queued messages so a late server reply is not handled after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * 显示选择的本地头像
     * @param headImage
     */
    private void upDateUserState(String headImage) {
        file2 = new File(headImage);
        loader.displayImage("file://" + file2, userHead, options);
    }

    // 头像管理
    @SuppressWarnings("deprecation")
    public class PicPopuWindwows extends PopupWindow {
        Context context;

        public PicPopuWindwows(Context mContext, View parent) {
            context = mContext;
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_popu_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            setBackgroundDrawable(new ColorDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // The popup is shown from its constructor, so creating an instance is enough to
            // display it.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button cameraBtn = (Button) view.findViewById(R.id.item_popupwindows_camera);
            cameraBtn.setTextSize(pSize);
            Button photoBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            photoBtn.setTextSize(pSize);
            Button cancleBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            cancleBtn.setTextSize(pSize);
            cameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the runtime check the camera is opened directly; the camera choice
                    // also asks for the storage permissions because the photo is written to
                    // external storage.
                    if (PemissionRequest.getInstance().checkBuildVersion()) {
                        String[] pemission = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PemissionRequest.getInstance().requestMultiPermission(ModifyActivity.this, pemission, 2, locakCallback);
                    } else {
                        callCamera();
                    }
                    dismiss();
                }
            });

            photoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PemissionRequest.getInstance().checkBuildVersion()) {
                        String[] pemission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PemissionRequest.getInstance().requestMultiPermission(ModifyActivity.this, pemission, 1, locakCallback);
                    } else {
                        callPhoto();
                    }
                    dismiss();
                }
            });


            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    /**
     * 性别选择监听
     * 
     */
    private class SexCheckedChangeListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (R.id.user_sex_man == checkedId) {
                uSexManRb.setChecked(true);
            } else if (R.id.user_sex_woman == checkedId) {
                uSexWomanRb.setChecked(true);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public class HeadSetPopuWindows extends PopupWindow {

        public HeadSetPopuWindows(final Context mContext, final View parent) {
            View rootView = View.inflate(mContext, R.layout.item_popupwindows_head, null);
            rootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_popu_ins));
            LinearLayout ll_popup = (LinearLayout) rootView.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(new ColorDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(rootView);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) rootView.findViewById(R.id.item_popupwindows_changehead);
            bt1.setTextSize(pSize);
            Button bt2 = (Button) rootView.findViewById(R.id.item_popupwindows_lookhead);
            bt2.setTextSize(pSize);
            Button bt3 = (Button) rootView.findViewById(R.id.item_popupwindows_cancel);
            bt3.setTextSize(pSize);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PicPopuWindwows(mContext, parent);
                    dismiss();
                }
            });

            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shows the newly chosen local image when there is one; otherwise it shows the
                    // server avatar address, or an empty path when the record has no picture.
                    if (headpath != null && !headpath.equals("")) {
                        // 查看放大的图片
                        Intent intent = new Intent(ModifyActivity.this, BigPicActivity.class);
                        intent.putExtra("bigPhotoPath", headpath);
                        startActivity(intent);
                        dismiss();
                    } else {
                        Intent intent = new Intent(ModifyActivity.this, BigPicActivity.class);
                        if(uri==null){
                            uri="";
                        }
                        intent.putExtra("bigPhotoPath", uri);
                        startActivity(intent);
                        dismiss();
                    }
                }
            });

            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    /**
     * Opens the album picker, whose result arrives under CALL_PHOTO_CODE.
     */
    protected void callPhoto() {
        Intent intent = new Intent(this, AlbumSingleActivity.class);
        startActivityForResult(intent, CALL_PHOTO_CODE);
    }

    /**
     * Starts the camera only when external storage is mounted; otherwise nothing happens and no
     * message is shown.
     */
    protected void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String dirpath = Environment.getExternalStorageDirectory() + "/mEmergency/temp/";
            File dir = new File(dirpath);
            if (!dir.exists()) {
                // mkdirs also creates mEmergency when it does not exist yet.
                dir.mkdirs();
            }
            // Each capture gets a unique name from the current time in milliseconds, for example
            // 123456789.jpg under the temp folder.
            String filepath = dirpath + System.currentTimeMillis() + ".jpg";
            // file2 is set before the camera starts so the CALL_CAMERA_CODE result knows where the
            // photo was written.
            file2 = new File(filepath);
            Uri u = Uri.fromFile(file2);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(intent, CALL_CAMERA_CODE);

        }
    }

    /**
     * 动态权限
     */
    PemissionRequest.RPermissionCallback locakCallback = new PemissionRequest.RPermissionCallback() {
        // Codes 1 and 2 match those passed by the album and camera buttons; a denied request does
        // nothing.
        @Override
        public void onPermissionGrant(int requestCode, @NonNull String[] permissions) {
            if (requestCode == 1) {
                callPhoto();
            } else if (requestCode == 2) {
                callCamera();
            }
        }

        @Override
        public void onPermissionDeny(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        }
    };

    /**
     * Hands the system result to PemissionRequest, which calls locakCallback for the code that was
     * requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PemissionRequest.getInstance().handlerPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 隐藏软键盘
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token is ignored, so no keyboard call is made when nothing has focus.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 点击空白部分键盘消失
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when an EditText has focus and the touch falls outside its rectangle.
        // For example, with left 100 and width 200, a touch at x = 350 is outside and returns
        // true.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, so the keyboard hides on a tap outside the
        // focused field; the event is then always passed on as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
