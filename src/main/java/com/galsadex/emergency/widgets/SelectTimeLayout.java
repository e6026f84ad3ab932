/*
 * A row layout that looks up its title, time text and divider children after inflation and exposes
 * setters for them. setContent picks the text color by checking whether the text equals one of two
 * fixed prompt strings.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;

/**
 * 选择时间的一行: 标题、已选时间(或提示文字)、底部分隔线。子控件来自timelayout布局
 */
public class SelectTimeLayout extends RelativeLayout {
    private TextView tv_title;
    private TextView tv_content;
    private View line;

    public SelectTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The setters use these lookups, so they must not be called before inflation finishes, and
        // the inflated content must contain these ids.
        tv_title = (TextView) findViewById(R.id.time_title);
        tv_content = (TextView) findViewById(R.id.time_content);
        line = findViewById(R.id.time_line);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * 显示时间;提示文字("请选择时间"/"未选择时间")用黑色,选好的时间用高亮色
     */
    public void setContent(String content) {
        tv_content.setText(content);
        // Only exact matches count as prompts; any other string, including an empty one, gets the
        // highlight color.
        boolean hint = "请选择时间".equals(content) || "未选择时间".equals(content);
        tv_content.setTextColor(getResources().getColor(hint ? R.color.black : R.color.tv_phone));
    }

    /**
     * true显示底部分隔线,false隐藏(GONE)
     */
    public void setVisiblity(boolean isFlag) {
        line.setVisibility(isFlag ? View.VISIBLE : View.GONE);
    }
}
