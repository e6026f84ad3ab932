/*
 * Builds a page with four scored choices, each a row holding a radio button and a label, plus a
 * free-text note. With no sosMsg the rows are clickable: onClick checks the chosen radio, colors
 * its label back_button and the rest text_context, and stores 0 to 3 in the shared static
 * faceValue, while each edit of the note is copied into faceText. With a sosMsg that has content,
 * the page instead shows the saved NIHSS4 score and NIHSS4txt, attaches no row listeners and makes
 * the note unfocusable. initData leaves everything to initView.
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
 *面瘫
 */
public class FacioplegiaPager extends BaseNisPager {

    /**
     * Labels of the four choices, recolored to mark which one is selected.
     */
    private TextView face_two;
    private TextView face_part;
    private TextView face_force;
    private TextView face_all;

    /**
     * Radio buttons of the four choices; the code checks and unchecks each one itself.
     */
    private RadioButton rb_face_two;
    private RadioButton rb_face_part;
    private RadioButton rb_face_force;
    private RadioButton rb_face_all;

    /**
     * Clickable rows wrapping each choice; listeners are attached only when there is no sosMsg.
     */
    private RelativeLayout rl_face_two;
    private RelativeLayout rl_face_part;
    private RelativeLayout rl_face_force;
    private RelativeLayout rl_face_all;

    private EditText face_edit;

    public FacioplegiaPager(NihissActivity context) {
        super(context);
    }

    public FacioplegiaPager(NihissActivity context, SosMsg sosMsg) {
        super(context, sosMsg);
    }

