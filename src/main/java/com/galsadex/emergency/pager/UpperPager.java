/*
 * Builds a screen with two matching groups of six choices, one per upper limb going by the layout
 * ids, and a free-text box for each. initView inflates the layout, finds every row, radio button
 * and label, and then picks one of two modes from the inherited sosMsg. If a message with content
 * is present, its stored NIHSS5A and NIHSS5B codes and texts are shown on the widgets and the text
 * boxes cannot take focus. If sosMsg is null, each row gets this pager as its click listener.
 * onClick then keeps exactly one button checked and one label highlighted per group, and records
 * the chosen code (0 to 4, or 9) in the inherited upLeftValue or upRightValue. Text typed into
 * either box is copied into the inherited upLeftText or upRightText after every change.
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
 * 上肢功能测试检查界面
 */
public class UpperPager extends BaseNisPager{
    /**
     * Tappable row containers for the left group. In edit mode the row receives the click rather
     * than its radio button, and onClick maps the row id to a code.
     */
    private RelativeLayout rl_left_up_a;//左上肢A
    private RelativeLayout rl_left_up_b;//左上肢B

    /**
     * Left radio buttons. This code never relies on a group object to clear the other buttons:
     * every branch sets all six explicitly, so a new branch must do the same to keep one button
     * checked.
     */
    private RadioButton left_up_bt1;//左上肢A
    private RadioButton left_up_bt2;//左上肢B

    /**
     * Left labels. The chosen option is colored R.color.back_button and the other five are reset
     * to R.color.text_context.
     */
    private TextView left_up_tv1;//左上肢A
    private TextView left_up_tv2;//左上肢B

    /**
     * Both boxes are filtered through EditUtils in initView. Their current text is mirrored into
     * upLeftText and upRightText by the watchers.
     */
    private EditText left_upper_edit;//左上肢
    private EditText right_upper_edit;//右上肢

    /**
     * Rows C to F extend the left group. Their codes are 2, 3, 4 and then 9, not 5.
     */
    private RelativeLayout rl_left_up_c;//左上肢C
    private RelativeLayout rl_left_up_d;//左上肢D
    private RelativeLayout rl_left_up_e;//左上肢E
    private RelativeLayout rl_left_up_f;//左上肢F

    /**
     * The sixth left button stands for code 9, both when a stored record is shown and when a row
     * is tapped.
     */
    private RadioButton left_up_bt3;//左上肢C
    private RadioButton left_up_bt4;//左上肢D
    private RadioButton left_up_bt5;//左上肢E
    private RadioButton left_up_bt6;//左上肢F


    /**
     * Left labels C to F, recolored together with labels A and B in every branch.
     */
    private TextView left_up_tv3;//左上肢C
    private TextView left_up_tv4;//左上肢D
    private TextView left_up_tv5;//左上肢E
    private TextView left_up_tv6;//左上肢F

    /**
     * Right-side row containers. They mirror the left rows and write upRightValue instead of
     * upLeftValue.
     */
    private RelativeLayout rl_right_up_a;//右上肢A
    private RelativeLayout rl_right_up_b;//右上肢B

    /**
     * Right radio buttons A and B. The same rule applies: each branch sets all six right buttons.
     */
    private RadioButton right_up_bt1;//右上肢A
    private RadioButton right_up_bt2;//右上肢B

    /**
     * Right labels A and B, recolored together with the other four on every selection.
     */
    private TextView right_up_tv1;//右上肢A
    private TextView right_up_tv2;//右上肢B

    /**
     * Right rows C to F map to codes 2, 3, 4 and 9 in onClick.
     */
    private RelativeLayout rl_right_up_c;//右上肢C
    private RelativeLayout rl_right_up_d;//右上肢D
    private RelativeLayout rl_right_up_e;//右上肢E
    private RelativeLayout rl_right_up_f;//右上肢F

