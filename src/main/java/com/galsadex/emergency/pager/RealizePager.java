/*
 * Shows one scoring form with three parts (A, B and C), each a set of mutually exclusive rows plus
 * a free-text note, and publishes the choices into state inherited from BaseNisPager. initView
 * inflates and binds the layout, attaches watchers that copy each note into
 * BaseNisPager.relazieTextA/B/C, and then picks a mode. With a SosMsg that has content, the form
 * is display-only: it restores the stored NIHSS1A/1B/1C choices and notes and registers no row
 * clicks. Without a SosMsg, every row routes taps to onClick, which records the choice in
 * relazieValueA/B/C.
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
import com.galsadex.emergency.utils.StringFormatUtil;
import com.galsadex.emergency.view.activity.NihissActivity;

public class RealizePager extends BaseNisPager {

    /**
     * Free-text notes for parts A, B and C; their watchers mirror every change into the matching
     * shared relazieText field.
     */
    private EditText real_a_edit;
    private EditText real_b_edit;
    private EditText real_c_edit;
    /**
     * Part A choices as radio/label pairs, scored 0 to 3 in this order: sober, sleep, fallsleep,
     * coma. Both the restore code and onClick use the same order.
     */
    private RadioButton rb_sober;
    private TextView sober;
    private RadioButton rb_sleep;
    private TextView sleep;
    private RadioButton rb_fallsleep;
    private TextView fallsleep;
    private RadioButton rb_coma;
    private TextView coma;
    /**
     * Part B choices: rb_two scores 0, rb_one 1 and rb_not 2, matching NIHSS1B when restoring and
     * relazieValueB when tapped.
     */
    private RadioButton rb_two;
    private TextView relazie_two;
    private RadioButton rb_one;
    private TextView relazie_one;
    private RadioButton rb_not;
    private TextView relazie_not;
    /**
     * Part C choices: the instruct two, one and not pairs score 0, 1 and 2, matching NIHSS1C and
     * relazieValueC.
     */
    private TextView instruct_tv_two;
    private RadioButton rb_instruct_two;
    private TextView instruct_tv_one;
    private RadioButton rb_instruct_one;
    private TextView instruct_tv_not;
    private RadioButton rb_instruct_not;
    /**
     * Tappable containers for the part A rows; their ids are the cases onClick switches on.
     * rl_coma is bound to R.id.coma, not to an id with an rl_ prefix.
     */
    private RelativeLayout rl_life_sober;
    private RelativeLayout rl_sleep;
    private RelativeLayout rl_fallsleep;
    private RelativeLayout rl_coma;

    /**
     * Tappable containers for part B (question rows) and part C (instruct rows).
     */
    private RelativeLayout question;
    private RelativeLayout question_one;
    private RelativeLayout question_not;
    private RelativeLayout instruct;
    private RelativeLayout instruct_one;
    private RelativeLayout instruct_not;

    /**
     * With no message, sosMsg stays unset and initView builds the editable form.
     */
    public RealizePager(NihissActivity context) {
        super(context);
    }

    /**
     * With a message, initView restores its NIHSS choices into a display-only form if the message
     * has content.
     */
    public RealizePager(NihissActivity context, SosMsg sosMsg) {
        super(context, sosMsg);
    }

    /**
     * Finds every view before any branch runs, because both modes use the radios and labels.
     * Watchers are attached before any setText, so restored notes also reach the shared text
     * fields.
     */
    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.relaize_pager, null);
        TextView tv_context = (TextView) view.findViewById(R.id.text_context_a);
        // The three headings are built the same way: a string resource, a literal prefix and the
        // deep_black color go to StringFormatUtil, and the fillColor() result becomes the heading
        // text.
        tv_context.setText(new StringFormatUtil(context, context.getResources().getString(R.string.relazie_a_1), "A.意识水平:", R.color.deep_black).fillColor().getResult());
        TextView tv_context1 = (TextView) view.findViewById(R.id.text_context_b);
        tv_context1.setText(new StringFormatUtil(context, context.getResources().getString(R.string.relazie_a_2), "B.意识水平提问:", R.color.deep_black).fillColor().getResult());
        TextView tv_context2 = (TextView) view.findViewById(R.id.text_context_c);
        tv_context2.setText(new StringFormatUtil(context, context.getResources().getString(R.string.relazie_a_3), "C.意识水平指令:", R.color.deep_black).fillColor().getResult());
        sober = (TextView) view.findViewById(R.id.relazie_sober);
        rb_sober = (RadioButton) view.findViewById(R.id.rb_life_sober);
        sleep = (TextView) view.findViewById(R.id.relazie_sleep);
        rb_sleep = (RadioButton) view.findViewById(R.id.rb_sleep);
        fallsleep = (TextView) view.findViewById(R.id.relazie_fallsleep);
        rb_fallsleep = (RadioButton) view.findViewById(R.id.rb_fallsleep);
        coma = (TextView) view.findViewById(R.id.relazie_coma);
        rb_coma = (RadioButton) view.findViewById(R.id.rb_coma);
        relazie_two = (TextView) view.findViewById(R.id.relazie_two);
        rb_two = (RadioButton) view.findViewById(R.id.rb_two);
        relazie_one = (TextView) view.findViewById(R.id.relazie_one);
        rb_one = (RadioButton) view.findViewById(R.id.rb_one);
        relazie_not = (TextView) view.findViewById(R.id.relazie_not);
        rb_not = (RadioButton) view.findViewById(R.id.rb_not);
        instruct_tv_two = (TextView) view.findViewById(R.id.instruct_tv_two);
        rb_instruct_two = (RadioButton) view.findViewById(R.id.rb_instruct_two);
        instruct_tv_one = (TextView) view.findViewById(R.id.instruct_tv_one);
        rb_instruct_one = (RadioButton) view.findViewById(R.id.rb_instruct_one);
        instruct_tv_not = (TextView) view.findViewById(R.id.instruct_tv_not);
        rb_instruct_not = (RadioButton) view.findViewById(R.id.rb_instruct_not);
        rl_life_sober = (RelativeLayout) view.findViewById(R.id.rl_life_sober);
        rl_sleep = (RelativeLayout) view.findViewById(R.id.rl_sleep);
        rl_fallsleep = (RelativeLayout) view.findViewById(R.id.rl_fallsleep);
        rl_coma = (RelativeLayout) view.findViewById(R.id.coma);
        question = (RelativeLayout) view.findViewById(R.id.question);
        question_one = (RelativeLayout) view.findViewById(R.id.question_one);
        question_not = (RelativeLayout) view.findViewById(R.id.question_not);
        instruct = (RelativeLayout) view.findViewById(R.id.instruct);
        instruct_one = (RelativeLayout) view.findViewById(R.id.instruct_one);
        instruct_not= (RelativeLayout) view.findViewById(R.id.instruct_not);
        real_a_edit = (EditText) view.findViewById(R.id.real_a_edit);
        // setFilters replaces the whole filter array, so any filters set in the layout XML are
        // dropped in favour of EditUtils' filters.
        real_a_edit.setFilters(EditUtils.getInputFilter());
        real_b_edit = (EditText) view.findViewById(R.id.real_b_edit);
        real_b_edit.setFilters(EditUtils.getInputFilter());
        real_c_edit = (EditText) view.findViewById(R.id.real_c_edit);
        real_c_edit.setFilters(EditUtils.getInputFilter());
        // Only afterTextChanged acts. It stores the full current text on every change, including
        // changes made by setText, so the shared value always equals the field's text.
        real_a_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Written through the class name, so the value lives on BaseNisPager rather than
                // in this instance.
                BaseNisPager.relazieTextA = s.toString();
            }
        });
        real_b_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                BaseNisPager.relazieTextB = s.toString();
            }
        });
        real_c_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                BaseNisPager.relazieTextC = s.toString();
            }
        });
        // Display-only branch. If sosMsg is present but getContent() is null, neither branch runs:
        // no row gets a listener and the shared note fields are not seeded here.
        if (sosMsg != null){
            if (sosMsg.getContent() != null){
                ////设置eidttext不可编辑
                real_a_edit.setFocusable(false);
                // Not focusable, so the fields can't take keyboard input. The watchers still fire
                // when setText fills them below.
                real_b_edit.setFocusable(false);
                real_c_edit.setFocusable(false);
                // Restores part A by value. For example, NIHSS1A == 2 checks rb_fallsleep, clears
                // the other three and gives fallsleep the back_button color. A value outside 0 to
                // 3 matches no branch and leaves the layout's default state. This branch does not
                // write relazieValueA.
                if (sosMsg.getContent().getNIHSS().getNIHSS1A() == 0){
                    rb_sober.setChecked(true);
                    rb_sleep.setChecked(false);
                    rb_fallsleep.setChecked(false);
                    rb_coma.setChecked(false);
                    sober.setTextColor(context.getResources().getColor(R.color.back_button));
                    sleep.setTextColor(context.getResources().getColor(R.color.text_context));
                    fallsleep.setTextColor(context.getResources().getColor(R.color.text_context));
                    coma.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS1A() == 1){
                    rb_sleep.setChecked(true);
                    rb_sober.setChecked(false);
                    rb_fallsleep.setChecked(false);
                    rb_coma.setChecked(false);
                    sleep.setTextColor(context.getResources().getColor(R.color.back_button));
                    sober.setTextColor(context.getResources().getColor(R.color.text_context));
                    fallsleep.setTextColor(context.getResources().getColor(R.color.text_context));
                    coma.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS1A() == 2){
                    rb_sober.setChecked(false);
                    rb_sleep.setChecked(false);
                    rb_coma.setChecked(false);
                    rb_fallsleep.setChecked(true);
                    fallsleep.setTextColor(context.getResources().getColor(R.color.back_button));
                    sober.setTextColor(context.getResources().getColor(R.color.text_context));
                    sleep.setTextColor(context.getResources().getColor(R.color.text_context));
                    coma.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS1A() == 3){
                    rb_coma.setChecked(true);
                    rb_sober.setChecked(false);
                    rb_sleep.setChecked(false);
                    rb_fallsleep.setChecked(false);
                    coma.setTextColor(context.getResources().getColor(R.color.back_button));
                    sober.setTextColor(context.getResources().getColor(R.color.text_context));
                    sleep.setTextColor(context.getResources().getColor(R.color.text_context));
                    fallsleep.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // A null stored note leaves the field as inflated. A non-null one is set, and
                // through the watcher it also overwrites relazieTextA.
                if (sosMsg.getContent().getNIHSS().getNIHSS1Atxt() != null){
                    real_a_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS1Atxt());
                }
                // Part B uses the same pattern: 0 checks rb_two, 1 checks rb_one, 2 checks rb_not.
                // Any other value changes nothing.
                if (sosMsg.getContent().getNIHSS().getNIHSS1B() == 0){
                    rb_two.setChecked(true);
                    rb_one.setChecked(false);
                    rb_not.setChecked(false);
                    relazie_two.setTextColor(context.getResources().getColor(R.color.back_button));
                    relazie_one.setTextColor(context.getResources().getColor(R.color.text_context));
                    relazie_not.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS1B() == 1){
                    rb_one.setChecked(true);
                    rb_two.setChecked(false);
                    rb_not.setChecked(false);
                    relazie_one.setTextColor(context.getResources().getColor(R.color.back_button));
                    relazie_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    relazie_not.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS1B() == 2){
                    rb_not.setChecked(true);
                    rb_two.setChecked(false);
                    rb_one.setChecked(false);
                    relazie_not.setTextColor(context.getResources().getColor(R.color.back_button));
                    relazie_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    relazie_one.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // Restoring the B note also updates relazieTextB through the watcher attached
                // above.
                if (sosMsg.getContent().getNIHSS().getNIHSS1Btxt() != null){
                    real_b_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS1Btxt());
                }
                // Part C: 0 checks rb_instruct_two, 1 rb_instruct_one, 2 rb_instruct_not. The
                // matching label turns back_button and the other two text_context.
                if (sosMsg.getContent().getNIHSS().getNIHSS1C() == 0){
                    rb_instruct_one.setChecked(false);
                    rb_instruct_not.setChecked(false);
                    rb_instruct_two.setChecked(true);
                    instruct_tv_two.setTextColor(context.getResources().getColor(R.color.back_button));
                    instruct_tv_one.setTextColor(context.getResources().getColor(R.color.text_context));
                    instruct_tv_not.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS1C() == 1){
                    rb_instruct_two.setChecked(false);
                    rb_instruct_not.setChecked(false);
                    rb_instruct_one.setChecked(true);
                    instruct_tv_one.setTextColor(context.getResources().getColor(R.color.back_button));
                    instruct_tv_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    instruct_tv_not.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS1C() == 2){
                    rb_instruct_two.setChecked(false);
                    rb_instruct_one.setChecked(false);
                    rb_instruct_not.setChecked(true);
                    instruct_tv_not.setTextColor(context.getResources().getColor(R.color.back_button));
                    instruct_tv_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    instruct_tv_one.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // Restoring the C note also updates relazieTextC through its watcher.
                if (sosMsg.getContent().getNIHSS().getNIHSS1Ctxt() != null){
                    real_c_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS1Ctxt());
                }
            }
        } else {
            //意识水平点击事件
            rl_life_sober.setOnClickListener(this);
            // Passing this as the listener is what routes taps into onClick. The display-only
            // branch registers none, so there onClick never runs and the shared scores stay
            // unchanged.
            rl_sleep.setOnClickListener(this);
            rl_fallsleep.setOnClickListener(this);
            rl_coma.setOnClickListener(this);
            //意识评估的点击事件
            question.setOnClickListener(this);
            question_one.setOnClickListener(this);
            question_not.setOnClickListener(this);
            //意识指令的点击事件
            instruct.setOnClickListener(this);
            instruct_one.setOnClickListener(this);
            instruct_not.setOnClickListener(this);
            // Seeds relazieTextA, relazieTextB and relazieTextC from the fields' current contents
            // when the form opens. After that their watchers keep them current.
            relazieTextA = real_a_edit.getText().toString();
            relazieTextB = real_b_edit.getText().toString();
            relazieTextC = real_c_edit.getText().toString();
        }

        // The caller receives the inflated root; this method keeps only references to its child
        // views.
        return view;
    }

    /**
     * Intentionally empty: all binding and state restoring happen in initView.
     */
    @Override
    public void initData() {
    }

    /**
     * Dispatches on the tapped row's id. Each case checks one radio, explicitly unchecks the
     * others in the same part so only one stays checked, stores that part's score and recolors the
     * labels. For example, tapping rl_sleep sets relazieValueA to 1 and highlights sleep. An id
     * with no case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Part A rows write relazieValueA as 0, 1, 2 or 3, the same numbers initView reads
            // from NIHSS1A.
            case R.id.rl_life_sober:
                rb_sober.setChecked(true);
                rb_sleep.setChecked(false);
                rb_fallsleep.setChecked(false);
                rb_coma.setChecked(false);
                relazieValueA = 0;
                sober.setTextColor(context.getResources().getColor(R.color.back_button));
                sleep.setTextColor(context.getResources().getColor(R.color.text_context));
                fallsleep.setTextColor(context.getResources().getColor(R.color.text_context));
                coma.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_sleep:
                rb_sleep.setChecked(true);
                rb_sober.setChecked(false);
                rb_fallsleep.setChecked(false);
                rb_coma.setChecked(false);
                relazieValueA = 1;
                sleep.setTextColor(context.getResources().getColor(R.color.back_button));
                sober.setTextColor(context.getResources().getColor(R.color.text_context));
                fallsleep.setTextColor(context.getResources().getColor(R.color.text_context));
                coma.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_fallsleep:
                rb_sober.setChecked(false);
                rb_sleep.setChecked(false);
                rb_coma.setChecked(false);
                rb_fallsleep.setChecked(true);
                relazieValueA = 2;
                fallsleep.setTextColor(context.getResources().getColor(R.color.back_button));
                sober.setTextColor(context.getResources().getColor(R.color.text_context));
                sleep.setTextColor(context.getResources().getColor(R.color.text_context));
                coma.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // R.id.coma is the container bound to rl_coma. The coma label uses R.id.relazie_coma.
            case R.id.coma:
                rb_coma.setChecked(true);
                rb_sober.setChecked(false);
                rb_sleep.setChecked(false);
                rb_fallsleep.setChecked(false);
                relazieValueA = 3;
                coma.setTextColor(context.getResources().getColor(R.color.back_button));
                sober.setTextColor(context.getResources().getColor(R.color.text_context));
                sleep.setTextColor(context.getResources().getColor(R.color.text_context));
                fallsleep.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Part B rows write relazieValueB as 0, 1 or 2, in the same order as the NIHSS1B
            // restore.
            case R.id.question:
                rb_two.setChecked(true);
                rb_one.setChecked(false);
                rb_not.setChecked(false);
                relazieValueB = 0;
                relazie_two.setTextColor(context.getResources().getColor(R.color.back_button));
                relazie_one.setTextColor(context.getResources().getColor(R.color.text_context));
                relazie_not.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.question_one:
                rb_one.setChecked(true);
                rb_two.setChecked(false);
                rb_not.setChecked(false);
                relazieValueB = 1;
                relazie_one.setTextColor(context.getResources().getColor(R.color.back_button));
                relazie_two.setTextColor(context.getResources().getColor(R.color.text_context));
                relazie_not.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.question_not:
                rb_not.setChecked(true);
                rb_two.setChecked(false);
                rb_one.setChecked(false);
                relazieValueB = 2;
                relazie_not.setTextColor(context.getResources().getColor(R.color.back_button));
                relazie_two.setTextColor(context.getResources().getColor(R.color.text_context));
                relazie_one.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Part C rows write relazieValueC: instruct gives 0, instruct_one 1 and instruct_not
            // 2.
            case R.id.instruct:
                rb_instruct_one.setChecked(false);
                rb_instruct_not.setChecked(false);
                rb_instruct_two.setChecked(true);
                relazieValueC = 0;
                instruct_tv_two.setTextColor(context.getResources().getColor(R.color.back_button));
                instruct_tv_one.setTextColor(context.getResources().getColor(R.color.text_context));
                instruct_tv_not.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.instruct_one:
                rb_instruct_two.setChecked(false);
                rb_instruct_not.setChecked(false);
                rb_instruct_one.setChecked(true);
                relazieValueC = 1;
                instruct_tv_one.setTextColor(context.getResources().getColor(R.color.back_button));
                instruct_tv_two.setTextColor(context.getResources().getColor(R.color.text_context));
                instruct_tv_not.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.instruct_not:
                rb_instruct_two.setChecked(false);
                rb_instruct_one.setChecked(false);
                rb_instruct_not.setChecked(true);
                relazieValueC = 2;
                instruct_tv_not.setTextColor(context.getResources().getColor(R.color.back_button));
                instruct_tv_two.setTextColor(context.getResources().getColor(R.color.text_context));
                instruct_tv_one.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
        }
    }
}
