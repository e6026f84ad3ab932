/*
 * Form screen that creates a new SOS case. onCreate scales text sizes from pSize and wires the
 * clicks. Two HeadSetPopuWindows pop-ups write the chosen SOS type into sos_type_text and the
 * arrival route into text_type. Pressing create checks the name and age, maps the displayed
 * Chinese labels to numeric codes, and posts them through the request manager with handler as the
 * callback. When the reply carries errorCode 0, handler opens the chat screen for the first
 * returned message, along with a CurrentSOSEntity built from the same form fields, or otherwise
 * opens the main screen, and then closes this form. Touching outside a focused EditText hides the
 * soft keyboard.
 */
package com.galsadex.emergency.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.utils.ToastHint;

import java.util.HashMap;
import java.util.regex.Pattern;

public class AddEmergencyActivity extends BaseActivity implements OnClickListener {

    private TextView add_title;
    private TextView add_name;
    private TextView add_age;
    private TextView add_sex;
    private TextView male_txt;
    private TextView female_txt;
    private TextView from_type_text;
    private TextView sos_type_txt;
    private EditText userText;
    private EditText ageText;
    private RadioButton check_male;
    private RadioButton check_female;

    private Button id_creat;

    private RelativeLayout from;
    private RelativeLayout sos_type_lay;
    private TextView text_type;
    private TextView sos_type_text;

    private ImageView imageView;
    TextView item_popupwindows_1;
    TextView item_popupwindows_2;
    TextView item_popupwindows_3;
    TextView text_none;
    TextView item_transtor;
    TextView item_body;
    TextView item_inner;
    TextView text_hujiu;
    private String docId;
    private SosMsgList sosInfos;

    /**
     * 时间设备id输入框前的文字
     */
    private TextView txt_add_emer_timpicker_preffix;

    /**
     * 时间设备id输入框
     */
    private EditText timePickerEdit;

    /**
     * Created while the activity is built, so messages run on the main thread. The progress dialog
     * is dismissed for every message, whether it reports success or failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            getProgress().dismiss();
            switch (msg.what) {
                case HttpRequestManager.REQUEST_SUCCESS:
                    sosInfos = (SosMsgList) msg.obj;
                    if (sosInfos.getErrorCode() == 0) {
                        // When exist() is true, the first message in the list supplies the sosid
                        // for the chat screen. Otherwise the main screen opens with no extras.
                        if (sosInfos.exist()) {
                            redirectTo(AidChatActivity.class, sosInfos.getMsglst().get(0));
                        } else {
                            redirectTo(MainActivity.class, null);
                        }
                    } else {
                        ToastHint.getInstance().showHint(sosInfos.getErrorMsg(), Toast.LENGTH_SHORT);
                    }
                    break;
                case HttpRequestManager.REQUEST_FAILED:
                    ToastHint.getInstance().showHint("无法获取数据", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_adding);
        docId = SharedPreferencesHelper.getInstance().getDocid();
        if (TextUtils.isEmpty(docId)) {
            MyApplication.getInstance().reLogin("当前用户已掉线,请重新登录");
        }
        add_title = (TextView) findViewById(R.id.add_title);
        add_name = (TextView) findViewById(R.id.add_name);
        add_age = (TextView) findViewById(R.id.add_age);
        add_sex = (TextView) findViewById(R.id.add_sex);
        male_txt = (TextView) findViewById(R.id.male_txt);
        female_txt = (TextView) findViewById(R.id.female_txt);
        from_type_text = (TextView) findViewById(R.id.from_type_text);
        sos_type_txt = (TextView) findViewById(R.id.sos_type_txt);
        // pSize comes from BaseActivity. The title uses pSize+4, the labels and inputs pSize+2,
        // and the create button pSize+3.
        add_title.setTextSize(pSize + 4);
        add_name.setTextSize(pSize + 2);
        add_age.setTextSize(pSize + 2);
        add_sex.setTextSize(pSize + 2);
        male_txt.setTextSize(pSize + 2);
        female_txt.setTextSize(pSize + 2);
        from_type_text.setTextSize(pSize + 2);
        sos_type_txt.setTextSize(pSize + 2);

        imageView = (ImageView) findViewById(R.id.title_back_img);
        imageView.setOnClickListener(this);

        userText = (EditText) findViewById(R.id.creat_name);
        userText.setTextSize(pSize + 2);
        ageText = (EditText) findViewById(R.id.creat_age);
        ageText.setTextSize(pSize + 2);
        check_male = (RadioButton) findViewById(R.id.check_male);
        check_female = (RadioButton) findViewById(R.id.check_female);

        from = (RelativeLayout) findViewById(R.id.from_type);
        sos_type_lay = (RelativeLayout) findViewById(R.id.sos_type_lay);
        text_type = (TextView) findViewById(R.id.text_type);
        text_type.setTextSize(pSize + 2);

        sos_type_text = (TextView) findViewById(R.id.sos_type);
        sos_type_text.setTextSize(pSize + 2);

        id_creat = (Button) findViewById(R.id.id_creat);
        id_creat.setTextSize(pSize + 3);

        txt_add_emer_timpicker_preffix = findViewById(R.id.txt_add_emer_timpicker_preffix);
        txt_add_emer_timpicker_preffix.setTextSize(pSize + 2);
        timePickerEdit = findViewById(R.id.edit_add_emer_timepicker_input);
        timePickerEdit.setTextSize(pSize + 2);

        from.setOnClickListener(this);
        sos_type_lay.setOnClickListener(this);
        id_creat.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.sos_type_lay:
                // The pop-up shows itself inside its constructor, so no reference is kept. Both
                // pop-ups use the from view only for its window token, and sit at the bottom of
                // the screen.
                HeadSetPopuWindows headSetPopuWindows = new HeadSetPopuWindows(this, from, R.layout.popuwindow);

                break;

            case R.id.from_type:
                HeadSetPopuWindows headSetPopuWindows_1 = new HeadSetPopuWindows(this, from, R.layout.popuwindow_1);
                break;

            case R.id.id_creat:
                // Only the name is required here. Age and the other fields are checked or
                // defaulted in postMessage.
                if (TextUtils.isEmpty(userText.getText().toString().trim())) {
                    ToastHint.getInstance().showHint("姓名不能为空", Toast.LENGTH_SHORT);
                } else {
                    postMessage();

                }
                break;
            default:
                break;
        }

    }

    /**
     * These values are kept as fields because the server reply arrives later, and redirectTo and
     * generateEntity read them then.
     */
    private String patientname;
    String sos_type;
    String sosway;
    String sex;

