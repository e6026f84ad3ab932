/*
 * Builds one page of a multi-page scoring screen for a four-level language item, working in one of
 * two modes chosen by the inherited sosMsg. With no message, the four rows are clickable. onClick
 * keeps one radio button checked, highlights its label and stores the score 0 to 3 in lanValue.
 * Any note typed in the edit box is copied into the shared static BaseNisPager.lanText. With a
 * message that has content, the page instead shows the stored NIHSS9 score and note and wires no
 * click handlers. initView must run before onClick, since it fills every view field that onClick
 * uses.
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
 * 语言
 */
public class LanguagePager extends BaseNisPager {


    /**
     * Whole rows act as the click targets; initView registers this pager as their listener only
     * when there is no stored message, so a displayed record cannot be changed by tapping.
     */
    private RelativeLayout rl_lan_ok;
    private RelativeLayout rl_lan_mind;
    private RelativeLayout rl_lan_heavy;
    private RelativeLayout rl_lan_cant;
    /**
     * One radio button per level; they are checked in code, and every branch sets all four so that
     * one is checked at a time.
     */
    private RadioButton rb_lan_ok;
    private RadioButton rb_lan_mind;
    private RadioButton rb_lan_heavy;
    private RadioButton rb_lan_cant;
    /**
     * Labels beside the radio buttons; the chosen one gets the back_button colour and the other
     * three get text_context.
     */
    private TextView lan_ok;
    private TextView lan_mind;
    private TextView lan_heavy;
    private TextView lan_cant;
    /**
     * Free-text note box, limited by EditUtils.getInputFilter and mirrored into
     * BaseNisPager.lanText.
     */
    private EditText lan_edit;

    public LanguagePager(NihissActivity activity) {
        super(activity);
    }

    public LanguagePager(NihissActivity context, SosMsg sosMsg) {
        super(context, sosMsg);
    }