    /**
     * The sixth right button is the code 9 option.
     */
    private RadioButton right_up_bt3;//右上肢C
    private RadioButton right_up_bt4;//右上肢D
    private RadioButton right_up_bt5;//右上肢E
    private RadioButton right_up_bt6;//右上肢F


    /**
     * Right labels C to F. Highlighting uses the same two color resources as the left side.
     */
    private TextView right_up_tv3;//右上肢C
    private TextView right_up_tv4;//右上肢D
    private TextView right_up_tv5;//右上肢E
    private TextView right_up_tv6;//右上肢F




    /**
     * Passes only the activity to the base class. initView takes the click-enabled branch when the
     * inherited sosMsg is null.
     */
    public UpperPager(NihissActivity context) {
        super(context);
    }

    /**
     * Passes a stored message to the base class. When initView finds it non-null with non-null
     * content, the screen is filled from it and no row listeners are set.
     */
    public UpperPager(NihissActivity context, SosMsg bean) {
        super(context,bean);
    }

    /**
     * Inflates and wires the page and returns its root view. All widget fields are assigned here,
     * so onClick and the watchers must not run before this method.
     */
    @Override
    public View initView() {
        // The null parent means the inflated tree is not attached here. The caller that receives
        // the returned view decides where it goes.
        View view = View.inflate(context, R.layout.upper_pager,null);

        // Each cast assumes the id has that widget type in the upper_pager layout. A mismatch
        // throws ClassCastException when the page is built.
        left_up_tv1 = (TextView)view.findViewById(R.id.left_up_tv1);
        left_up_tv2 = (TextView)view.findViewById(R.id.left_up_tv2);
        left_up_tv3 = (TextView)view.findViewById(R.id.left_up_tv3);
        left_up_tv4 = (TextView)view.findViewById(R.id.left_up_tv4);
        left_up_tv5 = (TextView)view.findViewById(R.id.left_up_tv5);
        left_up_tv6 = (TextView)view.findViewById(R.id.left_up_tv6);

        right_up_tv1 = (TextView)view.findViewById(R.id.right_up_tv1);
        right_up_tv2 = (TextView)view.findViewById(R.id.right_up_tv2);
        right_up_tv3 = (TextView)view.findViewById(R.id.right_up_tv3);
        right_up_tv4 = (TextView)view.findViewById(R.id.right_up_tv4);
        right_up_tv5 = (TextView)view.findViewById(R.id.right_up_tv5);
        right_up_tv6 = (TextView)view.findViewById(R.id.right_up_tv6);

        // Left buttons, numbered 1 to 6 in the same order as rows a to f and labels 1 to 6.
        left_up_bt1 = (RadioButton)view.findViewById(R.id.left_up_bt1);
        left_up_bt2 = (RadioButton)view.findViewById(R.id.left_up_bt2);
        left_up_bt3 = (RadioButton)view.findViewById(R.id.left_up_bt3);
        left_up_bt4 = (RadioButton)view.findViewById(R.id.left_up_bt4);
        left_up_bt5 = (RadioButton)view.findViewById(R.id.left_up_bt5);
        left_up_bt6 = (RadioButton)view.findViewById(R.id.left_up_bt6);

        // Right buttons, numbered 1 to 6 like the left ones.
        right_up_bt1 = (RadioButton)view.findViewById(R.id.right_up_bt1);
        right_up_bt2 = (RadioButton)view.findViewById(R.id.right_up_bt2);
        right_up_bt3 = (RadioButton)view.findViewById(R.id.right_up_bt3);
        right_up_bt4 = (RadioButton)view.findViewById(R.id.right_up_bt4);
        right_up_bt5 = (RadioButton)view.findViewById(R.id.right_up_bt5);
        right_up_bt6 = (RadioButton)view.findViewById(R.id.right_up_bt6);


        // The left row containers are looked up in every mode, but they only get click listeners
        // when sosMsg is null.
        rl_left_up_a = (RelativeLayout) view.findViewById(R.id.rl_left_up_a);
        rl_left_up_b = (RelativeLayout) view.findViewById(R.id.rl_left_up_b);
        rl_left_up_c = (RelativeLayout) view.findViewById(R.id.rl_left_up_c);
        rl_left_up_d = (RelativeLayout) view.findViewById(R.id.rl_left_up_d);
        rl_left_up_e = (RelativeLayout) view.findViewById(R.id.rl_left_up_e);
        rl_left_up_f = (RelativeLayout) view.findViewById(R.id.rl_left_up_f);

        // Right row containers, registered with this pager in the edit-mode branch below.
        rl_right_up_a = (RelativeLayout) view.findViewById(R.id.rl_right_up_a);
        rl_right_up_b = (RelativeLayout) view.findViewById(R.id.rl_right_up_b);
        rl_right_up_c = (RelativeLayout) view.findViewById(R.id.rl_right_up_c);
        rl_right_up_d = (RelativeLayout) view.findViewById(R.id.rl_right_up_d);
        rl_right_up_e = (RelativeLayout) view.findViewById(R.id.rl_right_up_e);
        rl_right_up_f = (RelativeLayout) view.findViewById(R.id.rl_right_up_f);


        // setFilters replaces any filters already on the view, including those the platform
        // creates from XML attributes such as maxLength. The EditUtils array becomes the box's
        // whole filter set.
        left_upper_edit = (EditText) view.findViewById(R.id.left_upper_edit);
        left_upper_edit.setFilters(EditUtils.getInputFilter());
        right_upper_edit = (EditText) view.findViewById(R.id.right_upper_edit);
        right_upper_edit.setFilters(EditUtils.getInputFilter());

        // Only afterTextChanged does work. It stores the full current text, so upLeftText always
        // holds the latest content, including an empty string after the box is cleared.
        left_upper_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is copied to a String so the stored value does not change as the
                // Editable is edited further.
                upLeftText = s.toString();
            }
        });

        // Same watcher for the right box. It is attached before the stored text is loaded below,
        // so loading that text also fills upRightText.
        right_upper_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Holds the whole right-hand text after each change, replacing the previous value.
                upRightText = s.toString();
            }
        });

        //查阅
        if(sosMsg!=null){
            // Read-only mode needs both sosMsg and its content. If sosMsg is non-null but
            // getContent() returns null, neither branch runs, so nothing is filled in and no row
            // responds to clicks.
            if(sosMsg.getContent()!=null){
                // Without focus the boxes cannot be typed into. setText below still works because
                // it is called from code.
                left_upper_edit.setFocusable(false);
                right_upper_edit.setFocusable(false);
                // Maps the stored left code to a button: 0, 1, 2, 3, 4 and 9 select buttons 1
                // through 6. For example, a stored 3 checks left_up_bt4 and highlights
                // left_up_tv4. Any other value matches no branch, so the buttons and colors stay
                // as inflated. Each test calls getContent().getNIHSS() again, so getNIHSS() must
                // return non-null.
                if(sosMsg.getContent().getNIHSS().getNIHSS5A() == 0){
                    left_up_bt1.setChecked(true);
                    left_up_bt2.setChecked(false);
                    left_up_bt3.setChecked(false);
                    left_up_bt4.setChecked(false);
                    left_up_bt5.setChecked(false);
                    left_up_bt6.setChecked(false);
                    // The selected label gets back_button and the other five get text_context, so
                    // exactly one left label stands out.
                    left_up_tv1.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5A() == 1){
                    left_up_bt1.setChecked(false);
                    left_up_bt2.setChecked(true);
                    left_up_bt3.setChecked(false);
                    left_up_bt4.setChecked(false);
                    left_up_bt5.setChecked(false);
                    left_up_bt6.setChecked(false);
                    left_up_tv2.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5A() == 2){
                    left_up_bt1.setChecked(false);
                    left_up_bt2.setChecked(false);
                    left_up_bt3.setChecked(true);
                    left_up_bt4.setChecked(false);
                    left_up_bt5.setChecked(false);
                    left_up_bt6.setChecked(false);
                    left_up_tv3.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5A() == 3){
                    left_up_bt1.setChecked(false);
                    left_up_bt2.setChecked(false);
                    left_up_bt3.setChecked(false);
                    left_up_bt4.setChecked(true);
                    left_up_bt5.setChecked(false);
                    left_up_bt6.setChecked(false);
                    left_up_tv4.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5A() == 4){
                    left_up_bt1.setChecked(false);
                    left_up_bt2.setChecked(false);
                    left_up_bt3.setChecked(false);
                    left_up_bt4.setChecked(false);
                    left_up_bt5.setChecked(true);
                    left_up_bt6.setChecked(false);
                    left_up_tv5.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5A() == 9){
                    left_up_bt1.setChecked(false);
                    left_up_bt2.setChecked(false);
                    left_up_bt3.setChecked(false);
                    left_up_bt4.setChecked(false);
                    left_up_bt5.setChecked(false);
                    left_up_bt6.setChecked(true);
                    left_up_tv6.setTextColor(context.getResources().getColor(R.color.back_button));
                    left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                }

                // The left watcher is already attached, so this setText also copies the stored
                // text into upLeftText. When the stored text is null, the box keeps its inflated
                // content.
                if(sosMsg.getContent().getNIHSS().getNIHSS5Atxt()!=null)left_upper_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS5Atxt());

                // Same mapping for the right code NIHSS5B: 0, 1, 2, 3, 4 and 9 select right
                // buttons 1 to 6. Other values leave the right group unselected.
                if(sosMsg.getContent().getNIHSS().getNIHSS5B()==0){
                    right_up_bt1.setChecked(true);
                    right_up_bt2.setChecked(false);
                    right_up_bt3.setChecked(false);
                    right_up_bt4.setChecked(false);
                    right_up_bt5.setChecked(false);
                    right_up_bt6.setChecked(false);

                    // Sets upRightValue to 0, the same code that tapping rl_right_up_a records.
                    upRightValue = 0;

                    right_up_tv1.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5B()==1){
                    right_up_bt1.setChecked(false);
                    right_up_bt2.setChecked(true);
                    right_up_bt3.setChecked(false);
                    right_up_bt4.setChecked(false);
                    right_up_bt5.setChecked(false);
                    right_up_bt6.setChecked(false);

                    right_up_tv2.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5B()==2){
                    right_up_bt1.setChecked(false);
                    right_up_bt2.setChecked(false);
                    right_up_bt3.setChecked(true);
                    right_up_bt4.setChecked(false);
                    right_up_bt5.setChecked(false);
                    right_up_bt6.setChecked(false);

                    right_up_tv3.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5B()==3){
                    right_up_bt1.setChecked(false);
                    right_up_bt2.setChecked(false);
                    right_up_bt3.setChecked(false);
                    right_up_bt4.setChecked(true);
                    right_up_bt5.setChecked(false);
                    right_up_bt6.setChecked(false);

                    right_up_tv4.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5B()==4){
                    right_up_bt1.setChecked(false);
                    right_up_bt2.setChecked(false);
                    right_up_bt3.setChecked(false);
                    right_up_bt4.setChecked(false);
                    right_up_bt5.setChecked(true);
                    right_up_bt6.setChecked(false);

                    right_up_tv5.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                }else if(sosMsg.getContent().getNIHSS().getNIHSS5B()==9){
                    right_up_bt1.setChecked(false);
                    right_up_bt2.setChecked(false);
                    right_up_bt3.setChecked(false);
                    right_up_bt4.setChecked(false);
                    right_up_bt5.setChecked(false);
                    right_up_bt6.setChecked(true);

                    right_up_tv6.setTextColor(context.getResources().getColor(R.color.back_button));
                    right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                    right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                }
                // This also fires the right watcher, so upRightText ends up equal to the stored
                // NIHSS5Btxt when that text is non-null.
                if(sosMsg.getContent().getNIHSS().getNIHSS5Btxt()!=null)right_upper_edit.setText(sosMsg.getContent().getNIHSS().getNIHSS5Btxt());
            }
        }else{
            // Edit mode registers the twelve row containers with this pager, six per side. Passing
            // this requires the base class to be a View.OnClickListener, and onClick dispatches on
            // these ids.
            rl_left_up_a.setOnClickListener(this);
            rl_left_up_b.setOnClickListener(this);
            rl_left_up_c.setOnClickListener(this);
            rl_left_up_d.setOnClickListener(this);
            rl_left_up_e.setOnClickListener(this);
            rl_left_up_f.setOnClickListener(this);

            // Right rows, registered the same way. Without these calls, taps on the right side
            // would change nothing.
            rl_right_up_a.setOnClickListener(this);
            rl_right_up_b.setOnClickListener(this);
            rl_right_up_c.setOnClickListener(this);
            rl_right_up_d.setOnClickListener(this);
            rl_right_up_e.setOnClickListener(this);
            rl_right_up_f.setOnClickListener(this);
        }

        // The caller gets the inflated root. The widget fields stay set for later onClick calls.
        return view;
    }

    /**
     * Left empty: all setup happens in initView, and nothing is loaded when this is called.
     */
    @Override
    public void initData() {

    }

    /**
     * Each handled row id sets its group's six buttons, writes the group's code and recolors the
     * six labels. A tap on a row already chosen writes the same values again with no other effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Left row a stores code 0 and checks only the first left button.
            case R.id.rl_left_up_a://左上肢a 0
                left_up_bt1.setChecked(true);
                left_up_bt2.setChecked(false);
                left_up_bt3.setChecked(false);
                left_up_bt4.setChecked(false);
                left_up_bt5.setChecked(false);
                left_up_bt6.setChecked(false);

                // The code is written before the labels are recolored. It is the only value this
                // pager updates for the left choice, and the last tap decides it.
                upLeftValue = 0;

                // Each of the six left labels is set exactly once per case, the chosen one to
                // back_button and the rest to text_context.
                left_up_tv1.setTextColor(context.getResources().getColor(R.color.back_button));
                left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Left row b stores code 1. Its label is colored first, then the other five are reset.
            case R.id.rl_left_up_b://左上肢b 1
                left_up_bt1.setChecked(false);
                left_up_bt2.setChecked(true);
                left_up_bt3.setChecked(false);
                left_up_bt4.setChecked(false);
                left_up_bt5.setChecked(false);
                left_up_bt6.setChecked(false);

                // For example, tapping row b after row a changes upLeftValue from 0 to 1 and moves
                // the highlight from tv1 to tv2.
                upLeftValue = 1;

                left_up_tv2.setTextColor(context.getResources().getColor(R.color.back_button));
                left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Left row c stores code 2.
            case R.id.rl_left_up_c://左上肢c 2
                left_up_bt1.setChecked(false);
                left_up_bt2.setChecked(false);
                left_up_bt3.setChecked(true);
                left_up_bt4.setChecked(false);
                left_up_bt5.setChecked(false);
                left_up_bt6.setChecked(false);

                upLeftValue = 2;

                left_up_tv3.setTextColor(context.getResources().getColor(R.color.back_button));
                left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Left row d stores code 3.
            case R.id.rl_left_up_d://左上肢d 3
                left_up_bt1.setChecked(false);
                left_up_bt2.setChecked(false);
                left_up_bt3.setChecked(false);
                left_up_bt4.setChecked(true);
                left_up_bt5.setChecked(false);
                left_up_bt6.setChecked(false);

                upLeftValue = 3;

                left_up_tv4.setTextColor(context.getResources().getColor(R.color.back_button));
                left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Left row e stores code 4.
            case R.id.rl_left_up_e://左上肢e 4
                left_up_bt1.setChecked(false);
                left_up_bt2.setChecked(false);
                left_up_bt3.setChecked(false);
                left_up_bt4.setChecked(false);
                left_up_bt5.setChecked(true);
                left_up_bt6.setChecked(false);

                upLeftValue = 4;

                left_up_tv5.setTextColor(context.getResources().getColor(R.color.back_button));
                left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Left row f stores code 9, not 5. The read-only mapping in initView expects this
            // value for the sixth button.
            case R.id.rl_left_up_f://左上肢f 9
                left_up_bt1.setChecked(false);
                left_up_bt2.setChecked(false);
                left_up_bt3.setChecked(false);
                left_up_bt4.setChecked(false);
                left_up_bt5.setChecked(false);
                left_up_bt6.setChecked(true);

                // A 9 here is displayed again by the "== 9" branch when a saved record is opened.
                upLeftValue = 9;

                left_up_tv6.setTextColor(context.getResources().getColor(R.color.back_button));
                left_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                left_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right row a stores code 0 in upRightValue. Left-side state is not touched.
            case R.id.rl_right_up_a://右上肢a 0
                right_up_bt1.setChecked(true);
                right_up_bt2.setChecked(false);
                right_up_bt3.setChecked(false);
                right_up_bt4.setChecked(false);
                right_up_bt5.setChecked(false);
                right_up_bt6.setChecked(false);

                // The right-side code is kept apart from upLeftValue, so the two limbs are scored
                // independently.
                upRightValue = 0;

                right_up_tv1.setTextColor(context.getResources().getColor(R.color.back_button));
                right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right row b stores code 1.
            case R.id.rl_right_up_b://右上肢b 1
                right_up_bt1.setChecked(false);
                right_up_bt2.setChecked(true);
                right_up_bt3.setChecked(false);
                right_up_bt4.setChecked(false);
                right_up_bt5.setChecked(false);
                right_up_bt6.setChecked(false);

                upRightValue = 1;

                right_up_tv2.setTextColor(context.getResources().getColor(R.color.back_button));
                right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right row c stores code 2.
            case R.id.rl_right_up_c://右上肢c 2
                right_up_bt1.setChecked(false);
                right_up_bt2.setChecked(false);
                right_up_bt3.setChecked(true);
                right_up_bt4.setChecked(false);
                right_up_bt5.setChecked(false);
                right_up_bt6.setChecked(false);

                upRightValue = 2;

                right_up_tv3.setTextColor(context.getResources().getColor(R.color.back_button));
                right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right row d stores code 3.
            case R.id.rl_right_up_d://右上肢d 3
                right_up_bt1.setChecked(false);
                right_up_bt2.setChecked(false);
                right_up_bt3.setChecked(false);
                right_up_bt4.setChecked(true);
                right_up_bt5.setChecked(false);
                right_up_bt6.setChecked(false);

                upRightValue = 3;

                right_up_tv4.setTextColor(context.getResources().getColor(R.color.back_button));
                right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right row e stores code 4.
            case R.id.rl_right_up_e://右上肢e 4
                right_up_bt1.setChecked(false);
                right_up_bt2.setChecked(false);
                right_up_bt3.setChecked(false);
                right_up_bt4.setChecked(false);
                right_up_bt5.setChecked(true);
                right_up_bt6.setChecked(false);

                upRightValue = 4;

                right_up_tv5.setTextColor(context.getResources().getColor(R.color.back_button));
                right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv6.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Right row f stores code 9, the same jump as on the left side.
            case R.id.rl_right_up_f://右上肢f 9
                right_up_bt1.setChecked(false);
                right_up_bt2.setChecked(false);
                right_up_bt3.setChecked(false);
                right_up_bt4.setChecked(false);
                right_up_bt5.setChecked(false);
                right_up_bt6.setChecked(true);

                upRightValue = 9;

                right_up_tv6.setTextColor(context.getResources().getColor(R.color.back_button));
                right_up_tv1.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv2.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv3.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv4.setTextColor(context.getResources().getColor(R.color.text_context));
                right_up_tv5.setTextColor(context.getResources().getColor(R.color.text_context));
                break;
            // Clicks from any other view change neither value nor any widget.
            default:

                break;
        }
    }
}
