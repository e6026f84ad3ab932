/*
 * Builds one page of a multi-page NIHSS form that scores the left and right lower limb separately,
 * each with six mutually exclusive options and a free-text note. initView inflates the layout,
 * binds every widget and then takes one of two paths. With an SosMsg, it shows the stored scores
 * and notes read-only. Without one, it registers this pager as click listener on the twelve option
 * rows. onClick and the two text watchers write the user's input into the inherited fields
 * downLeftValue, downRightValue, downLeftText and downRightText. initView must run before any
 * click arrives, because the widget fields stay null until it has bound them.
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
 * NIHSS 6 下肢运动
 */
public class LowerPager extends BaseNisPager {

    /**
     * Option labels for the left leg, one per option. Label n pairs with left_lower_bt n and with
     * row letter n (1→a … 6→f). The chosen label is tinted R.color.back_button and the other five
     * R.color.text_context.
     */
    private TextView left_lower_tv1;
    private TextView left_lower_tv2;
    private TextView left_lower_tv3;
    private TextView left_lower_tv4;
    private TextView left_lower_tv5;
    private TextView left_lower_tv6;

    /**
     * The same six labels for the right leg. They are restored from NIHSS6B instead of NIHSS6A,
     * and taps on them write downRightValue instead of downLeftValue.
     */
    private TextView right_lower_tv1;
    private TextView right_lower_tv2;
    private TextView right_lower_tv3;
    private TextView right_lower_tv4;
    private TextView right_lower_tv5;
    private TextView right_lower_tv6;

    /**
     * Radio buttons marking the chosen left option. Every selection branch in this class sets all
     * six explicitly, checking one and clearing five, so this class never leaves two of them
     * checked at once.
     */
    private RadioButton left_lower_bt1;
    private RadioButton left_lower_bt2;
    private RadioButton left_lower_bt3;
    private RadioButton left_lower_bt4;
    private RadioButton left_lower_bt5;
    private RadioButton left_lower_bt6;

    /**
     * Radio buttons for the right leg, kept under the same one-checked rule by the branches that
     * use them.
     */
    private RadioButton right_lower_bt1;
    private RadioButton right_lower_bt2;
    private RadioButton right_lower_bt3;
    private RadioButton right_lower_bt4;
    private RadioButton right_lower_bt5;
    private RadioButton right_lower_bt6;

    /**
     * Tappable rows for the left options a to f. In editing mode their clicks reach onClick, which
     * maps a, b, c, d, e, f to the scores 0, 1, 2, 3, 4, 9.
     */
    private RelativeLayout rl_left_lower_a;
    private RelativeLayout rl_left_lower_b;
    private RelativeLayout rl_left_lower_c;
    private RelativeLayout rl_left_lower_d;
    private RelativeLayout rl_left_lower_e;
    private RelativeLayout rl_left_lower_f;

    /**
     * Tappable rows for the right options a to f, with the same score mapping as the left rows.
     */
    private RelativeLayout rl_right_lower_a;
    private RelativeLayout rl_right_lower_b;
    private RelativeLayout rl_right_lower_c;
    private RelativeLayout rl_right_lower_d;
    private RelativeLayout rl_right_lower_e;
    private RelativeLayout rl_right_lower_f;

    /**
     * Free-text note for the left leg. Its watcher copies the text into downLeftText on every
     * change.
     */
    private EditText left_lower_edit;
    /**
     * Free-text note for the right leg. Its watcher copies the text into downRightText on every
     * change.
     */
    private EditText right_lower_edit;

    /**
     * Constructor with no stored message. initView takes the editable path only if sosMsg is null
     * by the time it runs.
     */
    public LowerPager(NihissActivity context) {
        super(context);
    }

    /**
     * Constructor for showing a stored message. A non-null sosMsg makes initView display its
     * NIHSS6A/6B scores and notes and skip the click listeners, so the page cannot be re-scored.
     */
    public LowerPager(NihissActivity context, SosMsg sosMsg) {
        super(context, sosMsg);
    }

