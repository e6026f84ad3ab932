/*
 * Shows an emergency case's auxiliary-exam form and turns it into a type-4 SosMsg for upload, or
 * shows a stored record read-only. The inherited isShow flag picks the mode in initview, and the
 * inherited sosMsg supplies the data shown in read-only mode. In edit mode, text watchers limit
 * the four lab fields (cTnI, Myo, CK-MB, Cr) to short decimals, and time popups fill the
 * blood-sampling and report times. submit reads every field and stores each lab value as
 * "value|unit". It adds picture and audio paths and sends the message through DataSender unless
 * the form is empty.
 */
package com.galsadex.emergency.view.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePopupWindow.Type;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on state and views inherited from SubmitAidInfoActivity: isShow, sosMsg, docId, sosId,
 * patjlist, mp3pathlist, mp3Time, mp3list, piclist, adapter, bt_commit, rl_bottom, tv_page_title
 * and et_doctComment.
 */
public class AddExamineActivity extends SubmitAidInfoActivity{
	
    StringBuilder str=new StringBuilder("");  
    
    private RelativeLayout rl_examine_blood_time,rl_examine_report_time,
    						rl_examine_examine_killip;
    private Spinner papersTypeChoice1,papersTypeChoice2,papersTypeChoice3,papersTypeChoice4,papersTypeChoice5;
    private ArrayAdapter<String> arrayAdapterType1,arrayAdapterType2,arrayAdapterType3,arrayAdapterType4,
    arrayAdapterType5;

    private TextView examine_blood_time,examine_report_time,examine_killip;
    private EditText et_ctnl,et_myo,et_ckmb,et_cr;
    private TextView tv_ctnl,tv_myo,tv_ckmb,tv_cr,tv_ctnl_unit,tv_myo_unit,tv_ckmb_unit,tv_cr_unit;
    /**
     * Holds the most recently opened time popup; each tap on a time row replaces it with a new
     * one.
     */
    private TimePopupWindow pwTime;
        
