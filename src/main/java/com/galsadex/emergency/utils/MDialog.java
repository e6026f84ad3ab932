/*
 * Builds a fixed-width Android Dialog from one of two layouts, lets callers chain button or list
 * listeners onto it, and then shows it. Calls must go in the order build or building, then the
 * setters, then show, because every setter and show use the dialog made by the last build. A
 * setter called before any build fails on a null dialog. Each listener is handed that dialog so
 * that its base click handler can close it.
 */
package com.galsadex.emergency.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsadex.emergency.R;

/**
 * 自定义模态框: build 为带确定/取消按钮的提示框, building 为选择列表。
 * Each build call gives this instance a new Dialog; the listeners dismiss the dialog they were set on.
 */
public class MDialog {
    private Dialog dialog;

    public MDialog build(Context context, String title, String msg) {
        create(context, R.layout.mdialog_layout);
        ((TextView) dialog.findViewById(R.id.txt_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.txt_content)).setText(msg);
        return this;
    }

    /**
     * 导管室措施的选择列表(第1-4项即步骤1-4), 最后一项为取消
     */
    public MDialog building(Context context, String title) {
        create(context, R.layout.mdialog_list);
        ((TextView) dialog.findViewById(R.id.txt_title)).setText(title);
        // Item positions run from 0 to 4 in array order, so position 4 is the cancel entry that an
        // item listener receives.
        ListView listView = (ListView) dialog.findViewById(R.id.mdialog_list);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{"急诊PCI", "急诊仅造影", "紧急介入治疗", "紧急仅造影", "取消"}));
        return this;
    }

    private void create(Context context, int layoutId) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 宽度为屏幕短边减100像素
        int width = Math.min(dm.widthPixels, dm.heightPixels) - 100;
        dialog = new Dialog(context, R.style.dialog);
        // The no-title feature has to be requested before setContentView, because Android allows
        // no feature changes after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(false);
        // The width is changed on the window's own attributes and written back with setAttributes
        // so that it takes effect.
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.width = width;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * An empty name keeps the layout's text ("确定").
     */
    public MDialog setPositiveButton(String name, MOnClickListener listener) {
        return setButton(R.id.bt_ok, name, listener);
    }

    public MDialog setNegativeButton(String name, MOnClickListener listener) {
        return setButton(R.id.bt_cancel, name, listener);
    }

    private MDialog setButton(int id, String name, MOnClickListener listener) {
        Button btn = (Button) dialog.findViewById(id);
        if (name != null && !name.equals("")) {
            btn.setText(name);
        }
        // Because the button is made visible here, a button that is never set keeps whatever
        // visibility the layout gives it.
        btn.setVisibility(View.VISIBLE);
        // The listener must not be null; it is given this dialog so that its click handler can
        // dismiss it.
        listener.dialog = dialog;
        btn.setOnClickListener(listener);
        return this;
    }

    public MDialog setPositiveItemType(MItemClickListener listener) {
        listener.dialog = dialog;
        ((ListView) dialog.findViewById(R.id.mdialog_list)).setOnItemClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 按钮点击: 关闭对话框, 子类在 super.onClick 之后做自己的事
     */
    public static class MOnClickListener implements View.OnClickListener {
        private Dialog dialog;

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 列表项点击: 关闭对话框
     */
    public static class MItemClickListener implements AdapterView.OnItemClickListener {
        private Dialog dialog;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