    /**
     * Returns the inflated page after binding all 38 widgets (12 labels, 12 radio buttons, 12
     * rows, 2 edits) and choosing between the display path and the editing path.
     */
    @Override
    public View initView() {
        // The view is inflated with a null parent, so its root gets no parent layout params here.
        // Whatever container later receives the returned view supplies them.
        View view = View.inflate(context, R.layout.lower_pager, null);
        // Every id looked up here must exist in lower_pager. The branches below and onClick
        // dereference these fields directly.
        left_lower_tv1 = (TextView) view.findViewById(R.id.left_lower_tv1);
        left_lower_tv2 = (TextView) view.findViewById(R.id.left_lower_tv2);
        left_lower_tv3 = (TextView) view.findViewById(R.id.left_lower_tv3);
        left_lower_tv4 = (TextView) view.findViewById(R.id.left_lower_tv4);
        left_lower_tv5 = (TextView) view.findViewById(R.id.left_lower_tv5);
        left_lower_tv6 = (TextView) view.findViewById(R.id.left_lower_tv6);
        right_lower_tv1 = (TextView) view.findViewById(R.id.right_lower_tv1);
        right_lower_tv2 = (TextView) view.findViewById(R.id.right_lower_tv2);
        right_lower_tv3 = (TextView) view.findViewById(R.id.right_lower_tv3);
        right_lower_tv4 = (TextView) view.findViewById(R.id.right_lower_tv4);
        right_lower_tv5 = (TextView) view.findViewById(R.id.right_lower_tv5);
        right_lower_tv6 = (TextView) view.findViewById(R.id.right_lower_tv6);

        // Button n on each side stands for score n−1 when n is 1 to 5, and for score 9 when n is
        // 6.
        left_lower_bt1 = (RadioButton) view.findViewById(R.id.left_lower_bt1);
        left_lower_bt2 = (RadioButton) view.findViewById(R.id.left_lower_bt2);
        left_lower_bt3 = (RadioButton) view.findViewById(R.id.left_lower_bt3);
        left_lower_bt4 = (RadioButton) view.findViewById(R.id.left_lower_bt4);
        left_lower_bt5 = (RadioButton) view.findViewById(R.id.left_lower_bt5);
        left_lower_bt6 = (RadioButton) view.findViewById(R.id.left_lower_bt6);

        right_lower_bt1 = (RadioButton) view.findViewById(R.id.right_lower_bt1);
        right_lower_bt2 = (RadioButton) view.findViewById(R.id.right_lower_bt2);
        right_lower_bt3 = (RadioButton) view.findViewById(R.id.right_lower_bt3);
        right_lower_bt4 = (RadioButton) view.findViewById(R.id.right_lower_bt4);
        right_lower_bt5 = (RadioButton) view.findViewById(R.id.right_lower_bt5);
        right_lower_bt6 = (RadioButton) view.findViewById(R.id.right_lower_bt6);

        // The rows are bound on both paths, but they only receive listeners in the else branch,
        // when sosMsg is null.
        rl_left_lower_a = (RelativeLayout) view.findViewById(R.id.rl_left_lower_a);
        rl_left_lower_b = (RelativeLayout) view.findViewById(R.id.rl_left_lower_b);
        rl_left_lower_c = (RelativeLayout) view.findViewById(R.id.rl_left_lower_c);
        rl_left_lower_d = (RelativeLayout) view.findViewById(R.id.rl_left_lower_d);
        rl_left_lower_e = (RelativeLayout) view.findViewById(R.id.rl_left_lower_e);
        rl_left_lower_f = (RelativeLayout) view.findViewById(R.id.rl_left_lower_f);

        rl_right_lower_a = (RelativeLayout) view.findViewById(R.id.rl_right_lower_a);
        rl_right_lower_b = (RelativeLayout) view.findViewById(R.id.rl_right_lower_b);
        rl_right_lower_c = (RelativeLayout) view.findViewById(R.id.rl_right_lower_c);
        rl_right_lower_d = (RelativeLayout) view.findViewById(R.id.rl_right_lower_d);
        rl_right_lower_e = (RelativeLayout) view.findViewById(R.id.rl_right_lower_e);
        rl_right_lower_f = (RelativeLayout) view.findViewById(R.id.rl_right_lower_f);

        left_lower_edit = (EditText) view.findViewById(R.id.left_lower_edit);
        // setFilters replaces the whole filter array. Any filter declared on this EditText in XML,
        // such as a maxLength, is therefore dropped in favour of the EditUtils set.
        left_lower_edit.setFilters(EditUtils.getInputFilter());
        right_lower_edit = (EditText) view.findViewById(R.id.right_lower_edit);
        right_lower_edit.setFilters(EditUtils.getInputFilter());
        // The watcher is attached before any setText below. Restoring a stored note therefore also
        // fires afterTextChanged and fills downLeftText, just as typing would.
        left_lower_edit.addTextChangedListener(new TextWatcher() {
            // Required by the TextWatcher interface. Only the final text after each change is
            // used.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs after every insertion or deletion, with s holding the complete current content.
            @Override
            public void afterTextChanged(Editable s) {
                // The full text is stored each time, not a delta. Clearing the field therefore
                // stores an empty string. Until the first change, the field keeps whatever value
                // the base class gave it.
                downLeftText = s.toString();
            }
        });
        // Mirror of the left watcher. It is also attached before the restore at the bottom of the
        // display path, so a stored right note reaches downRightText.
        right_lower_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Overwritten on each edit, so downRightText always equals the current content of
                // right_lower_edit.
                downRightText = s.toString();
            }
        });

        // A non-null sosMsg selects display mode. Values come from the message, and taps are never
        // recorded because no row gets a listener.
        if (sosMsg != null) {
            // With a message but no content, nothing is restored and no listeners are attached.
            // The page then shows the layout defaults and ignores taps.
            if (sosMsg.getContent() != null) {
                // Non-focusable edits cannot take keyboard input, so stored notes are view-only.
                // The setText calls below still work, because setting text does not need focus.
                left_lower_edit.setFocusable(false);
                right_lower_edit.setFocusable(false);

                // NIHSS6A feeds the left column. The values 0 to 4 select options 1 to 5, and 9
                // selects option 6. Any other number matches no branch and leaves buttons and
                // colours as inflated. Example: a stored 3 reaches the fourth branch, checks
                // left_lower_bt4 and tints left_lower_tv4.
                if (sosMsg.getContent().getNIHSS().getNIHSS6A() == 0) {
                    left_lower_bt1.setChecked(true);
                    left_lower_bt2.setChecked(false);
                    left_lower_bt3.setChecked(false);
                    left_lower_bt4.setChecked(false);
                    left_lower_bt5.setChecked(false);
                    left_lower_bt6.setChecked(false);
                    left_lower_tv1.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6A() == 1) {
                    left_lower_bt1.setChecked(false);
                    left_lower_bt2.setChecked(true);
                    left_lower_bt3.setChecked(false);
                    left_lower_bt4.setChecked(false);
                    left_lower_bt5.setChecked(false);
                    left_lower_bt6.setChecked(false);
                    left_lower_tv2.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6A() == 2) {
                    left_lower_bt1.setChecked(false);
                    left_lower_bt2.setChecked(false);
                    left_lower_bt3.setChecked(true);
                    left_lower_bt4.setChecked(false);
                    left_lower_bt5.setChecked(false);
                    left_lower_bt6.setChecked(false);
                    left_lower_tv3.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6A() == 3) {
                    left_lower_bt1.setChecked(false);
                    left_lower_bt2.setChecked(false);
                    left_lower_bt3.setChecked(false);
                    left_lower_bt4.setChecked(true);
                    left_lower_bt5.setChecked(false);
                    left_lower_bt6.setChecked(false);
                    left_lower_tv4.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6A() == 4) {
                    left_lower_bt1.setChecked(false);
                    left_lower_bt2.setChecked(false);
                    left_lower_bt3.setChecked(false);
                    left_lower_bt4.setChecked(false);
                    left_lower_bt5.setChecked(true);
                    left_lower_bt6.setChecked(false);
                    left_lower_tv5.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6A() == 9) {
                    left_lower_bt1.setChecked(false);
                    left_lower_bt2.setChecked(false);
                    left_lower_bt3.setChecked(false);
                    left_lower_bt4.setChecked(false);
                    left_lower_bt5.setChecked(false);
                    left_lower_bt6.setChecked(true);
                    left_lower_tv6.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // A null note leaves the edit as inflated. A non-null one goes through setText,
                // which fires the watcher and copies the note into downLeftText.
                if (sosMsg.getContent().getNIHSS().getNIHSS6Atxt() != null) {
                    left_lower_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS6Atxt());
                }

                // The same mapping is applied to NIHSS6B on the right column. Example: a stored 9
                // falls to the last branch, checks right_lower_bt6 and tints right_lower_tv6. A
                // stored 5 matches nothing and changes no widget.
                if (sosMsg.getContent().getNIHSS().getNIHSS6B() == 0) {
                    right_lower_bt1.setChecked(true);
                    right_lower_bt2.setChecked(false);
                    right_lower_bt3.setChecked(false);
                    right_lower_bt4.setChecked(false);
                    right_lower_bt5.setChecked(false);
                    right_lower_bt6.setChecked(false);
                    right_lower_tv1.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6B() == 1) {
                    right_lower_bt1.setChecked(false);
                    right_lower_bt2.setChecked(true);
                    right_lower_bt3.setChecked(false);
                    right_lower_bt4.setChecked(false);
                    right_lower_bt5.setChecked(false);
                    right_lower_bt6.setChecked(false);
                    right_lower_tv2.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6B() == 2) {
                    right_lower_bt1.setChecked(false);
                    right_lower_bt2.setChecked(false);
                    right_lower_bt3.setChecked(true);
                    right_lower_bt4.setChecked(false);
                    right_lower_bt5.setChecked(false);
                    right_lower_bt6.setChecked(false);
                    right_lower_tv3.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6B() == 3) {
                    right_lower_bt1.setChecked(false);
                    right_lower_bt2.setChecked(false);
                    right_lower_bt3.setChecked(false);
                    right_lower_bt4.setChecked(true);
                    right_lower_bt5.setChecked(false);
                    right_lower_bt6.setChecked(false);
                    right_lower_tv4.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6B() == 4) {
                    right_lower_bt1.setChecked(false);
                    right_lower_bt2.setChecked(false);
                    right_lower_bt3.setChecked(false);
                    right_lower_bt4.setChecked(false);
                    right_lower_bt5.setChecked(true);
                    right_lower_bt6.setChecked(false);
                    right_lower_tv5.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS6B() == 9) {
                    right_lower_bt1.setChecked(false);
                    right_lower_bt2.setChecked(false);
                    right_lower_bt3.setChecked(false);
                    right_lower_bt4.setChecked(false);
                    right_lower_bt5.setChecked(false);
                    right_lower_bt6.setChecked(true);
                    right_lower_tv6.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // A non-null right note is restored the same way, and through the watcher it also
                // lands in downRightText.
                if (sosMsg.getContent().getNIHSS().getNIHSS6Btxt() != null) {
                    right_lower_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS6Btxt());
                }
            }
        } else {

            // Only this path makes rows clickable. The pager itself is the listener, so every tap
            // on these twelve rows lands in onClick below.
            rl_left_lower_a.setOnClickListener(this);
            rl_left_lower_b.setOnClickListener(this);
            rl_left_lower_c.setOnClickListener(this);
            rl_left_lower_d.setOnClickListener(this);
            rl_left_lower_e.setOnClickListener(this);
            rl_left_lower_f.setOnClickListener(this);

            // The right rows share the same listener. onClick tells the two sides apart solely by
            // view id.
            rl_right_lower_a.setOnClickListener(this);
            rl_right_lower_b.setOnClickListener(this);
            rl_right_lower_c.setOnClickListener(this);
            rl_right_lower_d.setOnClickListener(this);
            rl_right_lower_e.setOnClickListener(this);
            rl_right_lower_f.setOnClickListener(this);
        }


        // Both paths return the same view. The widget fields keep pointing into it, which is what
        // lets onClick update it later.
        return view;
    }

    /**
     * Nothing extra is loaded here. All state on this page is set in initView or by user input.
     */
    @Override
    public void initData() {

    }

    /**
     * Handles row taps in editing mode. Each case checks one radio button, clears the other five
     * on that side, stores the score and recolours the six labels so only the chosen one uses
     * back_button. The two sides are independent: a left tap never touches downRightValue or right
     * widgets, and vice versa.
     */
    @Override
    public void onClick(View v) {
        // The row ids a to f map to the scores 0, 1, 2, 3, 4, 9 on both sides.
        switch (v.getId()) {
            // Left option a, score 0.
            case R.id.rl_left_lower_a:
                left_lower_bt1.setChecked(true);
                left_lower_bt2.setChecked(false);
                left_lower_bt3.setChecked(false);
                left_lower_bt4.setChecked(false);
                left_lower_bt5.setChecked(false);
                left_lower_bt6.setChecked(false);
                // The score is written in the same case that checks bt1, so the stored score and
                // the checked button agree after each tap.
                downLeftValue = 0;
                // The highlight colour goes to the chosen label and the normal colour to the other
                // five. All six are set, so the previous highlight is always cleared, whichever
                // option was chosen before.
                left_lower_tv1.setTextColor(context.getResources().getColor(R.color.back_button));
                left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Example: tapping row b after row a unchecks bt1, checks bt2, changes downLeftValue
            // from 0 to 1 and moves the highlight from tv1 to tv2.
            case R.id.rl_left_lower_b:
                left_lower_bt1.setChecked(false);
                left_lower_bt2.setChecked(true);
                left_lower_bt3.setChecked(false);
                left_lower_bt4.setChecked(false);
                left_lower_bt5.setChecked(false);
                left_lower_bt6.setChecked(false);
                downLeftValue = 1;
                left_lower_tv2.setTextColor(context.getResources().getColor(R.color.back_button));
                left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Left option c, score 2.
            case R.id.rl_left_lower_c:
                left_lower_bt1.setChecked(false);
                left_lower_bt2.setChecked(false);
                left_lower_bt3.setChecked(true);
                left_lower_bt4.setChecked(false);
                left_lower_bt5.setChecked(false);
                left_lower_bt6.setChecked(false);
                downLeftValue = 2;
                left_lower_tv3.setTextColor(context.getResources().getColor(R.color.back_button));
                left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Left option d, score 3.
            case R.id.rl_left_lower_d:
                left_lower_bt1.setChecked(false);
                left_lower_bt2.setChecked(false);
                left_lower_bt3.setChecked(false);
                left_lower_bt4.setChecked(true);
                left_lower_bt5.setChecked(false);
                left_lower_bt6.setChecked(false);
                downLeftValue = 3;
                left_lower_tv4.setTextColor(context.getResources().getColor(R.color.back_button));
                left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Left option e, score 4.
            case R.id.rl_left_lower_e:
                left_lower_bt1.setChecked(false);
                left_lower_bt2.setChecked(false);
                left_lower_bt3.setChecked(false);
                left_lower_bt4.setChecked(false);
                left_lower_bt5.setChecked(true);
                left_lower_bt6.setChecked(false);
                downLeftValue = 4;
                left_lower_tv5.setTextColor(context.getResources().getColor(R.color.back_button));
                left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Left option f.
            case R.id.rl_left_lower_f:
                left_lower_bt1.setChecked(false);
                left_lower_bt2.setChecked(false);
                left_lower_bt3.setChecked(false);
                left_lower_bt4.setChecked(false);
                left_lower_bt5.setChecked(false);
                left_lower_bt6.setChecked(true);
                // The sixth left option stores 9, not 5. The display path maps NIHSS6A == 9 back
                // to this same button.
                downLeftValue = 9;
                left_lower_tv6.setTextColor(context.getResources().getColor(R.color.back_button));
                left_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right option a, score 0. The right cases mirror the left ones but write only right
            // widgets.
            case R.id.rl_right_lower_a:
                right_lower_bt1.setChecked(true);
                right_lower_bt2.setChecked(false);
                right_lower_bt3.setChecked(false);
                right_lower_bt4.setChecked(false);
                right_lower_bt5.setChecked(false);
                right_lower_bt6.setChecked(false);
                // Only downRightValue changes here. downLeftValue keeps the last left choice.
                downRightValue = 0;
                right_lower_tv1.setTextColor(context.getResources().getColor(R.color.back_button));
                right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right option b, score 1.
            case R.id.rl_right_lower_b:
                right_lower_bt1.setChecked(false);
                right_lower_bt2.setChecked(true);
                right_lower_bt3.setChecked(false);
                right_lower_bt4.setChecked(false);
                right_lower_bt5.setChecked(false);
                right_lower_bt6.setChecked(false);
                downRightValue = 1;
                right_lower_tv2.setTextColor(context.getResources().getColor(R.color.back_button));
                right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right option c, score 2.
            case R.id.rl_right_lower_c:
                right_lower_bt1.setChecked(false);
                right_lower_bt2.setChecked(false);
                right_lower_bt3.setChecked(true);
                right_lower_bt4.setChecked(false);
                right_lower_bt5.setChecked(false);
                right_lower_bt6.setChecked(false);
                downRightValue = 2;
                right_lower_tv3.setTextColor(context.getResources().getColor(R.color.back_button));
                right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right option d, score 3.
            case R.id.rl_right_lower_d:
                right_lower_bt1.setChecked(false);
                right_lower_bt2.setChecked(false);
                right_lower_bt3.setChecked(false);
                right_lower_bt4.setChecked(true);
                right_lower_bt5.setChecked(false);
                right_lower_bt6.setChecked(false);
                downRightValue = 3;
                right_lower_tv4.setTextColor(context.getResources().getColor(R.color.back_button));
                right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right option e, score 4.
            case R.id.rl_right_lower_e:
                right_lower_bt1.setChecked(false);
                right_lower_bt2.setChecked(false);
                right_lower_bt3.setChecked(false);
                right_lower_bt4.setChecked(false);
                right_lower_bt5.setChecked(true);
                right_lower_bt6.setChecked(false);
                downRightValue = 4;
                right_lower_tv5.setTextColor(context.getResources().getColor(R.color.back_button));
                right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right option f.
            case R.id.rl_right_lower_f:
                right_lower_bt1.setChecked(false);
                right_lower_bt2.setChecked(false);
                right_lower_bt3.setChecked(false);
                right_lower_bt4.setChecked(false);
                right_lower_bt5.setChecked(false);
                right_lower_bt6.setChecked(true);
                // Also stores 9 for the sixth option, matching the NIHSS6B == 9 branch in
                // initView.
                downRightValue = 9;
                right_lower_tv6.setTextColor(context.getResources().getColor(R.color.back_button));
                right_lower_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_lower_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Any other view id leaves all values and widgets unchanged.
            default:
                break;

        }
    }
}
