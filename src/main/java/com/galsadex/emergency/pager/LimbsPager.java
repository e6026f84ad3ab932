/*
 * Builds one page of a multi-page scoring screen for a four-level limb item, in either entry or
 * viewing mode depending on the inherited sosMsg. Without a message, taps on the four rows go to
 * onClick. onClick checks exactly one radio button, highlights its label and stores 0, 1, 2 or 9
 * in limbsValue. The note box copies its text into the shared static BaseNisPager.limbsText. With
 * a message that has content, the stored NIHSS7 score and note are shown and no click listeners
 * are set. initView must run first, since it fills every view field that onClick touches.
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
 * 肢体
 */
public class LimbsPager extends BaseNisPager {


    /**
     * Clickable rows; they receive this pager as listener only in entry mode, so a shown record
     * cannot be altered by tapping.
     */
    private RelativeLayout rl_limbs_none;
    private RelativeLayout rl_limbs_one;
    private RelativeLayout rl_limbs_two;
    private RelativeLayout rl_limbs_cut;
    /**
     * One radio button per row, managed in code: every branch sets all four, so only the chosen
     * one stays checked.
     */
    private RadioButton rb_limbs_none;
    private RadioButton rb_limbs_one;
    private RadioButton rb_limbs_two;
    private RadioButton rb_limbs_cut;
    /**
     * Labels for the four rows; the second row's label is horizon_part rather than a limbs_one
     * name, so recolouring code must pair it with rb_limbs_one.
     */
    private TextView limbs_none;
    private TextView horizon_part;
    private TextView limbs_two;
    private TextView limbs_cut;
    /**
     * Note box, limited by EditUtils.getInputFilter and mirrored into BaseNisPager.limbsText.
     */
    private EditText lim_edit;


    public LimbsPager(NihissActivity context) {
        super(context);
    }

    public LimbsPager(NihissActivity context, SosMsg sosMsg) {
        super(context, sosMsg);
    }