    /**
     * Shared by the et_cr touch listener, which sets it false, and the Cr unit spinner's touch
     * listener, which sets it true after hiding the keyboard once.
     */
    private boolean flag ;
    boolean tag;
    
	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_add_examine);
	}
    
    /**
     * Binds views and sets up the spinners. In read-only mode it also swaps the inputs for text
     * views and fills them from sosMsg.
     */
    @Override
    protected void initview(){
    	
    	if (isShow) {
			tv_page_title.setText("辅助检查详情");
		}else{
			tv_page_title.setText("辅助检查");
		}
        /**
         * 单位选择数据
         */
        arrayAdapterType1=new ArrayAdapter<String>(AddExamineActivity.this,R.layout.my_spinner_item,getResources().getStringArray(R.array.dose_Choice1));
        // Adapters 1 to 4 feed the unit spinners that submit reads for cTnI, Myo, CK-MB and Cr, in
        // that order. Adapter 5 feeds the Killip spinner.
        arrayAdapterType2=new ArrayAdapter<String>(AddExamineActivity.this,R.layout.my_spinner_item,getResources().getStringArray(R.array.dose_Choice2));
        arrayAdapterType3=new ArrayAdapter<String>(AddExamineActivity.this,R.layout.my_spinner_item,getResources().getStringArray(R.array.dose_Choice3));
        arrayAdapterType4=new ArrayAdapter<String>(AddExamineActivity.this,R.layout.my_spinner_item,getResources().getStringArray(R.array.dose_Choice4));
        arrayAdapterType5=new ArrayAdapter<String>(AddExamineActivity.this,R.layout.my_spinner_item,getResources().getStringArray(R.array.dose_Choice5));
		
		rl_examine_blood_time = (RelativeLayout)findViewById(R.id.rl_examine_blood_time);
		rl_examine_report_time = (RelativeLayout)findViewById(R.id.rl_examine_report_time);
		
		examine_blood_time = (TextView)findViewById(R.id.examine_blood_time);
		examine_report_time = (TextView)findViewById(R.id.examine_report_time);
		
		rl_examine_examine_killip =  (RelativeLayout)findViewById(R.id.rl_examine_examine_killip);
		
		et_ctnl = (EditText)findViewById(R.id.et_ctnl);
		// Filters cTnI input after each edit: no leading dot, no zero followed by another digit,
		// at most three digits when there is no dot, and at most two digits after the dot.
		et_ctnl.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				// A leading dot empties the field, so the value can never start with ".".
				if (!TextUtils.isEmpty(temp) && temp.startsWith(".")) {
					et_ctnl.setText("");
				}
				// Two-character text starting with 0 is kept only as "0." ; for example "05" is
				// reset to "0" with the cursor placed after it.
				if(!TextUtils.isEmpty(temp) && temp.startsWith("0") && temp.length()==2  ){  
	                //如果第一个数字为0，第二个不为点，就不允许输入了  
	                if(!(temp.substring(1).equals("."))){  
	                	et_ctnl.setText("0");  
	                	et_ctnl.setSelection(1);
	                }           
	            }  
				// 保证小数点后面两位
				if (posDot <= 0) {
					// With no dot, only three digits are allowed: typing a fourth into "123" gives
					// "1234", and deleting index 3 leaves "123". The return skips the decimal
					// check.
					if (temp.length() > 3) {
						s.delete(3, 4);
					}
					return;
				}
				// Counts digits after the dot. For "12.345", posDot is 2 and 6 - 2 - 1 = 3 > 2, so
				// delete(5, 6) removes the third decimal and leaves "12.34".
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}
			}
		});
		
		et_myo = (EditText)findViewById(R.id.et_myo);
		// Same input filter as cTnI, applied to Myo.
		et_myo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (!TextUtils.isEmpty(temp) && temp.startsWith(".")) {
					et_myo.setText("");
				}
				if(!TextUtils.isEmpty(temp) && temp.startsWith("0") && temp.length()==2  ){  
	                //如果第一个数字为0，第二个不为点，就不允许输入了  
	                if(!(temp.substring(1).equals("."))){  
	                	et_myo.setText("0");  
	                	et_myo.setSelection(1);
	                }           
	            }  
				// 保证小数点后面两位
				if (posDot <= 0) {
					if (temp.length() > 3) {
						s.delete(3, 4);
					}
					return;
				}
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}
			}
		});
		
		et_ckmb = (EditText)findViewById(R.id.et_ckmb);

		
		// Same input filter as cTnI, applied to CK-MB.
		et_ckmb.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (!TextUtils.isEmpty(temp) && temp.startsWith(".")) {
					et_ckmb.setText("");
				}
				if(!TextUtils.isEmpty(temp) && temp.startsWith("0") && temp.length()==2  ){  
	                //如果第一个数字为0，第二个不为点，就不允许输入了  
	                if(!(temp.substring(1).equals("."))){  
	                	et_ckmb.setText("0");  
	                	et_ckmb.setSelection(1);
	                }           
	            }  
				// 保证小数点后面两位
				if (posDot <= 0) {
					if (temp.length() > 3) {
						s.delete(3, 4);
					}
					return;
				}
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}
			}
		});
		tv_ctnl = (TextView)findViewById(R.id.tv_ctnl);
		tv_ctnl_unit = (TextView)findViewById(R.id.tv_ctnl_unit);
		tv_myo = (TextView)findViewById(R.id.tv_myo);
		tv_myo_unit = (TextView)findViewById(R.id.tv_myo_unit);
		tv_ckmb = (TextView)findViewById(R.id.tv_ckmb);
		tv_ckmb_unit = (TextView)findViewById(R.id.tv_ckmb_unit);
		tv_cr = (TextView)findViewById(R.id.tv_cr);
		tv_cr_unit = (TextView)findViewById(R.id.tv_cr_unit);
		
		et_cr = (EditText)findViewById(R.id.et_cr);
		// Touching the Cr field clears flag, so the next tap on the Cr unit spinner first hides
		// the keyboard.
		et_cr.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				flag = false;
				return false;
			}
		});
		// Same input filter as cTnI, applied to Cr.
		et_cr.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (!TextUtils.isEmpty(temp) && temp.startsWith(".")) {
					et_cr.setText("");
				}
				if(!TextUtils.isEmpty(temp) && temp.startsWith("0") && temp.length()==2  ){  
	                //如果第一个数字为0，第二个不为点，就不允许输入了  
	                if(!(temp.substring(1).equals("."))){  
	                	et_cr.setText("0");  
	                	et_cr.setSelection(1);
	                }           
	            }  
				// 保证小数点后面两位
				if (posDot <= 0) {
					if (temp.length() > 3) {
						s.delete(3, 4);
					}
					return;
				}
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}
				
			}
		});
		
		et_doctComment = (EditText)findViewById(R.id.et_doctComment);
		
		//killip
		examine_killip = (TextView)findViewById(R.id.examine_killip);
		
		/**
		 * 页面Spinner
		 */
        papersTypeChoice1 = (Spinner)findViewById(R.id.unit_type_choice1);
        papersTypeChoice2 = (Spinner)findViewById(R.id.unit_type_choice2);
        papersTypeChoice3 = (Spinner)findViewById(R.id.unit_type_choice3);
        papersTypeChoice4 = (Spinner)findViewById(R.id.unit_type_choice4);
        // This spinner carries the Killip grade that submit reads.
        papersTypeChoice5 = (Spinner)findViewById(R.id.sp_classification);
		
        
        // Read-only mode hides the submit controls and spinners, locks the comment field, and
        // hides each lab EditText in favour of its value and unit TextViews.
        if (isShow) {
			bt_commit.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			
			rl_examine_examine_killip.setClickable(false);
			examine_killip.setVisibility(View.VISIBLE);
			
			papersTypeChoice1.setVisibility(View.GONE);
			papersTypeChoice2.setVisibility(View.GONE);
			papersTypeChoice3.setVisibility(View.GONE);
			papersTypeChoice4.setVisibility(View.GONE);
			papersTypeChoice5.setVisibility(View.GONE);
			
			et_doctComment.setHint("");
			et_doctComment.setFocusable(false);
			
			
			
			et_ctnl.setFocusable(false);
			et_ctnl.setVisibility(View.GONE);
			tv_ctnl.setVisibility(View.VISIBLE);
			tv_ctnl_unit.setVisibility(View.VISIBLE);
			et_myo.setFocusable(false);
			et_myo.setVisibility(View.GONE);
			tv_myo.setVisibility(View.VISIBLE);
			tv_myo_unit.setVisibility(View.VISIBLE);
			et_ckmb.setFocusable(false);
			et_ckmb.setVisibility(View.GONE);
			tv_ckmb.setVisibility(View.VISIBLE);
			tv_ckmb_unit.setVisibility(View.VISIBLE);
			et_cr.setFocusable(false);
			et_cr.setVisibility(View.GONE);
			tv_cr.setVisibility(View.VISIBLE);
			tv_cr_unit.setVisibility(View.VISIBLE);

			
			// Clears both time labels first, so a record without a stored time shows blank text
			// instead of the layout's placeholder.
			examine_blood_time.setText("");
			examine_report_time.setText("");
			
			if (sosMsg != null) {
				
				if (sosMsg.getText() != null) {
					et_doctComment.setText(sosMsg.getText());
				}
				
				if (sosMsg.getContent() != null) {
					
					if (sosMsg.getContent().getJigai() != null && !sosMsg.getContent().getJigai().isEmpty()) {
						examine_blood_time.setText(sosMsg.getContent().getJigai());
					}
					
					if (sosMsg.getContent().getBaogao() != null && !sosMsg.getContent().getBaogao().isEmpty()) {
						examine_report_time.setText(sosMsg.getContent().getBaogao());
					}
					
					// Killip is stored as a code: 0, 20, 39 and 59 map to grades Ⅰ to Ⅳ, the same
					// codes submit writes, and -1 means unselected. Any other code leaves the
					// label as the layout set it.
					if (Integer.parseInt(sosMsg.getContent().getKillip())!= -1) {
						if (Integer.parseInt(sosMsg.getContent().getKillip()) == 0) {
							examine_killip.setText("Ⅰ级");
						}else if (Integer.parseInt(sosMsg.getContent().getKillip()) == 20) {
							examine_killip.setText("Ⅱ级");
						}else if (Integer.parseInt(sosMsg.getContent().getKillip()) == 39) {
							examine_killip.setText("Ⅲ级");
						}else if (Integer.parseInt(sosMsg.getContent().getKillip()) == 59) {
							examine_killip.setText("Ⅳ级");
						}
						
					}else{
						examine_killip.setText("未选择");
					}
					
					
					
					
					// Stored lab values have the form "value|unit". The text is split at the first
					// bar: "1.25|u" puts "1.25" in tv_ctnl and "u" in tv_ctnl_unit.
					if (sosMsg.getContent().getcTnI() != null && !sosMsg.getContent().getcTnI().isEmpty()) {
						int index=sosMsg.getContent().getcTnI().indexOf("|");
						String unit=sosMsg.getContent().getcTnI().substring(0, index);
						String units=sosMsg.getContent().getcTnI().substring(index+1);
						String cTnI=unit+units;
						if (isShow) {
							tv_ctnl.setText(unit);
							tv_ctnl_unit.setText(units);
						}else{
							et_ctnl.setTextSize(15);
							et_ctnl.setText(cTnI);
						}
					}
					// Same "value|unit" split for Myo.
					if (sosMsg.getContent().getMyo() != null && !sosMsg.getContent().getMyo().isEmpty()) {
						int index=sosMsg.getContent().getMyo().indexOf("|");
						String unit=sosMsg.getContent().getMyo().substring(0, index);
						String units=sosMsg.getContent().getMyo().substring(index+1);
						String myo=unit+units;
						if (isShow) {
							tv_myo.setText(unit);
							tv_myo_unit.setText(units);
						}else{
							et_myo.setTextSize(15);
							et_myo.setText(myo);
						}
					}
					
					// Same "value|unit" split for CK-MB.
					if (sosMsg.getContent().getCKMB() != null && !sosMsg.getContent().getCKMB().isEmpty()) {
						int index=sosMsg.getContent().getCKMB().indexOf("|");
						String unit=sosMsg.getContent().getCKMB().substring(0, index);
						String units=sosMsg.getContent().getCKMB().substring(index+1);
						String ckmb=unit+units;
						if (isShow) {
							tv_ckmb.setText(unit);
							tv_ckmb_unit.setText(units);
						}else{
							et_ckmb.setTextSize(15);
							et_ckmb.setText(ckmb);
						}
					}
					
					// Same "value|unit" split for Cr.
					if (sosMsg.getContent().getCr() != null && !sosMsg.getContent().getCr().isEmpty()) {
						int index=sosMsg.getContent().getCr().indexOf("|");
						String unit=sosMsg.getContent().getCr().substring(0, index);
						String units=sosMsg.getContent().getCr().substring(index+1);
						String cr=unit+units;
						if (isShow) {
							tv_cr.setText(unit);
							tv_cr_unit.setText(units);
						}else{
							et_cr.setTextSize(15);
							et_cr.setText(cr);
						}
					}
					
					
					
				}
				
				// The inherited audio and picture lists are replaced only when the record has
				// entries; otherwise their earlier contents stay.
				if (sosMsg.getMp3list().size()>0) {
					mp3list.clear();
					mp3list.addAll(sosMsg.getMp3list());
				}
				if (sosMsg.getPiclist().size()>0) {
					piclist.clear();
					piclist.addAll(sosMsg.getPiclist());
				}
			}
			
			// Runs after the media lists are refilled, so the adapter refresh sees the loaded
			// entries.
			changeData();
			adapter.notifyDataSetChanged();
			
		}
        
        // Taps on either time row go to clickEvent, which opens the matching time popup.
        rl_examine_blood_time.setOnClickListener(this);
        rl_examine_report_time.setOnClickListener(this);
        
        // In read-only mode the time rows ignore taps, so stored times cannot be changed.
        if (isShow) {
        	rl_examine_blood_time.setClickable(false);
        	rl_examine_report_time.setClickable(false);
		}
        
        /**
         * 初始化下拉框
         */
        arrayAdapterType1.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        papersTypeChoice1.setAdapter(arrayAdapterType1);
        
        arrayAdapterType2.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        papersTypeChoice2.setAdapter(arrayAdapterType2);
        
        arrayAdapterType3.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        papersTypeChoice3.setAdapter(arrayAdapterType3);
        
        arrayAdapterType4.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        papersTypeChoice4.setAdapter(arrayAdapterType4);
        // On the first tap while the Cr field is focused and flag is false, this hides the
        // keyboard, sets flag, and returns true. That consumes the touch, so the dropdown stays
        // closed; the next tap returns false and opens it.
        papersTypeChoice4.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean touch = false;
				// 先收起软键盘，本次触摸不弹出下拉框
				if (et_cr.isFocused() && !flag) {
					hideSoftInput(et_cr.getWindowToken());
					flag = true;
					touch = true;
				}
				return touch;
			}
		});
                
        arrayAdapterType5.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        papersTypeChoice5.setAdapter(arrayAdapterType5);
    }
    
    /**
     * Opens a month-day-hour-minute picker that starts at the current time and sits at the bottom
     * of the screen. The chosen time is written into the tapped row's label.
     */
    @Override
    protected void clickEvent(View v) {
    	
    	switch (v.getId()) {
			case R.id.rl_examine_blood_time:
				// 标注血采样时间
				pwTime = new TimePopupWindow(AddExamineActivity.this, Type.MONTH_DAY_HOUR_MIN);
				// 时间选择后回调
				pwTime.setTime(new Date());
				// getTime formats the chosen date, and the colour change sets a picked time apart
				// from the placeholder.
				pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {

					@Override
					public void onTimeSelect(Date date) {
						examine_blood_time.setText(getTime(date));
						examine_blood_time.setTextColor(getResources().getColor(R.color.tv_phone));
					}
				});
				// 弹出时间选择器
				pwTime.showAtLocation(examine_blood_time, Gravity.BOTTOM, 0, 0, new Date());
				break;
			// Same popup flow as the blood time, writing to the report-time label.
			case R.id.rl_examine_report_time:
				// 标注报告时间
				pwTime = new TimePopupWindow(AddExamineActivity.this, Type.MONTH_DAY_HOUR_MIN);
				// 时间选择后回调
				pwTime.setTime(new Date());
				pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {

					@Override
					public void onTimeSelect(Date date) {
						examine_report_time.setText(getTime(date));
						examine_report_time.setTextColor(getResources().getColor(R.color.tv_phone));
					}
				});
				// 弹出时间选择器
				pwTime.showAtLocation(examine_report_time, Gravity.BOTTOM, 0, 0, new Date());
				break;	
			default:
				break;
		}
    	
    }
    
    /**
     * Builds the message step by step. Each lab step sits inside the previous step's else branch.
     * A value starting with "." in any lab field therefore shows a hint and ends submit: nothing
     * is sent, and later fields are not read.
     */
    @Override
    protected void submit() {
    	
    	/**
    	 * 第一步，输入的文字
    	 */
		SosMsg sosMsg = new SosMsg();
		// docId must hold an integer string, or parseInt throws.
		sosMsg.setDocid(Integer.parseInt(docId));
		sosMsg.setSosid(sosId);
		sosMsg.setType(4);

		String descTxt = et_doctComment.getText().toString().trim();
		sosMsg.setText(descTxt);

		SosdDetailsEntity sosEntity = new SosdDetailsEntity();
		/*
		 * 第二步，抽血时间
		 */
		String blood_time = examine_blood_time.getText().toString();
		// The placeholder text means no time was picked, so an empty string is stored.
		if (!blood_time.equals("请选择时间")) {
			sosEntity.setJigai(blood_time);
		} else {
			sosEntity.setJigai("");
		}
		
		/**
		 * 第三步，报告时间
		 */
		String report_time = examine_report_time.getText().toString();
		if (!report_time.equals("请选择时间")) {
			sosEntity.setBaogao(report_time);
		} else {
			sosEntity.setBaogao("");
		}
		
		/**
		 * 第四步，killip
		 */
		String killip = (String)papersTypeChoice5.getSelectedItem();
		// Maps the selected grade to the same codes that initview decodes (0, 20, 39, 59). Any
		// other selection, such as the prompt entry, stores -1.
		if (killip.equals("Ⅰ级")) {//1
			sosEntity.setKillip(String.valueOf(0));
		} else if (killip.equals("Ⅱ级")) {//2
			sosEntity.setKillip(String.valueOf(20));
		} else if (killip.equals("Ⅲ级")) {//3
			sosEntity.setKillip(String.valueOf(39));
		} else if (killip.equals("Ⅳ级")) {//4
			sosEntity.setKillip(String.valueOf(59));
		} else {
			sosEntity.setKillip(String.valueOf(-1));
		}
		
		/**
		 * cTnI 第五步
		 */
		String ctnl = et_ctnl.getText().toString();
		// The unit chosen in spinner 1 is appended after a bar, giving the "value|unit" form that
		// initview splits.
		String TypeChoice1 = (String)papersTypeChoice1.getSelectedItem();
		// Reached only if the filter failed to clear a leading dot; the hint is shown and nothing
		// else runs.
		if (ctnl.startsWith(".")) {
			ToastHint.getInstance().showHint("输入非法操作，不能以小数点开头");
		}else{
			// A trailing dot is dropped before the unit is added: "12." becomes "12|unit".
			if (ctnl.endsWith(".")) {
				
				String ct = ctnl.substring(0, ctnl.lastIndexOf("."));
				
				if (!ct.isEmpty()) {
					sosEntity.setcTnI(ct+"|"+TypeChoice1);	
				}else{
					sosEntity.setcTnI("");	
				}
						
			} else if (ctnl.startsWith("0")&&!ctnl.contains(".")) {
				
				// Dot-free text starting with 0 goes through parseInt, which drops leading zeros.
				// "0" ends up as "0|unit" through either branch.
				int ctm = Integer.parseInt(ctnl);
				if (ctm != 0) {
					sosEntity.setcTnI(ctm+"|"+TypeChoice1);
				}else{
					sosEntity.setcTnI("0|"+TypeChoice1);
				}
				
			} else {
				
				// Any other text is stored as typed plus the unit. An empty field stores "" with
				// no unit, so the unit spinner is ignored.
				if (!ctnl.isEmpty()) {
					sosEntity.setcTnI(ctnl+"|"+TypeChoice1);	
				}else{
					sosEntity.setcTnI("");	
				}
				
			}
			
		/**
		 * Myo 第六步
		 */
		String myo = et_myo.getText().toString();
		// Myo follows the same leading-dot, trailing-dot, zero and empty rules as cTnI, using
		// spinner 2's unit.
		String TypeChoice2 = (String)papersTypeChoice2.getSelectedItem();
		if (myo.startsWith(".")) {
			ToastHint.getInstance().showHint("输入非法操作，不能以小数点开头");
		}else{
			if (myo.endsWith(".")) {
				
				String my = myo.substring(0, myo.lastIndexOf("."));
				
				if (!my.isEmpty()) {
					sosEntity.setMyo(my+"|"+TypeChoice2);	
				}else{
					sosEntity.setMyo("");	
				}
				
			}else if (myo.startsWith("0")&&!myo.contains(".")) {
			
				int ctm = Integer.parseInt(myo);
				if (ctm != 0) {
					sosEntity.setMyo(ctm+"|"+TypeChoice2);
				}else{
					sosEntity.setMyo("0|"+TypeChoice2);
				}
				
			} else {
				
				if (!myo.isEmpty()) {
					sosEntity.setMyo(myo+"|"+TypeChoice2);	
				}else{
					sosEntity.setMyo("");	
				}
				
			}
			
			/**
			 * CK-MB 第七步
			 */
			String ckmb = et_ckmb.getText().toString();
			// CK-MB follows the same rules, using spinner 3's unit.
			String TypeChoice3 = (String)papersTypeChoice3.getSelectedItem();
			if (ckmb.startsWith(".")) {
				ToastHint.getInstance().showHint("输入非法操作，不能以小数点开头");
			}else{
				if (ckmb.endsWith(".")) {
			
					String ck = ckmb.substring(0, ckmb.lastIndexOf("."));
					
					if (!ck.isEmpty()) {
						sosEntity.setCKMB(ck+"|"+TypeChoice3);
					}else{
						sosEntity.setCKMB("");
					}
					
				} else if (ckmb.startsWith("0")&&!ckmb.contains(".")) {
				
					int ctm = Integer.parseInt(ckmb);
					if (ctm != 0) {
						sosEntity.setCKMB(ctm+"|"+TypeChoice3);
					}else{
						sosEntity.setCKMB("0|"+TypeChoice3);
					}
					
				} else {
					
					if (!ckmb.isEmpty()) {
						sosEntity.setCKMB(ckmb+"|"+TypeChoice3);
					}else{
						sosEntity.setCKMB("");
					}
					
				}
				/**
				 * Cr 第八步
				 */
				String cr = et_cr.getText().toString();
				// Cr follows the same rules, using spinner 4's unit.
				String TypeChoice4 = (String)papersTypeChoice4.getSelectedItem();
				if (cr.startsWith(".")) {
					ToastHint.getInstance().showHint("输入非法操作，不能以小数点开头");
				}else{
					if (cr.endsWith(".")) {
				
						String c = cr.substring(0, cr.lastIndexOf("."));
						if (!c.isEmpty()) {
							sosEntity.setCr(c+"|"+TypeChoice4);
						}else{
							sosEntity.setCr("");
						}
						
					} else if (cr.startsWith("0")&&!cr.contains(".")) {
					
						int ctm = Integer.parseInt(cr);
						if (ctm != 0) {
							sosEntity.setCr(ctm+"|"+TypeChoice4);
						}else{
							sosEntity.setCr("0|"+TypeChoice4);
						}
						
					} else {
						
						if (!cr.isEmpty()) {
							sosEntity.setCr(cr+"|"+TypeChoice4);
						}else{
							sosEntity.setCr("");
						}
						
					}
					
					// The content is attached only after all four lab values pass the leading-dot
					// check.
					sosMsg.setContent(sosEntity);
					// 上传图片
					if(patjlist.size()>0){
		                    // Each path in patjlist becomes one ImgInfo whose url is that path.
		                    List<ImgInfo> piclist = new ArrayList<ImgInfo>();
		                    for(int i=0;i<patjlist.size();i++){
		                        ImgInfo imgInfo = new ImgInfo();
		                        imgInfo.setUrl(patjlist.get(i));
		                        piclist.add(imgInfo);
		                    }
		                   sosMsg.setPiclist(piclist);
		            }
					
					// 上传语音
					if (mp3pathlist.size() > 0) {
						// Audio entries pair mp3pathlist and mp3Time by index. mp3Time needs at
						// least as many entries as mp3pathlist, each an integer string, or this
						// loop throws.
						List<MP3InfoEntity> mp3list = new ArrayList<MP3InfoEntity>();
						for (int i = 0; i < mp3pathlist.size(); i++) {
							MP3InfoEntity mpEntity = new MP3InfoEntity();
							mpEntity.setUrl(mp3pathlist.get(i));
							mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
							mp3list.add(mpEntity);
						}
						sosMsg.setMp3list(mp3list);
					}
					
					// Compares against the raw inputs and placeholders: no comment, both times
					// unpicked, Killip still "请选择", all four lab fields empty, and no audio or
					// pictures. In that case the form is treated as empty and only a hint is
					// shown.
					if (descTxt.isEmpty() && blood_time.equals("请选择时间") && report_time.equals("请选择时间") && 
							killip.equals("请选择") && ctnl.isEmpty() && myo.isEmpty() && ckmb.isEmpty() && cr.isEmpty() && 
							sosMsg.getMp3list().size() <= 0 && sosMsg.getPiclist().size() <= 0) {
						ToastHint.getInstance().showHint("数据不能为空", 0);
					}else{
						// The progress indicator is shown before the message is handed to
						// DataSender for upload.
						getProgress().show(this);
						DataSender.getInstance().sub_SupplementaryExamination(sosMsg);
					}
					
				}
				
			}
				
		}
				
		}
		
    }
    
    /**
	 * 获取时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getTime(Date date) {
		// A new formatter is built on each call. It uses the "yyyy-MM-dd HH:mm" pattern in the
		// default locale and time zone, so each stored time string has that fixed layout.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}
	
	@SuppressWarnings("unused")
	class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onStop() {
			
		}
	}
	
	@SuppressWarnings("unused")
	class MyTimePickerDialog extends TimePickerDialog {

		public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		protected void onStop() {
		}

	}
}
