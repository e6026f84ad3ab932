/*
 * Container that inflates the eidt_layout resource into itself from each of its three
 * constructors, so it looks the same whether it is created in code or from XML.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsadex.emergency.R;

public class EditLayout extends RelativeLayout {

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children directly to this layout.
        View.inflate(context, R.layout.eidt_layout, this);
    }

    public EditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public EditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditLayout(Context context) {
        super(context);
        initView(context);
    }

}
