/*
 * Label-plus-field row that inflates t_eidt_layout into itself from every constructor. Callers can
 * then set the title and a plain text, make the edit box not clickable, or swap the edit box for
 * the plain text.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;

/**
 * 重写的TextView和EditText的组合布局
 */
public class TvEditLayout extends RelativeLayout {

    private TextView tv_one;//标题
    private TextView e_tv_content;
    private EditText ots_edit;

    private void initView(Context context) {
        // Inflating with this as the root makes the layout's views children of this
        // RelativeLayout, so findViewById can find them right after.
        View.inflate(context, R.layout.t_eidt_layout, this);
        tv_one = (TextView) findViewById(R.id.tv_one);
        e_tv_content = (TextView) findViewById(R.id.e_tv_content);
        ots_edit = (EditText)findViewById(R.id.ots_edit);
    }

    //设置标题
    public void setTitle(String title){
        tv_one.setText(title);
    }

    public void setTextContent(String text){
        e_tv_content.setText(text);
    }

    public void setNotClickable(){
        ots_edit.setClickable(false);
    }

    /**
     * The plain text is shown in place of the edit box.
     */
    public void setTextVisible(){
        e_tv_content.setVisibility(View.VISIBLE);
        ots_edit.setVisibility(View.GONE);
    }

    public TvEditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    public TvEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public TvEditLayout(Context context) {
        super(context);
        this.initView(context);
    }
}