    @Override
    public View initView() {
        // Inflated with no parent; BaseNisPager stores the returned root as view.
        View view = View.inflate(context, R.layout.face_pager, null);
        face_two = (TextView) view.findViewById(R.id.face_two);
        face_part = (TextView) view.findViewById(R.id.face_part);
        face_force = (TextView) view.findViewById(R.id.stare_force);
        face_all = (TextView) view.findViewById(R.id.face_all);

        rb_face_two = (RadioButton) view.findViewById(R.id.rb_face_two);
        rb_face_part = (RadioButton) view.findViewById(R.id.rb_face_part);
        rb_face_force = (RadioButton) view.findViewById(R.id.rb_face_force);
        rb_face_all = (RadioButton) view.findViewById(R.id.rb_face_all);

        rl_face_two = (RelativeLayout) view.findViewById(R.id.rl_face_two);
        rl_face_part = (RelativeLayout) view.findViewById(R.id.rl_face_part);
        rl_face_force = (RelativeLayout) view.findViewById(R.id.rl_face_force);
        rl_face_all = (RelativeLayout) view.findViewById(R.id.rl_face_all);

        face_edit = (EditText) view.findViewById(R.id.face_edit);
        face_edit.setFilters(EditUtils.getInputFilter());
        // Registered before the saved note is set below, so displaying a saved note also copies it
        // into faceText.
        face_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Overwrites the shared static with the whole field text after each change.
                faceText = s.toString();
            }
        });
        // A sosMsg without content leaves the controls as inflated and still gets no row
        // listeners, so the page cannot be edited.
        if (sosMsg != null) {
            if (sosMsg.getContent() != null) {
                // Saved messages are read-only: the note cannot take focus.
                face_edit.setFocusable(false);
                // Scores 0 to 3 map to the rows two, part, force and all; any other value leaves
                // the buttons as the layout set them.
                if (sosMsg.getContent().getNIHSS().getNIHSS4() == 0) {
                    rb_face_two.setChecked(true);
                    rb_face_part.setChecked(false);
                    rb_face_force.setChecked(false);
                    rb_face_all.setChecked(false);

                    // Same coloring as onClick: back_button for the saved choice, text_context for
                    // the other three.
                    face_two.setTextColor(context.getResources().getColor(R.color.back_button));
                    face_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    face_force.setTextColor(context.getResources().getColor(R.color.text_context));
                    face_all.setTextColor(context.getResources().getColor(R.color.text_context));

                } else if (sosMsg.getContent().getNIHSS().getNIHSS4() == 1) {
                    rb_face_part.setChecked(true);
                    rb_face_two.setChecked(false);
                    rb_face_force.setChecked(false);
                    rb_face_all.setChecked(false);

                    face_part.setTextColor(context.getResources().getColor(R.color.back_button));
                    face_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    face_force.setTextColor(context.getResources().getColor(R.color.text_context));
                    face_all.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS4() == 2) {
                    rb_face_force.setChecked(true);
                    rb_face_part.setChecked(false);
                    rb_face_two.setChecked(false);
                    rb_face_all.setChecked(false);
                    faceValue = 2;
                    face_force.setTextColor(context.getResources().getColor(R.color.back_button));
                    face_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    face_two.setTextColor(context.getResources().getColor(R.color.text_context));
                    face_all.setTextColor(context.getResources().getColor(R.color.text_context));
                } else if (sosMsg.getContent().getNIHSS().getNIHSS4() == 3) {
                    rb_face_all.setChecked(true);
                    rb_face_part.setChecked(false);
                    rb_face_force.setChecked(false);
                    rb_face_two.setChecked(false);
                    faceValue = 3;

                    face_all.setTextColor(context.getResources().getColor(R.color.back_button));
                    face_part.setTextColor(context.getResources().getColor(R.color.text_context));
                    face_force.setTextColor(context.getResources().getColor(R.color.text_context));
                    face_two.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // A null saved note leaves the field as inflated.
                if (sosMsg.getContent().getNIHSS().getNIHSS4txt() != null) {
                    face_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS4txt());
                }


            }

        } else {
            // Only editable pages get row listeners; each row routes to onClick.
            rl_face_two.setOnClickListener(this);
            rl_face_part.setOnClickListener(this);
            rl_face_force.setOnClickListener(this);
            rl_face_all.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Nothing to assign; initView has already filled the controls.
     */
    @Override
    public void initData() {

    }


    @Override
    public void onClick(View v) {
        // Each case sets all four buttons and labels explicitly, so exactly one choice is checked
        // and highlighted whatever the prior state; other view ids are ignored.
        switch (v.getId()) {
            case R.id.rl_face_two:
                rb_face_two.setChecked(true);
                rb_face_part.setChecked(false);
                rb_face_force.setChecked(false);
                rb_face_all.setChecked(false);
                // Row two scores 0, matching NIHSS4 value 0 in the read-only branch.
                faceValue = 0;

                // back_button marks the selected label; text_context resets the other three.
                face_two.setTextColor(context.getResources().getColor(R.color.back_button));
                face_part.setTextColor(context.getResources().getColor(R.color.text_context));
                face_force.setTextColor(context.getResources().getColor(R.color.text_context));
                face_all.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_face_part:
                rb_face_part.setChecked(true);
                rb_face_two.setChecked(false);
                rb_face_force.setChecked(false);
                rb_face_all.setChecked(false);
                // Row part scores 1.
                faceValue = 1;

                face_part.setTextColor(context.getResources().getColor(R.color.back_button));
                face_two.setTextColor(context.getResources().getColor(R.color.text_context));
                face_force.setTextColor(context.getResources().getColor(R.color.text_context));
                face_all.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_face_force:
                rb_face_force.setChecked(true);
                rb_face_part.setChecked(false);
                rb_face_two.setChecked(false);
                rb_face_all.setChecked(false);
                // Row force scores 2 and row all scores 3, the same values initView maps back from
                // NIHSS4.
                faceValue = 2;

                face_force.setTextColor(context.getResources().getColor(R.color.back_button));
                face_part.setTextColor(context.getResources().getColor(R.color.text_context));
                face_two.setTextColor(context.getResources().getColor(R.color.text_context));
                face_all.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            case R.id.rl_face_all:
                rb_face_all.setChecked(true);
                rb_face_part.setChecked(false);
                rb_face_force.setChecked(false);
                rb_face_two.setChecked(false);
                // The last row tapped decides what faceValue keeps.
                faceValue = 3;

                face_all.setTextColor(context.getResources().getColor(R.color.back_button));
                face_part.setTextColor(context.getResources().getColor(R.color.text_context));
                face_force.setTextColor(context.getResources().getColor(R.color.text_context));
                face_two.setTextColor(context.getResources().getColor(R.color.text_context));
                break;

        }

    }
}
