/*
 * Builds one page of a scored form with four exclusive options and a free-text note, and records
 * the choice as 0, 1, 2 or 9 in obstacleValue and the note in obstacleText. initView inflates the
 * layout, binds the views, and then takes one of two paths. When a message with content is given,
 * it preselects the option that matches the stored NIHSS10 score, fills in the stored note and
 * makes the note field non-focusable. Otherwise it attaches this page as the click listener for
 * the four option rows, and onClick then applies the tapped choice.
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

public class ObstaclePager extends BaseNisPager {

    private TextView obstacle_ok, obstacle_mind, obstacle_unclear, obstacle_tv;
    /**
     * The four buttons are set one by one rather than left to any grouping. Every branch below
     * writes all four, so exactly one ends up checked after each selection.
     */
    private RadioButton rb_obstacle_ok, rb_obstacle_mind,
            rb_obstacle_unclear, obstacle_bt;
    /**
     * These rows are the tap targets. The row named obstacle is the fourth option, which pairs
     * with obstacle_bt and obstacle_tv and stands for value 9.
     */
    private RelativeLayout rl_obstacle_ok, rl_obstacle_mind,
            rl_obstacle_unclear, obstacle;
    private EditText obstacle_edit;

    /**
     * Used when a stored message is shown. Whether initView offers a read-only preset or clickable
     * rows depends on sosMsg.
     */
    public ObstaclePager(NihissActivity context, SosMsg sosMsg) {
        super(context, sosMsg);
    }

    /**
     * Passes no message to the base class. This form is used for entering a new record.
     */
    public ObstaclePager(NihissActivity context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.obstacle_pager, null);
        obstacle_ok = (TextView) view.findViewById(R.id.obstacle_ok);
        obstacle_mind = (TextView) view.findViewById(R.id.obstacle_mind);
        obstacle_unclear = (TextView) view.findViewById(R.id.obstacle_unclear);
        obstacle_tv = (TextView) view.findViewById(R.id.obstacle_tv);

        rb_obstacle_ok = (RadioButton) view.findViewById(R.id.rb_obstacle_ok);
        rb_obstacle_mind = (RadioButton) view
                .findViewById(R.id.rb_obstacle_mind);
        rb_obstacle_unclear = (RadioButton) view
                .findViewById(R.id.rb_obstacle_unclear);
        obstacle_bt = (RadioButton) view.findViewById(R.id.obstacle_bt);

        rl_obstacle_ok = (RelativeLayout) view
                .findViewById(R.id.rl_obstacle_ok);
        rl_obstacle_mind = (RelativeLayout) view
                .findViewById(R.id.rl_obstacle_mind);
        rl_obstacle_unclear = (RelativeLayout) view
                .findViewById(R.id.rl_obstacle_unclear);
        obstacle = (RelativeLayout) view.findViewById(R.id.obstacle);
        obstacle_edit = (EditText) view.findViewById(R.id.obstacle_edit);

        // Input filters from EditUtils are applied before the watcher is added, so the watcher
        // only sees text the filters have accepted.
        obstacle_edit.setFilters(EditUtils.getInputFilter());
        obstacle_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // obstacleText is refreshed on every change, both typed and programmatic. This keeps
            // it in step with the field without a separate read when the form is collected.
            @Override
            public void afterTextChanged(Editable s) {
                obstacleText = s.toString();
            }
        });
        // Only a non-null message with non-null content shows the stored answer. A message without
        // content skips this block, and it also never reaches the else branch, so that page gets
        // neither a preset nor click listeners.
        if (sosMsg != null) {
            if (sosMsg.getContent() != null) {
                // setFocusable(false) blocks keyboard entry only. setText further down still fills
                // the field.
                obstacle_edit.setFocusable(false);//不可编辑

                // The stored score is mapped straight to the same codes onClick uses. For example,
                // NIHSS10 == 1 checks rb_obstacle_mind, sets obstacleValue to 1 and gives
                // obstacle_mind the back_button color while the other labels get text_context. A
                // score outside 0, 1, 2 and 9 checks nothing and leaves obstacleValue untouched.
                if (sosMsg.getContent().getNIHSS().getNIHSS10() == 0) {
                    rb_obstacle_ok.setChecked(true);
                    rb_obstacle_mind.setChecked(false);
                    rb_obstacle_unclear.setChecked(false);
                    obstacle_bt.setChecked(false);
                    obstacleValue = 0;
                    obstacle_ok.setTextColor(context.getResources().getColor(
                            R.color.back_button));
                    obstacle_mind.setTextColor(context.getResources().getColor(
                            R.color.text_context));
                    obstacle_unclear.setTextColor(context.getResources()
                            .getColor(R.color.text_context));
                    obstacle_tv.setTextColor(context.getResources().getColor(
                            R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS10() == 1) {
                    rb_obstacle_ok.setChecked(false);
                    rb_obstacle_mind.setChecked(true);
                    rb_obstacle_unclear.setChecked(false);
                    obstacle_bt.setChecked(false);
                    obstacleValue = 1;
                    obstacle_mind.setTextColor(context.getResources().getColor(
                            R.color.back_button));
                    obstacle_ok.setTextColor(context.getResources().getColor(
                            R.color.text_context));
                    obstacle_unclear.setTextColor(context.getResources()
                            .getColor(R.color.text_context));
                    obstacle_tv.setTextColor(context.getResources().getColor(
                            R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS10() == 2) {
                    rb_obstacle_ok.setChecked(false);
                    rb_obstacle_mind.setChecked(false);
                    rb_obstacle_unclear.setChecked(true);
                    obstacle_bt.setChecked(false);
                    obstacleValue = 2;
                    obstacle_unclear.setTextColor(context.getResources()
                            .getColor(R.color.back_button));
                    obstacle_ok.setTextColor(context.getResources().getColor(
                            R.color.text_context));
                    obstacle_mind.setTextColor(context.getResources().getColor(
                            R.color.text_context));
                    obstacle_tv.setTextColor(context.getResources().getColor(
                            R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS10() == 9) {
                    rb_obstacle_ok.setChecked(false);
                    rb_obstacle_mind.setChecked(false);
                    rb_obstacle_unclear.setChecked(false);
                    obstacle_bt.setChecked(true);
                    obstacleValue = 9;
                    obstacle_tv.setTextColor(context.getResources().getColor(
                            R.color.back_button));
                    obstacle_ok.setTextColor(context.getResources().getColor(
                            R.color.text_context));
                    obstacle_mind.setTextColor(context.getResources().getColor(
                            R.color.text_context));
                    obstacle_unclear.setTextColor(context.getResources()
                            .getColor(R.color.text_context));
                }
                // This runs after the watcher is attached, so setText fires afterTextChanged and
                // obstacleText takes the stored note. Moving the watcher below this call would
                // leave obstacleText unset for saved records.
                if (sosMsg.getContent().getNIHSS().getNIHSS10txt() != null) {
                    obstacle_edit.setText(sosMsg.getContent().getNIHSS()
                            .getNIHSS10txt());
                }

            }

        } else {
            // Listeners are attached only when no message was passed. A displayed record therefore
            // cannot be changed by tapping a row.
            rl_obstacle_ok.setOnClickListener(this);
            rl_obstacle_mind.setOnClickListener(this);
            rl_obstacle_unclear.setOnClickListener(this);
            obstacle.setOnClickListener(this);

        }
        return view;
    }

    /**
     * All setup happens in initView, so nothing is loaded here.
     */
    @Override
    public void initData() {
    }

    /**
     * Called for taps on the four rows registered in initView. Each case updates the check marks,
     * the label colors and obstacleValue together, so the visible choice and the recorded code
     * cannot drift apart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // First row gives code 0. Its label is highlighted with back_button and the other
            // three labels are reset to text_context.
            case R.id.rl_obstacle_ok:
                rb_obstacle_ok.setChecked(true);
                rb_obstacle_mind.setChecked(false);
                rb_obstacle_unclear.setChecked(false);
                obstacle_bt.setChecked(false);
                obstacleValue = 0;
                obstacle_ok.setTextColor(context.getResources().getColor(
                        R.color.back_button));
                obstacle_mind.setTextColor(context.getResources().getColor(
                        R.color.text_context));
                obstacle_unclear.setTextColor(context.getResources().getColor(
                        R.color.text_context));
                obstacle_tv.setTextColor(context.getResources().getColor(
                        R.color.text_context));

                break;
            // Second row gives code 1. It follows the same pattern and clears the other three
            // buttons.
            case R.id.rl_obstacle_mind:
                rb_obstacle_ok.setChecked(false);
                rb_obstacle_mind.setChecked(true);
                rb_obstacle_unclear.setChecked(false);
                obstacle_bt.setChecked(false);
                obstacleValue = 1;
                obstacle_mind.setTextColor(context.getResources().getColor(
                        R.color.back_button));
                obstacle_ok.setTextColor(context.getResources().getColor(
                        R.color.text_context));
                obstacle_unclear.setTextColor(context.getResources().getColor(
                        R.color.text_context));
                obstacle_tv.setTextColor(context.getResources().getColor(
                        R.color.text_context));

                break;
            // Third row gives code 2.
            case R.id.rl_obstacle_unclear:
                rb_obstacle_ok.setChecked(false);
                rb_obstacle_mind.setChecked(false);
                rb_obstacle_unclear.setChecked(true);
                obstacle_bt.setChecked(false);
                obstacleValue = 2;
                obstacle_unclear.setTextColor(context.getResources().getColor(
                        R.color.back_button));
                obstacle_ok.setTextColor(context.getResources().getColor(
                        R.color.text_context));
                obstacle_mind.setTextColor(context.getResources().getColor(
                        R.color.text_context));
                obstacle_tv.setTextColor(context.getResources().getColor(
                        R.color.text_context));

                break;
            // The fourth row gives code 9, not 3. This matches the value 9 that initView accepts
            // from a stored NIHSS10, so saved and freshly entered answers use the same code.
            case R.id.obstacle:
                rb_obstacle_ok.setChecked(false);
                rb_obstacle_mind.setChecked(false);
                rb_obstacle_unclear.setChecked(false);
                obstacle_bt.setChecked(true);
                obstacleValue = 9;
                obstacle_tv.setTextColor(context.getResources().getColor(
                        R.color.back_button));
                obstacle_ok.setTextColor(context.getResources().getColor(
                        R.color.text_context));
                obstacle_mind.setTextColor(context.getResources().getColor(
                        R.color.text_context));
                obstacle_unclear.setTextColor(context.getResources().getColor(
                        R.color.text_context));

                break;
            // Only the four registered rows call this method, so any other id falls through
            // without changing the selection.
            default:
                break;
        }
    }

}