    /**
     * 创建sos
     */
    private void postMessage() {
        patientname = userText.getText().toString();
        String age = ageText.getText().toString();
        String sos_text = sos_type_text.getText().toString();
        String from_way = text_type.getText().toString();
        // An empty age is sent as "0". A non-empty age must pass selectAge, or a hint is shown and
        // nothing is sent.
        if (TextUtils.isEmpty(age)) {
            age = "0";
        } else {
            if (!selectAge(age)) {
                ToastHint.getInstance().showHint("请输入年龄合法值 1~120");
                return;
            }
        }
        // Sex codes: 1 for male, 2 for female, 0 when neither button is checked.
        if (check_male.isChecked()) {
            sex = "1";
        } else if (check_female.isChecked()) {
            sex = "2";
        } else {
            sex = "0";
        }
        // The label text must equal one of these strings exactly for a code to be assigned. The
        // same holds for the route labels below, which map to codes 1 to 4.
        if (sos_text.equals("待诊断")) {
            sos_type = "0";
        } else if (sos_text.equals("胸痛")) {
            sos_type = "1";
        } else if (sos_text.equals("卒中")) {
            sos_type = "2";
        }
        if (from_way.equals("呼救")) {
            sosway = "1";
        } else if (from_way.equals("转院")) {
            sosway = "2";
        } else if (from_way.equals("自行来院")) {
            sosway = "3";
        } else if (from_way.equals("院内发病")) {
            sosway = "4";
        }
        // The device id is optional. A blank field is sent as an empty string.
        String timePickerStr = "";
        if(!TextUtils.isEmpty(timePickerEdit.getText().toString())){
            timePickerStr=timePickerEdit.getText().toString();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("docid", docId);
        params.put("patientname", patientname);
        params.put("sex", sex);
        params.put("age", age);
        params.put("sos_type", sos_type);
        params.put("sosway", sosway);
        params.put("timedevcieid", timePickerStr);
        // The request runs asynchronously and reports to handler. The progress dialog opened next
        // is dismissed there.
        MyApplication.getInstance().getRequestManager().CreateSos(params, handler);
        getProgress().show(this);

    }

    /**
     * Extras are attached only when a message is given, that is, for the chat screen. Calling
     * finish removes the form from the back stack.
     */
    private void redirectTo(Class<?> cls, SosMsg msg) {
        Intent intent = new Intent(AddEmergencyActivity.this, cls);
        if (msg != null) {
            CurrentSOSEntity sosEntity = generateEntity(msg);
            intent.putExtra("patientname", patientname);
            intent.putExtra("sosId", msg.getSosid());
            intent.putExtra("sostype", Integer.parseInt(sos_type));
            intent.putExtra("sosEntity", sosEntity);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The entity is rebuilt from the current form fields and the sex code stored by postMessage.
     * An empty age field becomes 0, matching what was sent.
     */
    private CurrentSOSEntity generateEntity(SosMsg msg) {
        CurrentSOSEntity sosEntity = new CurrentSOSEntity();
        sosEntity.setPatientname(patientname);
        if (TextUtils.isEmpty(ageText.getText().toString())) {
            sosEntity.setAge(0);
        } else {
            sosEntity.setAge(Integer.valueOf(ageText.getText().toString()));
        }
        sosEntity.setSex(Integer.valueOf(sex));
        sosEntity.setSosway(sosway);

        sosEntity.setSostype(Integer.valueOf(sos_type));
        sosEntity.setDeviceserial(timePickerEdit.getText().toString());
        sosEntity.setSosid(msg.getSosid());
        sosEntity.setSostype(Integer.valueOf(sos_type));
        return sosEntity;
    }

    /**
     * 创建popwindows
     *
     */
    public class HeadSetPopuWindows extends PopupWindow implements OnClickListener {

        /**
         * Inflates the given layout, starts its entry animations and shows itself at once. layId
         * decides which option set is wired: SOS types for popuwindow, arrival routes for
         * popuwindow_1. Both layouts must contain linrear_popup and item_popupwindows_cancel.
         */
        public HeadSetPopuWindows(Context mContext, View parent, int layId) {
            View root = View.inflate(mContext, layId, null);
            //弹出动画效果
            root.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_popu_ins));
            LinearLayout ll_popup = (LinearLayout) root
                    .findViewById(R.id.linrear_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            // A background drawable is set together with outside-touchable, so a tap outside the
            // window dismisses it.
            setBackgroundDrawable(new ColorDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(root);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();


            // The option views are stored in fields of the enclosing activity, so onClick can read
            // their text later.
            if (layId == R.layout.popuwindow) {
                /**
                 * sos类型
                 */
                item_popupwindows_1 = (TextView) root.findViewById(R.id.item_popupwindows_1);
                item_popupwindows_1.setTextSize(pSize + 3);
                item_popupwindows_2 = (TextView) root.findViewById(R.id.item_popupwindows_2);
                item_popupwindows_2.setTextSize(pSize + 3);
                item_popupwindows_3 = (TextView) root.findViewById(R.id.item_popupwindows_3);
                item_popupwindows_3.setTextSize(pSize + 3);
                item_popupwindows_1.setOnClickListener(this);
                item_popupwindows_2.setOnClickListener(this);
                item_popupwindows_3.setOnClickListener(this);
            } else if (layId == R.layout.popuwindow_1) {
                /**
                 * 来源
                 */
                text_none = (TextView) root.findViewById(R.id.text_none);
                text_none.setTextSize(pSize + 3);
                item_transtor = (TextView) root.findViewById(R.id.item_transtor);
                item_transtor.setTextSize(pSize + 3);
                item_body = (TextView) root.findViewById(R.id.item_body);
                item_body.setTextSize(pSize + 3);
                item_inner = (TextView) root.findViewById(R.id.item_inner);
                item_inner.setTextSize(pSize + 3);
                text_none.setOnClickListener(this);
                item_transtor.setOnClickListener(this);
                item_body.setOnClickListener(this);
                item_inner.setOnClickListener(this);
            }


            TextView item_popupwindows_cancel = (TextView) root
                    .findViewById(R.id.item_popupwindows_cancel);
            item_popupwindows_cancel.setTextSize(pSize + 3);
            item_popupwindows_cancel.setOnClickListener(this);

        }


        /**
         * Each option copies its own text into the matching form label and then closes. An
         * option's label text is what postMessage later maps to a code.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_popupwindows_cancel:
                    dismiss();
                    break;
                case R.id.item_popupwindows_1:
                    sos_type_text.setText(item_popupwindows_1.getText().toString());
                    dismiss();
                    break;
                case R.id.item_popupwindows_2:
                    sos_type_text.setText(item_popupwindows_2.getText().toString());
                    dismiss();
                    break;
                case R.id.item_popupwindows_3:
                    sos_type_text.setText(item_popupwindows_3.getText().toString());
                    dismiss();
                    break;
                case R.id.text_none:
                    text_type.setText(text_none.getText().toString());
                    dismiss();
                    break;
                case R.id.item_transtor:
                    text_type.setText(item_transtor.getText().toString());
                    dismiss();
                    break;
                case R.id.item_body:
                    text_type.setText(item_body.getText().toString());
                    dismiss();
                    break;
                case R.id.item_inner:
                    text_type.setText(item_inner.getText().toString());
                    dismiss();
                    break;
                default:
                    break;
            }

        }
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lands outside its
     * window bounds. Example: an EditText at left 100, top 200, width 300, height 50 spans x
     * 100..400 and y 200..250, so a touch at (50, 220) returns true. The comparisons are strict,
     * so a touch exactly on an edge also counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. Every event still passes on to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 年龄正则表达式
     */
    public boolean selectAge(String age) {
        boolean flag = false;
        // Accepts 1 to 99 through [1-9][0-9]?, 100 to 119 through 1[01][0-9], and 120 itself.
        // Values such as "0", "07" and "121" fail.
        String regex = "^(?:[1-9][0-9]?|1[01][0-9]|120)$";
        if (Pattern.matches(regex, age)) {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so that a reply arriving after destruction does not
        // navigate or touch views.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