    /**
     * 初始化界面
     */
    @Override
    public View initView() {
        // Inflated with a null parent, so the caller has to attach the returned view itself.
        View view = View.inflate(context, R.layout.language_pager, null);
        lan_ok = view.findViewById(R.id.lan_ok);
        lan_mind = view.findViewById(R.id.lan_mind);
        lan_heavy = view.findViewById(R.id.lan_heavy);
        lan_cant = view.findViewById(R.id.lan_cant);
        rb_lan_ok = view.findViewById(R.id.rb_lan_ok);
        rb_lan_mind = view.findViewById(R.id.rb_lan_mind);
        rb_lan_heavy = view.findViewById(R.id.rb_lan_heavy);
        rb_lan_cant = view.findViewById(R.id.rb_lan_cant);
        rl_lan_ok = view.findViewById(R.id.rl_lan_ok);
        rl_lan_mind = view.findViewById(R.id.rl_lan_mind);
        rl_lan_heavy = view.findViewById(R.id.rl_lan_heavy);
        rl_lan_cant = view.findViewById(R.id.rl_lan_cant);
        lan_edit = view.findViewById(R.id.lan_edit);
        lan_edit.setFilters(EditUtils.getInputFilter());
        // Each change, including the setText used below to show a stored note, replaces the static
        // lanText, which any other code reading that field then sees; the before and on callbacks
        // do nothing.
        lan_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                BaseNisPager.lanText = s.toString();
            }
        });
        // A message with content is shown for viewing, and no message enables entry. A message
        // whose content is null gets neither the stored values nor click listeners.
        if (sosMsg != null) {
            if (sosMsg.getContent() != null) {
                // Stops keyboard editing of the shown note.
                lan_edit.setFocusable(false);
                // The stored score picks the row to mark, e.g. NIHSS9 == 2 checks rb_lan_heavy and
                // colours lan_heavy; a value outside 0 to 3 matches no branch and leaves the
                // radios and labels as inflated.
                if (sosMsg.getContent().getNIHSS().getNIHSS9() == 0) {
                    rb_lan_ok.setChecked(true);
                    rb_lan_mind.setChecked(false);
                    rb_lan_heavy.setChecked(false);
                    rb_lan_cant.setChecked(false);
                    lan_ok.setTextColor(context.getResources().getColor(R.color.back_button));
                    lan_mind.setTextColor(context.getResources().getColor(R.color.text_context));
                    lan_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                    lan_cant.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS9() == 1) {
                    rb_lan_ok.setChecked(false);
                    rb_lan_mind.setChecked(true);
                    rb_lan_heavy.setChecked(false);
                    rb_lan_cant.setChecked(false);
                    lan_mind.setTextColor(context.getResources().getColor(R.color.back_button));
                    lan_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                    lan_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                    lan_cant.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS9() == 2) {
                    rb_lan_ok.setChecked(false);
                    rb_lan_mind.setChecked(false);
                    rb_lan_heavy.setChecked(true);
                    rb_lan_cant.setChecked(false);
                    lan_heavy.setTextColor(context.getResources().getColor(R.color.back_button));
                    lan_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                    lan_mind.setTextColor(context.getResources().getColor(R.color.text_context));
                    lan_cant.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS9() == 3) {
                    rb_lan_ok.setChecked(false);
                    rb_lan_mind.setChecked(false);
                    rb_lan_heavy.setChecked(false);
                    rb_lan_cant.setChecked(true);
                    lanValue = 3;
                    lan_cant.setTextColor(context.getResources().getColor(R.color.back_button));
                    lan_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                    lan_mind.setTextColor(context.getResources().getColor(R.color.text_context));
                    lan_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // Only a non-null note is copied in; because setText fires the watcher above,
                // lanText then holds the stored note as well.
                if (sosMsg.getContent().getNIHSS().getNIHSS9txt() != null) {
                    lan_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS9txt());
                }

            }
        } else {
            // Entry mode: all four rows route taps to onClick below.
            rl_lan_ok.setOnClickListener(this);
            rl_lan_mind.setOnClickListener(this);
            rl_lan_heavy.setOnClickListener(this);
            rl_lan_cant.setOnClickListener(this);
        }
        return view;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {


    }

    /**
     * Handles a tap on one of the four rows by checking its radio, unchecking the rest, recording
     * the score and recolouring the labels. For example, tapping rl_lan_mind leaves only
     * rb_lan_mind checked and sets lanValue to 1. Views with any other id match no case and change
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_lan_ok:
                rb_lan_ok.setChecked(true);
                rb_lan_mind.setChecked(false);
                rb_lan_heavy.setChecked(false);
                rb_lan_cant.setChecked(false);
                // Scores run 0 to 3 in row order and stay in the inherited lanValue for other code
                // to read.
                lanValue = 0;
                lan_ok.setTextColor(context.getResources().getColor(R.color.back_button));
                lan_mind.setTextColor(context.getResources().getColor(R.color.text_context));
                lan_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                lan_cant.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_lan_mind:
                rb_lan_ok.setChecked(false);
                rb_lan_mind.setChecked(true);
                rb_lan_heavy.setChecked(false);
                rb_lan_cant.setChecked(false);
                lanValue = 1;
                lan_mind.setTextColor(context.getResources().getColor(R.color.back_button));
                lan_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                lan_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                lan_cant.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_lan_heavy:
                rb_lan_ok.setChecked(false);
                rb_lan_mind.setChecked(false);
                rb_lan_heavy.setChecked(true);
                rb_lan_cant.setChecked(false);
                lanValue = 2;
                lan_heavy.setTextColor(context.getResources().getColor(R.color.back_button));
                lan_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                lan_mind.setTextColor(context.getResources().getColor(R.color.text_context));
                lan_cant.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_lan_cant:
                rb_lan_ok.setChecked(false);
                rb_lan_mind.setChecked(false);
                rb_lan_heavy.setChecked(false);
                rb_lan_cant.setChecked(true);
                lanValue = 3;
                lan_cant.setTextColor(context.getResources().getColor(R.color.back_button));
                lan_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                lan_mind.setTextColor(context.getResources().getColor(R.color.text_context));
                lan_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
        }
    }
}
