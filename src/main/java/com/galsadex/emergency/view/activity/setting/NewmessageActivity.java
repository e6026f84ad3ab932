/*
 * Shows three on/off alert settings, each loaded from SharedPreferencesHelper when the screen is
 * built. A touch listener per switch flips its flag and saves it on ACTION_DOWN, then on ACTION_UP
 * calls select to refresh the summary text and redraws the switch image. The three flags are
 * fields shared by the listeners and select, while the summary depends only on the sound and
 * vibration flags.
 */
package com.galsadex.emergency.view.activity.setting;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.view.activity.BaseActivity;

/**
 * 新消息提醒
 */
public class NewmessageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView title_back_img;
    private TextView message_title;
    private TextView text_accept;
    private TextView text_voice;
    private TextView text_shake;
    private ImageView sounds_call;//声音接口
    private ImageView new_message_sounds;//新消息声音提示
    private ImageView shake;//震动提示
    private TextView switch_select;//当前状况描述
    /**
     * Mirror the stored preference values; each listener flips its own flag and writes it back at
     * once.
     */
    private boolean sounds_flag;
    private boolean message_flag;
    private boolean shake_flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_newmessage);

        intView();

    }

    /**
     * 初始化控件
     */
    private void intView() {
        // Declared final so the anonymous touch listeners below can use it.
        final SharedPreferencesHelper shPre = SharedPreferencesHelper.getInstance();
        message_title = (TextView) findViewById(R.id.message_title);
        text_accept = (TextView) findViewById(R.id.text_accept);
        text_voice = (TextView) findViewById(R.id.text_voice);
        text_shake = (TextView) findViewById(R.id.text_shake);
        message_title.setTextSize(pSize + 4);
        text_accept.setTextSize(pSize + 2);
        text_voice.setTextSize(pSize + 2);
        text_shake.setTextSize(pSize + 2);


        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        title_back_img.setOnClickListener(this);

        switch_select = (TextView) findViewById(R.id.tv_select);

        sounds_call = (ImageView) findViewById(R.id.sounds_call);//新消息声音
        // The starting image matches the stored value: switch_on for true, switch_off for false.
        sounds_flag = shPre.getStatus();
        if (!sounds_flag) {
            sounds_call.setBackgroundResource(R.drawable.switch_off);
        } else {
            sounds_call.setBackgroundResource(R.drawable.switch_on);
        }
        sounds_call.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // b != !b holds for every boolean, so each ACTION_DOWN flips the flag: a
                        // stored true becomes false and is saved before the finger lifts.
                        if (sounds_flag != !sounds_flag) {
                            sounds_flag = sounds_flag ? false : true;
                        }
                        shPre.setStatus(sounds_flag);
                        break;
                    case MotionEvent.ACTION_UP:
                        // select runs before the image update; both read the flag already flipped
                        // on press.
                        select();
                        if (sounds_flag) {
                            sounds_call.setBackgroundResource(R.drawable.switch_on);
                        } else {
                            sounds_call.setBackgroundResource(R.drawable.switch_off);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        new_message_sounds = (ImageView) findViewById(R.id.new_message_sounds);//新消息提示声音控件
        // Unlike the other two, this flag never affects the summary text, either here or in
        // select.
        message_flag = shPre.getStatus_message();
        if (!message_flag) {
            new_message_sounds.setBackgroundResource(R.drawable.switch_off);
        } else {
            new_message_sounds.setBackgroundResource(R.drawable.switch_on);
        }
        new_message_sounds.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Same flip as the first switch; the new value is persisted on press.
                        if (message_flag != !message_flag) {
                            message_flag = message_flag ? false : true;
                        }
                        shPre.setStatus_message(message_flag);
                        break;
                    case MotionEvent.ACTION_UP:
                        select();
                        if (message_flag) {
                            new_message_sounds.setBackgroundResource(R.drawable.switch_on);
                        } else {
                            new_message_sounds.setBackgroundResource(R.drawable.switch_off);
                        }

                        break;

                }
                return false;
            }
        });

        shake = (ImageView) findViewById(R.id.shake);//震动
        shake_flag = shPre.getstatus_shake();
        if (!shake_flag) {
            shake.setBackgroundResource(R.drawable.switch_off);
        } else {
            shake.setBackgroundResource(R.drawable.switch_on);
        }
        shake.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Same flip again; the vibration value is persisted on press.
                        if (shake_flag != !shake_flag) {
                            shake_flag = shake_flag ? false : true;
                        }
                        shPre.setstatus_shake(shake_flag);
                        break;
                    case MotionEvent.ACTION_UP:
                        select();
                        if (shake_flag) {
                            shake.setBackgroundResource(R.drawable.switch_on);
                        } else {
                            shake.setBackgroundResource(R.drawable.switch_off);
                        }
                        break;

                }
                return false;
            }
        });


        //当界面初始化的时候，根据结果来显示是否已开启或者已关闭
        if (!sounds_flag && !shake_flag) {
            switch_select.setText("已关闭");
        } else {
            switch_select.setText("已开启");
        }
    }

    /**
     * Called from every ACTION_UP after a flag has flipped; for example sound off and vibration on
     * gives 已开启, then turning vibration off gives 已关闭.
     */
    public void select() {
        if (!shake_flag && !sounds_flag) {
            switch_select.setText("已关闭");
        } else {
            switch_select.setText("已开启");
        }
    }

    @Override
    public void onClick(View v) {

        // Only the back image uses this listener; the switches use touch listeners instead.
        switch (v.getId()) {
            case R.id.title_back_img:
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class; nothing needs saving here because each change was
        // written on press.
        super.onDestroy();
    }
}
