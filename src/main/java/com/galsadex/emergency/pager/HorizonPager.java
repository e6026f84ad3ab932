/*
 * Builds a page with four selectable rows and a free-text box for the NIHSS3 item, scored 0 to 3.
 * Its two modes mirror the other pagers: with no SosMsg the rows are clickable, and with a SosMsg
 * that has content the stored answer is shown read-only. In editing mode onClick writes the chosen
 * score into the inherited horzionValue, and a TextWatcher keeps the inherited horzionText equal
 * to the box. Each selection checks exactly one radio and colors its label with back_button, and
 * resets the other three labels to text_context.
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
 * 水平注视
 * */
 public class HorizonPager extends BaseNisPager  {
    /**
     * There is one label, one radio and one clickable row for each of the scores 0 to 3, ordered
     * none, part, all, double. Because of the naming, the radio for the none row is rb_stare_two
     * rather than rb_horizon_none.
     */
    private TextView horizon_none;
    private TextView horizon_part;
    private TextView horizon_all;
    private TextView horizon_double;
    private RadioButton rb_stare_two;
    private RadioButton rb_horizon_part;
    private RadioButton rb_horizon_all;
    private RadioButton rb_horizon_double;
    private RelativeLayout rl_horizon_none;
    private RelativeLayout rl_horizon_part;
    private RelativeLayout rl_horizon_all;
    private RelativeLayout rl_horizon_double;
    private EditText horzion_edit;

    public HorizonPager(NihissActivity context) {
        super(context);
    }

    /**
     * Supplying a SosMsg with non-null content makes initView restore the NIHSS3 answer and skip
     * the click wiring.
     */
    public HorizonPager(NihissActivity context, SosMsg sosMsg) {
        super(context, sosMsg);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.horizon_pager, null);
        horizon_none = (TextView) view.findViewById(R.id.horizon_none);
        horizon_part = (TextView) view.findViewById(R.id.horizon_part);
        horizon_all = (TextView) view.findViewById(R.id.horizon_all);
        horizon_double = (TextView) view.findViewById(R.id.horizon_double);
        rb_stare_two = (RadioButton) view.findViewById(R.id.rb_stare_two);
        rb_horizon_part = (RadioButton) view.findViewById(R.id.rb_horizon_part);
        rb_horizon_all = (RadioButton) view.findViewById(R.id.rb_horizon_all);
        rb_horizon_double = (RadioButton) view.findViewById(R.id.rb_horizon_double);
        rl_horizon_none = (RelativeLayout) view.findViewById(R.id.rl_horizon_none);
        rl_horizon_part = (RelativeLayout) view.findViewById(R.id.rl_horizon_part);
        rl_horizon_all = (RelativeLayout) view.findViewById(R.id.rl_horizon_all);
        rl_horizon_double = (RelativeLayout) view.findViewById(R.id.rl_horizon_double);
        horzion_edit = (EditText) view.findViewById(R.id.horzion_edit);
        // The EditUtils filters also apply to the stored note that setText places in the box
        // further down.
        horzion_edit.setFilters(EditUtils.getInputFilter());
        // Only afterTextChanged does any work: it copies the full text into horzionText. setText
        // in the read-only path fires it as well, so the restored note also reaches horzionText.
        horzion_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                horzionText = s.toString();
            }
        });
        // Both sosMsg and its content must be non-null to restore a saved answer. When sosMsg is
        // set but its content is null, neither branch runs, so the rows get no listeners and
        // nothing is restored.
        if (sosMsg != null) {
            if (sosMsg.getContent() != null) {
                // Stops the box from taking focus, so the restored note cannot be changed by
                // typing.
                horzion_edit.setFocusable(false);
                // Maps the stored score to a row: 0 goes to none (rb_stare_two), 1 to part, 2 to
                // all and 3 to double. A score outside 0 to 3 matches no branch, so every radio
                // and label keeps its inflated state. horzionValue is never set on this path.
                if (sosMsg.getContent().getNIHSS().getNIHSS3() == 0) {
                    rb_stare_two.setChecked(true);
                    rb_horizon_part.setChecked(false);
                    rb_horizon_all.setChecked(false);
                    rb_horizon_double.setChecked(false);
                    horizon_none.setTextColor(context.getResources().getColor(R.color.back_button));
                    horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_all.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_double.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS3() == 1) {
                    rb_horizon_part.setChecked(true);
                    rb_stare_two.setChecked(false);
                    rb_horizon_all.setChecked(false);
                    rb_horizon_double.setChecked(false);
                    horizon_part.setTextColor(context.getResources().getColor(R.color.back_button));
                    horizon_none.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_all.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_double.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS3() == 2) {
                    rb_horizon_all.setChecked(true);
                    rb_stare_two.setChecked(false);
                    rb_horizon_part.setChecked(false);
                    rb_horizon_double.setChecked(false);
                    horizon_all.setTextColor(context.getResources().getColor(R.color.back_button));
                    horizon_none.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_double.setTextColor(context.getResources().getColor(R.color.text_context));

                } else if (sosMsg.getContent().getNIHSS().getNIHSS3() == 3) {
                    rb_horizon_double.setChecked(true);
                    rb_stare_two.setChecked(false);
                    rb_horizon_part.setChecked(false);
                    rb_horizon_all.setChecked(false);
                    horizon_double.setTextColor(context.getResources().getColor(R.color.back_button));
                    horizon_none.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    horizon_all.setTextColor(context.getResources().getColor(R.color.text_context));

                }
                // A null stored note leaves the box empty, and horzionText is not touched.
                if (sosMsg.getContent().getNIHSS().getNIHSS3txt() != null) {
                    horzion_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS3txt());
                }

            }
        } else {
            // In editing mode all four rows send their clicks to onClick, which this pager
            // implements as the listener.
            rl_horizon_none.setOnClickListener(this);
            rl_horizon_part.setOnClickListener(this);
            rl_horizon_all.setOnClickListener(this);
            rl_horizon_double.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Nothing to load, because initView already inflates, binds and restores everything.
     */
    @Override
    public void initData() {

    }

    /**
     * Switches on the id of the tapped row and applies the same radio and color pattern as the
     * read-only restore, and also records the score. Example: tapping rl_horizon_all checks
     * rb_horizon_all and unchecks rb_stare_two, rb_horizon_part and rb_horizon_double. It sets
     * horzionValue to 2, gives horizon_all back_button and gives the other three labels
     * text_context.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The none row is the only case whose radio, rb_stare_two, does not follow the row's
            // own name.
            case R.id.rl_horizon_none:
                rb_stare_two.setChecked(true);
                rb_horizon_part.setChecked(false);
                rb_horizon_all.setChecked(false);
                rb_horizon_double.setChecked(false);
                horzionValue = 0;
                horizon_none.setTextColor(context.getResources().getColor(R.color.back_button));
                horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_all.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_double.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_horizon_part:
                rb_horizon_part.setChecked(true);
                rb_stare_two.setChecked(false);
                rb_horizon_all.setChecked(false);
                rb_horizon_double.setChecked(false);
                horzionValue = 1;
                horizon_part.setTextColor(context.getResources().getColor(R.color.back_button));
                horizon_none.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_all.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_double.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_horizon_all:
                rb_horizon_all.setChecked(true);
                rb_stare_two.setChecked(false);
                rb_horizon_part.setChecked(false);
                rb_horizon_double.setChecked(false);
                horzionValue = 2;
                horizon_all.setTextColor(context.getResources().getColor(R.color.back_button));
                horizon_none.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_double.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // The double row is the highest choice and stores 3. A repeated tap on the same row
            // just reapplies the same state.
            case R.id.rl_horizon_double:
                rb_horizon_double.setChecked(true);
                rb_stare_two.setChecked(false);
                rb_horizon_part.setChecked(false);
                rb_horizon_all.setChecked(false);
                horzionValue = 3;
                horizon_double.setTextColor(context.getResources().getColor(R.color.back_button));
                horizon_none.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_part.setTextColor(context.getResources().getColor(R.color.text_context));
                horizon_all.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
        }
    }
}
