/*
 * A row with a RadioButton, a title and a divider view, inflated from radio_layout into itself. It
 * keeps a checked flag in step with the button and colours the title by that state. It also
 * carries an int position for callers. Only the AttributeSet constructor reads XML attributes and
 * applies the stored text size to the title.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;

public class RadioLayout extends RelativeLayout {


    private RadioButton rb_checked;
    private TextView tv_title;
    private Context context;
    private String title;
    private View view_id;
    private boolean checked;
    private int position;
    private float fontSize;

    /**
     * Inflating into this view first is needed so that the findViewById calls can find the button,
     * title and divider.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.radio_layout, this);
        fontSize = SharedPreferencesHelper.getInstance().getTextSizes();
        rb_checked = (RadioButton) findViewById(R.id.rb_checked);
        tv_title = (TextView) findViewById(R.id.tv_title);
        view_id = findViewById(R.id.view_id);
    }

    /**
     * GONE also removes the divider from layout, not just from sight.
     */
    public void setVisivity(boolean isFlag){
        if(isFlag){
            view_id.setVisibility(View.VISIBLE);
        }else{
            view_id.setVisibility(View.GONE);
        }
    }

    public RadioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initView(context);
    }

    public RadioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fontSize = SharedPreferencesHelper.getInstance().getTextSizes();
        this.initView(context);
        // Attributes are read by index: 0 is position (default 0), 1 is title, and 2 is checked
        // (default false). The TypedArray is recycled only after the values are applied.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.radio_layout);
        checked = typedArray.getBoolean(2, false);
        title = typedArray.getString(1);
        position = typedArray.getInt(0, 0);

        tv_title.setText(title);
        tv_title.setTextSize(fontSize);
        setChecked(checked);
        typedArray.recycle();
    }

    public RadioLayout(Context context) {
        super(context);
        this.context = context;
        this.initView(context);
    }


    public void setTitle(String title) {
        tv_title.setText(title);
    }


    /**
     * Changes the checked field, the button and the title color.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        rb_checked.setChecked(checked);
        if (checked) {
            tv_title.setTextColor(context.getResources().getColor(R.color.tv_phone));
        } else {
            tv_title.setTextColor(context.getResources().getColor(R.color.black));
        }
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }


    public boolean isChecked() {

        return checked;
    }
}
