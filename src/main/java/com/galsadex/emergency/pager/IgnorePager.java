/*
 * Builds a page with three selectable rows and a free-text box for the NIHSS11 item, scored 0 to
 * 2. Without a SosMsg, tapping a row stores its score in the inherited ignoreValue, and a
 * TextWatcher mirrors the box into the inherited ignoreText. With a SosMsg that has content,
 * initView shows the saved score and note, blocks typing and attaches no click listeners.
 * Whichever row is chosen gets a checked radio and a back_button label, and the other two get
 * unchecked radios and text_context labels.
 */
package com.galsadex.emergency.pager;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.utils.EditUtils;
import com.galsadex.emergency.view.activity.NihissActivity;

/**
 * 忽视
 */


public class IgnorePager extends BaseNisPager {
    /**
     * The label, radio and row fields come in triples for scores 0, 1 and 2, in ok, feel, heavy
     * order. Only the rows are wired for clicks.
     */
    private TextView ignore_ok;
    private TextView ignore_feel;
    private TextView ignore_heavy;
    private RadioButton rb_ignore_ok;
    private RadioButton rb_ignore_feel;
    private RadioButton rb_ignore_heavy;
    private RelativeLayout rl_ignore_ok;
    private RelativeLayout rl_ignore_feel;
    private RelativeLayout rl_ignore_heavy;
    private EditText ignore_edit;

    public IgnorePager(NihissActivity context) {
        super(context);
    }

    /**
     * This constructor supplies the SosMsg that initView checks to pick read-only display over
     * editing.
     */
    public IgnorePager(NihissActivity context, SosMsg sosMsg
    ) {
        super(context, sosMsg);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.ignore_pager, null);
        ignore_ok = (TextView) view.findViewById(R.id.ignore_ok);
        ignore_feel = (TextView) view.findViewById(R.id.ignore_feel);
        ignore_heavy = (TextView) view.findViewById(R.id.ignore_heavy);
        rb_ignore_ok = (RadioButton) view.findViewById(R.id.rb_ignore_ok);
        rb_ignore_feel = (RadioButton) view.findViewById(R.id.rb_ignore_feel);
        rb_ignore_heavy = (RadioButton) view.findViewById(R.id.rb_ignore_heavy);
        rl_ignore_ok = (RelativeLayout) view.findViewById(R.id.rl_ignore_ok);
        rl_ignore_feel = (RelativeLayout) view.findViewById(R.id.rl_ignore_feel);
        rl_ignore_heavy = (RelativeLayout) view.findViewById(R.id.rl_ignore_heavy);

        ignore_edit = (EditText) view.findViewById(R.id.ignore_edit);
        // The EditUtils filters constrain both typed input and the note restored by setText.
        ignore_edit.setFilters(EditUtils.getInputFilter());
        // Copies the final text into ignoreText after every change. The watcher is attached before
        // the restore step, so the restored note is captured there as well.
        ignore_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ignoreText = s.toString();
            }
        });

        // Restoring requires sosMsg and its content to be non-null. A SosMsg with null content
        // leaves the page with no selection and no click listeners.
        if (sosMsg != null) {
            if (sosMsg.getContent() != null) {
                // Turning off focus prevents keyboard input, so the restored note stays as loaded.
                ignore_edit.setFocusable(false);
                // The saved score selects the row: 0 goes to ok, 1 to feel and 2 to heavy. Other
                // values hit no branch and leave the inflated state. ignoreValue is not assigned
                // while restoring.
                if (sosMsg.getContent().getNIHSS().getNIHSS11() == 0) {
                    rb_ignore_ok.setChecked(true);
                    rb_ignore_feel.setChecked(false);
                    rb_ignore_heavy.setChecked(false);
                    ignore_ok.setTextColor(context.getResources().getColor(R.color.back_button));
                    ignore_feel.setTextColor(context.getResources().getColor(R.color.text_context));
                    ignore_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS11() == 1) {
                    rb_ignore_ok.setChecked(false);
                    rb_ignore_feel.setChecked(true);
                    rb_ignore_heavy.setChecked(false);
                    ignore_feel.setTextColor(context.getResources().getColor(R.color.back_button));
                    ignore_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                    ignore_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS11() == 2) {
                    rb_ignore_ok.setChecked(false);
                    rb_ignore_feel.setChecked(false);
                    rb_ignore_heavy.setChecked(true);
                    ignore_heavy.setTextColor(context.getResources().getColor(R.color.back_button));
                    ignore_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                    ignore_feel.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // When the saved note is null the box and ignoreText are left as they were.
                if (sosMsg.getContent().getNIHSS().getNIHSS11txt() != null) {
                    ignore_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS11txt());
                }
            }
        } else {
            // Rows become clickable only when there is no SosMsg; the pager itself handles the
            // clicks in onClick.
            rl_ignore_ok.setOnClickListener(this);
            rl_ignore_feel.setOnClickListener(this);
            rl_ignore_heavy.setOnClickListener(this);

        }
        return view;
    }

    /**
     * Left empty, because initView performs all binding and restoring.
     */
    @Override
    public void initData() {

    }

    /**
     * Applies the tapped row's selection. Example: tapping rl_ignore_feel checks only
     * rb_ignore_feel and sets ignoreValue to 1. ignore_feel then takes back_button, and ignore_ok
     * and ignore_heavy take text_context. An id not listed does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ignore_ok:
                rb_ignore_ok.setChecked(true);
                rb_ignore_feel.setChecked(false);
                rb_ignore_heavy.setChecked(false);
                ignoreValue = 0;
                ignore_ok.setTextColor(context.getResources().getColor(R.color.back_button));
                ignore_feel.setTextColor(context.getResources().getColor(R.color.text_context));
                ignore_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_ignore_feel:
                rb_ignore_ok.setChecked(false);
                rb_ignore_feel.setChecked(true);
                rb_ignore_heavy.setChecked(false);
                ignoreValue = 1;
                ignore_feel.setTextColor(context.getResources().getColor(R.color.back_button));
                ignore_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                ignore_heavy.setTextColor(context.getResources().getColor(R.color.text_context));

                break;
            // The heavy row is the highest score here and stores 2 in ignoreValue.
            case R.id.rl_ignore_heavy:
                rb_ignore_ok.setChecked(false);
                rb_ignore_feel.setChecked(false);
                rb_ignore_heavy.setChecked(true);
                ignoreValue = 2;
                ignore_heavy.setTextColor(context.getResources().getColor(R.color.back_button));
                ignore_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                ignore_feel.setTextColor(context.getResources().getColor(R.color.text_context));

                break;
        }

    }
}
