/*
 * Builds a page with three selectable rows and a free-text box for the NIHSS8 item, and the
 * constructor decides which of two modes it runs in. Without a SosMsg the rows are clickable.
 * onClick then records the choice as 0, 1 or 2 in the inherited feelValue, and a TextWatcher
 * copies every edit into feelText. With a SosMsg that has content, initView shows the stored
 * NIHSS8 score and text read-only and attaches no click listeners. In both modes one radio is
 * checked and one label uses the back_button color, while the other two use text_context.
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
 * 感觉
 */
public class FeelPager extends BaseNisPager {

    /**
     * The TextView, RadioButton and RelativeLayout fields form triples for scores 0, 1 and 2, in
     * ok, mind, heavy order. Only the RelativeLayout rows receive clicks; the labels and radios
     * just show the state.
     */
    private TextView feel_ok;
    private TextView feel_mind;
    private TextView feel_heavy;
    private RadioButton rb_feel_ok;
    private RadioButton rb_feel_mind;
    private RadioButton rb_feel_heavy;
    private RelativeLayout rl_feel_ok;
    private RelativeLayout rl_feel_mind;
    private RelativeLayout rl_feel_heavy;
    private EditText feel_edit;

    public FeelPager(NihissActivity context) {
        super(context);
    }

    /**
     * Passing a SosMsg whose content is non-null sends initView down its read-only display path
     * instead of wiring click handlers.
     */
    public FeelPager(NihissActivity context, SosMsg sosMsg) {
        super(context, sosMsg);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.feel_pager, null);
        feel_ok = (TextView) view.findViewById(R.id.feel_ok);
        feel_mind = (TextView) view.findViewById(R.id.feel_mind);
        feel_heavy = (TextView) view.findViewById(R.id.feel_heavy);
        rb_feel_ok = (RadioButton) view.findViewById(R.id.rb_feel_ok);
        rb_feel_mind = (RadioButton) view.findViewById(R.id.rb_feel_mind);
        rb_feel_heavy = (RadioButton) view.findViewById(R.id.rb_feel_heavy);
        rl_feel_ok = (RelativeLayout) view.findViewById(R.id.rl_feel_ok);
        rl_feel_mind = (RelativeLayout) view.findViewById(R.id.rl_feel_mind);
        rl_feel_heavy = (RelativeLayout) view.findViewById(R.id.rl_feel_heavy);

        feel_edit = (EditText) view.findViewById(R.id.feel_edit);
        // The EditUtils filters limit what can be typed, and TextView applies them to the setText
        // call below as well.
        feel_edit.setFilters(EditUtils.getInputFilter());
        // Keeps the inherited feelText equal to the box contents after every change. Because
        // setText also fires this watcher, a note restored from sosMsg ends up in feelText too.
        feel_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                feelText = s.toString();
            }
        });


        // The read-only path needs both sosMsg and its content. If sosMsg is non-null but its
        // content is null, neither branch runs, so the rows stay unclickable and the page shows
        // only its layout defaults.
        if (sosMsg != null) {
            if (sosMsg.getContent() != null) {
                // A non-focusable box cannot receive keyboard input, so the stored note cannot be
                // edited.
                feel_edit.setFocusable(false);
                // Scores 0, 1 and 2 each pick one row to highlight. Any other value matches no
                // branch and leaves the radios and colors as inflated. feelValue is not assigned
                // in this path.
                if (sosMsg.getContent().getNIHSS().getNIHSS8() == 0) {
                    rb_feel_ok.setChecked(true);
                    rb_feel_mind.setChecked(false);
                    rb_feel_heavy.setChecked(false);
                    feel_ok.setTextColor(context.getResources().getColor(R.color.back_button));
                    feel_mind.setTextColor(context.getResources().getColor(R.color.text_context));
                    feel_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS8() == 1) {
                    rb_feel_ok.setChecked(false);
                    rb_feel_mind.setChecked(true);
                    rb_feel_heavy.setChecked(false);
                    feel_mind.setTextColor(context.getResources().getColor(R.color.back_button));
                    feel_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                    feel_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS8() == 2) {
                    rb_feel_ok.setChecked(false);
                    rb_feel_mind.setChecked(false);
                    rb_feel_heavy.setChecked(true);
                    feel_heavy.setTextColor(context.getResources().getColor(R.color.back_button));
                    feel_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                    feel_mind.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // When the stored note is null the box stays empty and feelText is left untouched.
                if (sosMsg.getContent().getNIHSS().getNIHSS8txt() != null) {
                    feel_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS8txt());
                }
            }
        } else {
            // The rows forward clicks to onClick only in editing mode; the pager itself acts as
            // the click listener.
            rl_feel_ok.setOnClickListener(this);
            rl_feel_mind.setOnClickListener(this);
            rl_feel_heavy.setOnClickListener(this);
        }

        return view;
    }

    /**
     * There is no data to load here, because initView does all the setup, including restoring
     * saved values.
     */
    @Override
    public void initData() {

    }

    /**
     * Dispatches on the clicked row's id. Example: tapping rl_feel_mind checks only rb_feel_mind
     * and stores 1 in feelValue. feel_mind then gets back_button, and feel_ok and feel_heavy
     * revert to text_context. An unlisted id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_feel_ok:
                rb_feel_ok.setChecked(true);
                rb_feel_mind.setChecked(false);
                rb_feel_heavy.setChecked(false);
                feelValue = 0;
                feel_ok.setTextColor(context.getResources().getColor(R.color.back_button));
                feel_mind.setTextColor(context.getResources().getColor(R.color.text_context));
                feel_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_feel_mind:
                rb_feel_ok.setChecked(false);
                rb_feel_mind.setChecked(true);
                rb_feel_heavy.setChecked(false);
                feelValue = 1;
                feel_mind.setTextColor(context.getResources().getColor(R.color.back_button));
                feel_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                feel_heavy.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_feel_heavy:
                rb_feel_ok.setChecked(false);
                rb_feel_mind.setChecked(false);
                rb_feel_heavy.setChecked(true);
                feelValue = 2;
                feel_heavy.setTextColor(context.getResources().getColor(R.color.back_button));
                feel_ok.setTextColor(context.getResources().getColor(R.color.text_context));
                feel_mind.setTextColor(context.getResources().getColor(R.color.text_context));

                break;
        }
    }

}
