/*
 * Shows the SOS history for the doctor id read from preferences, with keyword search and paging.
 * Every request goes through the application's request manager with datahandleInter, whose
 * callbacks only post messages to handler, so list and adapter change only in handleMessage.
 * getHistory raises isSearch so the next non-empty result replaces list, while intdata and
 * onLoadMore results are merged into it. Load-more pages start from the sosid of the last shown
 * item. A touch-down outside the focused EditText hides the keyboard.
 */
package com.galsadex.emergency.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.SOSEntityList;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.adapter.NewHistoryAdapter;
import com.galsadex.emergency.widgets.XListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AidHistoryActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Message codes that select the handler case; only their distinctness matters.
	 */
	private final int ERR_CARDHISLIST = 18;
	private final int OK_CARDHISLIST = 16;
	private final int SOS_FAILED = 17;// 对话请求失败
	/**标题**/
	private TextView aid_his_title;
	private ImageView title_back_img;//返回
	private XListView historylistview;// 所有历史记录
	/**
	 * Same instance the adapter is built on in onCreate; SOS_FAILED handling reassigns it and
	 * hands the new list to the adapter.
	 */
	private List<CurrentSOSEntity> list = new ArrayList<CurrentSOSEntity>(); // 存放历史的数据
	private NewHistoryAdapter adapter;
	private RelativeLayout layout;
	private RelativeLayout search_logo_layout;
	private RelativeLayout hospital_search_layout; // 搜索
	private TextView hospita_search_text;
	private EditText hospital_search_edit; // 搜索列表
	private InputMethodManager imm;
	private String docId;//医生ID
	private SOSEntityList sEntityList;
	private List<CurrentSOSEntity> sosList;
	private String search;
	/**
	 * Set by getHistory and cleared by handler on a non-empty result; while true, a result
	 * replaces list instead of being merged into it.
	 */
	private volatile boolean isSearch = false;

	// 紧急对话列表接口回调
	public HttpRequestManager.DatahandleInter datahandleInter = new HttpRequestManager.DatahandleInter() {
		@Override
		public void dataSuccess(List<CurrentSOSEntity> soslist) {
			handler.obtainMessage(OK_CARDHISLIST, soslist).sendToTarget();
		}

		@Override
		public void dataFaield(List<CurrentSOSEntity> soslist) {
			handler.obtainMessage(SOS_FAILED, soslist).sendToTarget();
		}

		@Override
		public void DBError(String error) {
			handler.obtainMessage(ERR_CARDHISLIST, error).sendToTarget();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history);
		docId = SharedPreferencesHelper.getInstance().getDocid();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		intView();
		// list must be empty before the adapter is built on it, so the first result is the only
		// content.
		list.clear();
		adapter = new NewHistoryAdapter(this, list, R.layout.item_history);
		historylistview.setAdapter(adapter);

		hospital_search_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
						// Only the keyboard's search action runs a query; returning false leaves
						// the default editor handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							getHistory();
							imm.hideSoftInputFromWindow(
									hospital_search_edit.getWindowToken(), 0);
						}
						return false;
					}
				});
		intdata();
	}

	/**
	 * Requests the first page (start_sosid 0, 20 rows) filtered by the untrimmed search text, and
	 * marks the request as a search so handler replaces rather than merges.
	 */
	private void getHistory(){
		HashMap<String, String> params = new HashMap<String, String>();
		search = hospital_search_edit.getText().toString();
		params.put("docid", docId);
		params.put("start_sosid", "0");
		params.put("numtoread", "20");
		params.put("keyword", search);
		MyApplication.getInstance().getRequestManager()
				.GetSOSList(params, 1, datahandleInter);
		isSearch = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 控件初始化
	private void intView() {
		aid_his_title = (TextView) findViewById(R.id.aid_his_title);
		aid_his_title.setTextSize(pSize + 4);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setOnClickListener(this);

		historylistview = (XListView) findViewById(R.id.historylistview);
		// Pull-to-refresh is off, so the empty onRefresh is never needed; paging happens only
		// through onLoadMore.
		historylistview.setPullRefreshEnable(false);
		historylistview.setPullLoadEnable(true);
		historylistview.setRefreshTime();
		historylistview.setXListViewListener(this, 1);

		layout = (RelativeLayout) findViewById(R.id.hospital_search);
		search_logo_layout = (RelativeLayout) findViewById(R.id.search_logo_layout);
		hospital_search_layout = (RelativeLayout) findViewById(R.id.hospital_search_layout);
		hospita_search_text = (TextView) findViewById(R.id.hospita_search_text);
		hospita_search_text.setTextSize(pSize + 1);
		hospital_search_layout.setOnClickListener(this);

		hospital_search_edit = (EditText) findViewById(R.id.hospital_search_edit);
		hospital_search_edit.setTextSize(pSize + 1);
		hospital_search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the search box reloads the unfiltered first page: keyword "" with
				// isSearch set, so the filtered rows are replaced.
				if(s.length() == 0){
					getHistory();
				}
			}
		});

		// Hides the keyboard when the list is touched; returning false keeps scrolling and item
		// clicks working.
		historylistview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(hospital_search_edit.getWindowToken(), 0);
				return false;
			}
		});


	}


	// 数据初始化
	private void intdata() {
		// Initial load: same first page as getHistory but with an empty keyword and without
		// touching isSearch, so the result is merged into list.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("docid", docId);
		params.put("start_sosid", "0");
		params.put("numtoread", "20");
		params.put("keyword", "");
		MyApplication.getInstance().getRequestManager()
				.GetSOSList(params, 1, datahandleInter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the search bar: shows the input layout, hides the logo, gives the EditText focus
		// and asks for the keyboard.
		case R.id.hospital_search_layout:
			layout.setVisibility(View.VISIBLE);
			search_logo_layout.setVisibility(View.GONE);
			hospital_search_edit.setFocusable(true);
			hospital_search_edit.setFocusableInTouchMode(true);
			hospital_search_edit.requestFocus();
			hospital_search_edit.requestFocusFromTouch();

			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(hospital_search_edit, 2);
			imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;
		case R.id.title_back_img:
				// Drops focus and hides the keyboard before finishing so the keyboard does not
				// stay up over the previous screen.
				hospital_search_edit.setFocusable(false);
				hospital_search_edit.setFocusableInTouchMode(false);
				this.imm.hideSoftInputFromWindow(
						hospital_search_edit.getWindowToken(), 0);
				finish();
			break;
		}
	}

	// 进入聊天页面
	public void toAidpage(int position) {
		// isFastClick guards against double taps; position must be a valid index into list.
		if (isFastClick()) {
			Intent intent = new Intent(this, AidChatActivity.class);
			CurrentSOSEntity sosEntity = list.get(position);
			intent.putExtra("sosId", sosEntity.getSosid());
			intent.putExtra("remind", sosEntity.getRemind());
			intent.putExtra("patientname", sosEntity.getPatientname());
			// from=true is passed together with the entity, its id, reminder text, patient name
			// and total message count.
			intent.putExtra("from", true);
			int num = list.get(position).getTotalmessagenum();
			intent.putExtra("num", num);
			intent.putExtra("sosEntitiy", sosEntity);
			startActivity(intent);
		}
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * True only when the focused view is an EditText and the touch lies strictly inside it.
	 * Example: an EditText at left 100, top 200, width 300, height 50 accepts x in (100, 400) and
	 * y in (200, 250); a touch at (50, 220) returns true and hides the keyboard.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {

				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_DOWN is checked; the event is always passed on to the normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput( v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike getHistory the keyword is trimmed here.
		search = hospital_search_edit.getText().toString().trim();
		// With an empty list paging starts from sosid 0; otherwise from the last item's sosid. Ten
		// rows are asked for and isSearch is not set, so the rows are merged.
		int sosid = 0;
		if(list.size()>0){
			CurrentSOSEntity entity = list.get(list.size()-1);
			sosid = entity.getSosid();
		}
		params.put("docid", docId);
		params.put("start_sosid", String.valueOf(sosid));
		params.put("numtoread", "10");
		params.put("keyword", search);
		MyApplication.getInstance().getRequestManager()
				.GetSOSList(params, 1, datahandleInter);
	}

	@Override
	public void networkAvailable(int netType) {
		// A restored network connection triggers a load-more request.
		onLoadMore(0);
	}

	public String getDocId() {
		// Returns "0" in place of a missing doctor id.
		if (docId == null) {
			return "0";
		}
		return docId;
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Both indicators are stopped first so neither stays spinning whatever the result.
			case OK_CARDHISLIST:
				historylistview.stopRefresh();
				historylistview.stopLoadMore();
				sosList = (List<CurrentSOSEntity>) msg.obj;
				if (sosList != null && sosList.size()>0) {
					// Search result: list is cleared and the flag dropped. Otherwise rows equal to
					// incoming ones (by CurrentSOSEntity.equals) are removed before all incoming
					// rows are appended at the end.
					if(isSearch){
						list.clear();
						isSearch = false;
					}else{
						list.removeAll(sosList);
					}
					list.addAll(sosList);
				} else {
					// Empty result: after a search the list is cleared and a no-match hint with
					// the keyword is shown; after paging only a no-more-data hint is shown and
					// list stays as it was.
					if(isSearch) {
						list.clear();
						ToastHint.getInstance().showHint("没有找到符合条件的" + hospital_search_edit
								.getText().toString() + "急救", 0);
					}else {
						ToastHint.getInstance().showHint("没有更多数据了", 0);
					}
				}
				adapter.notifyDataSetChanged(list);
				break;
			case SOS_FAILED:
				// Failed-request payload is merged like a page, then removeDuplicateCurr collapses
				// equal sosids and sorts ascending; list now refers to the new object that is
				// handed to the adapter.
				List<CurrentSOSEntity> sosList= (List<CurrentSOSEntity>) msg.obj;
				list.removeAll(sosList);
				list.addAll(sosList);
				list = removeDuplicateCurr(list);
				adapter.notifyDataSetChanged(list);
				break;
			case ERR_CARDHISLIST:
				String error = (String) msg.obj;
				ToastHint.getInstance().showHint(error, 0);
				break;
			}
			// The progress dialog is dismissed after every message type.
			getProgress().dismiss();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so no result is handled after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * 按sosid去除重复元素，并按sosid升序排列
	 * @param list
	 * @return
	 */
	public List<CurrentSOSEntity> removeDuplicateCurr(List<CurrentSOSEntity> list) {
		if(list.size() != 0){
			Set<CurrentSOSEntity> s = new TreeSet<CurrentSOSEntity>(new Comparator<CurrentSOSEntity>() {

				@Override
				public int compare(CurrentSOSEntity o1, CurrentSOSEntity o2) {
					int sosid1 = o1.getSosid();
					int sosid2 = o2.getSosid();

					// Explicit comparisons rather than subtraction, so large sosids cannot
					// overflow the result.
					return sosid1 > sosid2 ? 1 : (sosid1 == sosid2 ? 0 : -1);
				}
			});
			s.addAll(list);
			list = new ArrayList<CurrentSOSEntity>(s);
		}
		return list;
	}

}
