/*
 * Shows a single three-way choice with a free-text note and publishes the result into state
 * inherited from BaseNisPager. initView binds the layout and attaches a watcher that copies the
 * note into BaseNisPager.stareText. With a SosMsg that has content, it then shows the stored
 * NIHSS2 choice and note read-only. Without a SosMsg, it wires the rows to onClick, which records
 * the choice in stareValue as 0, 1 or 2.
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

public class StarePager extends BaseNisPager {

    /**
     * Labels, radios and tappable rows for the three choices, scored 0 (two), 1 (part) and 2
     * (force).
     */
    private EditText stare_edit;
    private TextView stare_two;
    private TextView stare_part;
    private TextView stare_force;
    private RadioButton rb_stare_two;
    private RadioButton rb_stare_part;
    private RadioButton rb_stare_force;
    private RelativeLayout rl_stare_two;
    private RelativeLayout rl_stare_part;
    private RelativeLayout rl_stare_force;

    /**
     * With no message, initView builds the editable form.
     */
    public StarePager(NihissActivity context) {
        super(context);
    }

    /**
     * With a message, the form becomes display-only if the message has content.
     */
    public StarePager(NihissActivity context, SosMsg sosMsg) {
        super(context, sosMsg);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.stare_pager, null);
        stare_two = (TextView) view.findViewById(R.id.stare_two);
        stare_part = (TextView) view.findViewById(R.id.stare_part);
        stare_force = (TextView) view.findViewById(R.id.stare_force);
        rb_stare_two = (RadioButton) view.findViewById(R.id.rb_stare_two);
        rb_stare_part = (RadioButton) view.findViewById(R.id.rb_stare_part);
        rb_stare_force = (RadioButton) view.findViewById(R.id.rb_stare_force);
        rl_stare_two = (RelativeLayout) view.findViewById(R.id.rl_stare_two);
        rl_stare_part = (RelativeLayout) view.findViewById(R.id.rl_stare_part);
        rl_stare_force = (RelativeLayout) view.findViewById(R.id.rl_stare_force);
        stare_edit = (EditText) view.findViewById(R.id.stare_edit);
        // setFilters replaces the whole filter array, so only EditUtils' filters apply to the
        // note.
        stare_edit.setFilters(EditUtils.getInputFilter());
        // Attached before the restore code below, so a restored note also flows into stareText.
        stare_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                BaseNisPager.stareText = s.toString();
            }
        });
        // Display-only branch. If sosMsg exists but its content is null, nothing is restored and
        // no row listener is set.
        if (sosMsg != null) {
            if (sosMsg.getContent() != null) {
                stare_edit.setFocusable(false);
                // NIHSS2 == 1, for example, checks rb_stare_part and highlights stare_part. Values
                // outside 0 to 2 leave the layout defaults. stareValue is not written here.
                if (sosMsg.getContent().getNIHSS().getNIHSS2() == 0) {
                    rb_stare_two.setChecked(true);
                    rb_stare_part.setChecked(false);
                    rb_stare_force.setChecked(false);
                    stare_two.setTextColor(context.getResources().getColor(R.color.back_button));
                    stare_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    stare_force.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS2() == 1) {
                    rb_stare_part.setChecked(true);
                    rb_stare_two.setChecked(false);
                    rb_stare_force.setChecked(false);
                    stare_part.setTextColor(context.getResources().getColor(R.color.back_button));
                    stare_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    stare_force.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS2() == 2) {
                    rb_stare_two.setChecked(false);
                    rb_stare_part.setChecked(false);
                    rb_stare_force.setChecked(true);
                    stare_force.setTextColor(context.getResources().getColor(R.color.back_button));
                    stare_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    stare_part.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // A null stored note leaves the field unchanged. Otherwise setText fills it and,
                // through the watcher, stareText.
                if (sosMsg.getContent().getNIHSS().getNIHSS2txt() != null) {
                    stare_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS2txt());
                }
            }
        } else {
            // Registering this pager is the only path into onClick, so only the editable form can
            // change stareValue.
            rl_stare_two.setOnClickListener(this);
            rl_stare_part.setOnClickListener(this);
            rl_stare_force.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Intentionally empty: all setup happens in initView.
     */
    @Override
    public void initData() {

    }

    /**
     * Each case checks one radio and explicitly clears the other two, so exactly one remains
     * checked. For example, tapping rl_stare_force sets stareValue to 2 and colors stare_force
     * back_button. Ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_stare_two:
                rb_stare_two.setChecked(true);
                rb_stare_part.setChecked(false);
                rb_stare_force.setChecked(false);
                stareValue = 0;
                stare_two.setTextColor(context.getResources().getColor(R.color.back_button));
                stare_part.setTextColor(context.getResources().getColor(R.color.text_context));
                stare_force.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_stare_part:
                rb_stare_part.setChecked(true);
                rb_stare_two.setChecked(false);
                rb_stare_force.setChecked(false);
                stareValue = 1;
                stare_part.setTextColor(context.getResources().getColor(R.color.back_button));
                stare_two.setTextColor(context.getResources().getColor(R.color.text_context));
                stare_force.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_stare_force:
                rb_stare_two.setChecked(false);
                rb_stare_part.setChecked(false);
                rb_stare_force.setChecked(true);
                stareValue = 2;
                stare_force.setTextColor(context.getResources().getColor(R.color.back_button));
                stare_two.setTextColor(context.getResources().getColor(R.color.text_context));
                stare_part.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
        }
    }
}