    /**
     * 初始化界面
     */
    @Override
    public View initView() {
        // Inflated without a parent; the caller attaches the returned view.
        View view = View.inflate(context, R.layout.limbs_pager, null);
        limbs_none = view.findViewById(R.id.limbs_none);
        horizon_part = view.findViewById(R.id.horizon_part);
        limbs_two = view.findViewById(R.id.limbs_two);
        limbs_cut = view.findViewById(R.id.limbs_cut);
        rb_limbs_none = view.findViewById(R.id.rb_limbs_none);
        rb_limbs_one = view.findViewById(R.id.rb_limbs_one);
        rb_limbs_two = view.findViewById(R.id.rb_limbs_two);
        rb_limbs_cut = view.findViewById(R.id.rb_limbs_cut);
        rl_limbs_none = view.findViewById(R.id.rl_limbs_none);
        rl_limbs_one = view.findViewById(R.id.rl_limbs_one);
        rl_limbs_two = view.findViewById(R.id.rl_limbs_two);
        rl_limbs_cut = view.findViewById(R.id.rl_limbs_cut);
        lim_edit = view.findViewById(R.id.lim_edit);
        lim_edit.setFilters(EditUtils.getInputFilter());
        // Every change replaces the static limbsText, including the change caused by setText when
        // a stored note is shown; only afterTextChanged does any work.
        lim_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                BaseNisPager.limbsText = s.toString();
            }
        });

        // A message with content selects viewing mode, and no message selects entry mode. A
        // message whose content is null gets neither stored values nor click listeners.
        if (sosMsg != null) {
            if (sosMsg.getContent() != null) {
                // Keeps the shown note from being edited by keyboard.
                lim_edit.setFocusable(false);
                // Stored NIHSS7 selects the row: 0, 1 and 2 map to the first three rows and 9, not
                // 3, to the fourth. For example, 9 checks rb_limbs_cut and colours limbs_cut. Any
                // other value, including 3, matches no branch and leaves the radios and labels as
                // inflated.
                if (sosMsg.getContent().getNIHSS().getNIHSS7() == 0) {
                    rb_limbs_none.setChecked(true);
                    rb_limbs_one.setChecked(false);
                    rb_limbs_two.setChecked(false);
                    rb_limbs_cut.setChecked(false);
                    limbs_none.setTextColor(context.getResources().getColor(R.color.back_button));
                    horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    limbs_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    limbs_cut.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS7() == 1) {
                    rb_limbs_none.setChecked(false);
                    rb_limbs_one.setChecked(true);
                    rb_limbs_two.setChecked(false);
                    rb_limbs_cut.setChecked(false);
                    horizon_part.setTextColor(context.getResources().getColor(R.color.back_button));
                    limbs_none.setTextColor(context.getResources().getColor(R.color.text_context));
                    limbs_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    limbs_cut.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS7() == 2) {
                    rb_limbs_none.setChecked(false);
                    rb_limbs_one.setChecked(false);
                    rb_limbs_two.setChecked(true);
                    rb_limbs_cut.setChecked(false);
                    limbs_two.setTextColor(context.getResources().getColor(R.color.back_button));
                    limbs_none.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    limbs_cut.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS7() == 9) {
                    rb_limbs_none.setChecked(false);
                    rb_limbs_one.setChecked(false);
                    rb_limbs_two.setChecked(false);
                    rb_limbs_cut.setChecked(true);
                    limbs_cut.setTextColor(context.getResources().getColor(R.color.back_button));
                    limbs_none.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    limbs_two.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // A null note is skipped; a non-null one also reaches limbsText through the
                // watcher.
                if (sosMsg.getContent().getNIHSS().getNIHSS7txt() != null) {
                    lim_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS7txt());
                }
            }
        } else {
            // Entry mode: all four rows send taps to onClick below.
            rl_limbs_none.setOnClickListener(this);
            rl_limbs_one.setOnClickListener(this);
            rl_limbs_two.setOnClickListener(this);
            rl_limbs_cut.setOnClickListener(this);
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
     * Handles a tap on a row by checking its radio, unchecking the other three, storing the score
     * in the inherited limbsValue and giving its label the back_button colour while the rest get
     * text_context. For example, tapping rl_limbs_two sets limbsValue to 2 and colours limbs_two.
     * Ids other than the four rows match no case and change nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_limbs_none:
                rb_limbs_none.setChecked(true);
                rb_limbs_one.setChecked(false);
                rb_limbs_two.setChecked(false);
                rb_limbs_cut.setChecked(false);
                // Scores follow row order from 0, except for the fourth row.
                limbsValue = 0;
                limbs_none.setTextColor(context.getResources().getColor(R.color.back_button));
                horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                limbs_two.setTextColor(context.getResources().getColor(R.color.text_context));
                limbs_cut.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_limbs_one:
                rb_limbs_none.setChecked(false);
                rb_limbs_one.setChecked(true);
                rb_limbs_two.setChecked(false);
                rb_limbs_cut.setChecked(false);
                limbsValue = 1;
                horizon_part.setTextColor(context.getResources().getColor(R.color.back_button));
                limbs_none.setTextColor(context.getResources().getColor(R.color.text_context));
                limbs_two.setTextColor(context.getResources().getColor(R.color.text_context));
                limbs_cut.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_limbs_two:
                rb_limbs_none.setChecked(false);
                rb_limbs_one.setChecked(false);
                rb_limbs_two.setChecked(true);
                rb_limbs_cut.setChecked(false);
                limbsValue = 2;
                limbs_two.setTextColor(context.getResources().getColor(R.color.back_button));
                limbs_none.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                limbs_cut.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_limbs_cut:
                rb_limbs_none.setChecked(false);
                rb_limbs_one.setChecked(false);
                rb_limbs_two.setChecked(false);
                rb_limbs_cut.setChecked(true);
                // The fourth row stores 9 rather than 3, the same value initView looks for in
                // NIHSS7 when showing a record.
                limbsValue = 9;
                limbs_cut.setTextColor(context.getResources().getColor(R.color.back_button));
                limbs_none.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                limbs_two.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
        }
    }


}
