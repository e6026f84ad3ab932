/*
 * Runs the NIHSS scoring screen as eleven swipeable pages with a tab indicator and a pop-up grid
 * for jumping to a page, and submits the scores. initview builds the pages, reusing instances
 * cached in ViewTreeSingleManager under fixed string keys, and wires the ViewPager, indicator and
 * listener together; isShow picks between pages built from the existing sosMsg with the submit
 * button hidden, or pages built empty. submit reads the chosen values and texts from static fields
 * on BaseNisPager, stops at the first item still at -1, and otherwise packs everything into an
 * NIHSS bean sent through DataSender. The pop-up dims the window while open and restores it on
 * dismiss; dissWindowAndColor closes it and moves pager and indicator to the picked index.
 */
package com.galsadex.emergency.view.activity;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.NIHSS;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.pager.BaseNisPager;
import com.galsadex.emergency.pager.FacioplegiaPager;
import com.galsadex.emergency.pager.FeelPager;
import com.galsadex.emergency.pager.HorizonPager;
import com.galsadex.emergency.pager.IgnorePager;
import com.galsadex.emergency.pager.LanguagePager;
import com.galsadex.emergency.pager.LimbsPager;
import com.galsadex.emergency.pager.LowerPager;
import com.galsadex.emergency.pager.ObstaclePager;
import com.galsadex.emergency.pager.RealizePager;
import com.galsadex.emergency.pager.StarePager;
import com.galsadex.emergency.pager.UpperPager;
import com.galsadex.emergency.pagerindicator.TabPageIndicator;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.NihissTitleAdapter;
import com.galsadex.emergency.view.adapter.NissPagerAdapter;
import com.galsadex.emergency.viewmanager.ViewTreeSingleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NIHSS评分模块
 */
public class NihissActivity extends SubmitAidInfoActivity {

	/**
	 * Page titles from the niss_title string array, fed both to the pager adapter and to the jump
	 * grid; grid positions go straight to the pager, so the array must list one title per page in
	 * pagerList order.
	 */
	private List<String> list;
	private ViewPager pager;
	private Resources resources;
	/**
	 * Ordered pages shown by the ViewPager; an index here is the same index used by itemNum, the
	 * indicator and the jump grid.
	 */
	private List<BaseNisPager> pagerList;
	private NissPagerAdapter niAdapter;
	private LinearLayout ll_indicator;
	private LinearLayout ly_title;
	private TabPageIndicator indicator;
	/**
	 * Each page type has two fields: the plain one is filled only when isShow is true (built with
	 * sosMsg), the one ending in 1 only otherwise (built empty), so in any run one of each pair
	 * stays null.
	 */
	private RealizePager realizePager;
	private RealizePager realizePager1;
	private StarePager starePager;
	private StarePager starePager1;
	private HorizonPager horizonPager;
	private HorizonPager horizonPager1;
	private FacioplegiaPager facioplegiaPager;
	private FacioplegiaPager facioplegiaPager1;
	private UpperPager upperPager;
	private UpperPager upperPager1;
	private LowerPager lowerPager;
	private LowerPager lowerPager1;
	private LimbsPager limbsPager;
	private LimbsPager limbsPager1;
	private FeelPager feelPager;
	private FeelPager feelPager1;
	private LanguagePager languagePager;
	private LanguagePager languagePager1;
	private ObstaclePager obstaclePager;
	private ObstaclePager obstaclePager1;
	private IgnorePager IgnorePager;
	private IgnorePager IgnorePager1;
	/**
	 * Index of the current page, kept in step by the page-change listener and by
	 * dissWindowAndColor.
	 */
	public int itemNum = 0; // 默认的索引值
	private ImageView image;
	/**
	 * Replaced by a new PopupWindow on every tap of the edit image; dissWindowAndColor dismisses
	 * whichever one was created last.
	 */
	private PopupWindow mPopWin; // 弹出框
	private DisplayMetrics metrics;
	private GridView graView; // 网格列表
	private RelativeLayout layout; // GridView的布局
	private TextView tv_page_title;

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_nihiss);
	}

	/**
	 * Called by the superclass after the layout is set; it needs setContentView to have run, since
	 * every findViewById here reads from activity_nihiss, and it needs isShow and sosMsg already
	 * set by the superclass.
	 */
	@Override
	protected void initview() {

		System.currentTimeMillis();
		ly_title = (LinearLayout) findViewById(R.id.nihiss_layout);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		// The same screen serves viewing a saved score and entering a new one, so only the heading
		// text differs here.
		if (isShow) {
			tv_page_title.setText("NIHSS评分详情");
		} else {
			tv_page_title.setText("NIHSS评分");
		}
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
		image = (ImageView) findViewById(R.id.iv_edit_cate);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopupWindow(); // 弹出跳转列表
			}

		});
		pager = (ViewPager) findViewById(R.id.niss_pager);
		resources = getResources();
		String[] title = resources.getStringArray(R.array.niss_title);
		list = Arrays.asList(title);
		pagerList = new ArrayList<BaseNisPager>();
		// Each page is looked up by its class-name key in the ViewTreeSingleManager cache and only
		// built and cached when absent, so a later visit reuses the page object and whatever it
		// already shows.
		if (isShow) {
			// 先从缓存中取出相应的页面，没有就实例化并加入缓存
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"RealizePager")) {
				realizePager = (RealizePager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("RealizePager");
			} else {
				realizePager = new RealizePager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"RealizePager", realizePager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"StarePager")) {
				starePager = (StarePager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("StarePager");
			} else {
				starePager = new StarePager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"StarePager", starePager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"HorizonPager")) {
				horizonPager = (HorizonPager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("HorizonPager");
			} else {
				horizonPager = new HorizonPager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"HorizonPager", horizonPager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"FacioplegiaPager")) {
				facioplegiaPager = (FacioplegiaPager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("FacioplegiaPager");
			} else {
				facioplegiaPager = new FacioplegiaPager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"FacioplegiaPager", facioplegiaPager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"UpperPager")) {
				upperPager = (UpperPager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("UpperPager");
			} else {
				upperPager = new UpperPager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"UpperPager", upperPager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"LowerPager")) {
				lowerPager = (LowerPager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("LowerPager");
			} else {
				lowerPager = new LowerPager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"LowerPager", lowerPager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"LimbsPager")) {
				limbsPager = (LimbsPager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("LimbsPager");
			} else {
				limbsPager = new LimbsPager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"LimbsPager", limbsPager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"FeelPager")) {
				feelPager = (FeelPager) ViewTreeSingleManager.getInstance(this)
						.getInilateNisPager("FeelPager");
			} else {
				feelPager = new FeelPager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView("FeelPager",
						feelPager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"LanguagePager")) {
				languagePager = (LanguagePager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("LanguagePager");
			} else {
				languagePager = new LanguagePager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"LanguagePager", languagePager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"ObstaclePager")) {
				obstaclePager = (ObstaclePager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("ObstaclePager");
			} else {
				obstaclePager = new ObstaclePager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"ObstaclePager", obstaclePager);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"IgnorePager")) {
				IgnorePager = (IgnorePager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("IgnorePager");
			} else {
				IgnorePager = new IgnorePager(this, sosMsg);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"IgnorePager", IgnorePager);
			}
			// The add order fixes the page order, and so the index each title, tab and grid cell
			// maps to.
			pagerList.add(realizePager);
			pagerList.add(starePager);
			pagerList.add(horizonPager);
			pagerList.add(facioplegiaPager);
			pagerList.add(upperPager);
			pagerList.add(lowerPager);
			pagerList.add(limbsPager);
			pagerList.add(feelPager);
			pagerList.add(languagePager);
			pagerList.add(obstaclePager);
			pagerList.add(IgnorePager);
			// In viewing mode the submit button is hidden, so submit has no entry point from this
			// screen.
			bt_commit.setVisibility(View.GONE);

		} else {
			// 先从缓存中取出相应的页面，没有就实例化并加入缓存
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"RealizePager")) {
				realizePager1 = (RealizePager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("RealizePager");
			} else {
				// Same cache keys as the viewing branch, so a page cached under a key is reused
				// here as it is, whichever constructor first built it.
				realizePager1 = new RealizePager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"RealizePager", realizePager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"StarePager")) {
				starePager1 = (StarePager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("StarePager");
			} else {
				starePager1 = new StarePager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"StarePager", starePager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"HorizonPager")) {
				horizonPager1 = (HorizonPager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("HorizonPager");
			} else {
				horizonPager1 = new HorizonPager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"HorizonPager", horizonPager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"FacioplegiaPager")) {
				facioplegiaPager1 = (FacioplegiaPager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("FacioplegiaPager");
			} else {
				facioplegiaPager1 = new FacioplegiaPager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"FacioplegiaPager", facioplegiaPager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"UpperPager")) {
				upperPager1 = (UpperPager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("UpperPager");
			} else {
				upperPager1 = new UpperPager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"UpperPager", upperPager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"LowerPager")) {
				lowerPager1 = (LowerPager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("LowerPager");
			} else {
				lowerPager1 = new LowerPager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"LowerPager", lowerPager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"LimbsPager")) {
				limbsPager1 = (LimbsPager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("LimbsPager");
			} else {
				limbsPager1 = new LimbsPager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"LimbsPager", limbsPager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"FeelPager")) {
				feelPager1 = (FeelPager) ViewTreeSingleManager.getInstance(this)
						.getInilateNisPager("FeelPager");
			} else {
				feelPager1 = new FeelPager(this);
				ViewTreeSingleManager.getInstance(this).addNisView("FeelPager",
						feelPager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"LanguagePager")) {
				languagePager1 = (LanguagePager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("LanguagePager");
			} else {
				languagePager1 = new LanguagePager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"LanguagePager", languagePager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"ObstaclePager")) {
				obstaclePager1 = (ObstaclePager) ViewTreeSingleManager
						.getInstance(this).getInilateNisPager("ObstaclePager");
			} else {
				obstaclePager1 = new ObstaclePager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"ObstaclePager", obstaclePager1);
			}
			if (ViewTreeSingleManager.getInstance(this).isFinishNisInflate(
					"IgnorePager")) {
				IgnorePager1 = (IgnorePager) ViewTreeSingleManager.getInstance(
						this).getInilateNisPager("IgnorePager");
			} else {
				IgnorePager1 = new IgnorePager(this);
				ViewTreeSingleManager.getInstance(this).addNisView(
						"IgnorePager", IgnorePager1);
			}
			// Same order as the viewing branch, so indices mean the same page in both modes.
			pagerList.add(realizePager1);
			pagerList.add(starePager1);
			pagerList.add(horizonPager1);
			pagerList.add(facioplegiaPager1);
			pagerList.add(upperPager1);
			pagerList.add(lowerPager1);
			pagerList.add(limbsPager1);
			pagerList.add(feelPager1);
			pagerList.add(languagePager1);
			pagerList.add(obstaclePager1);
			pagerList.add(IgnorePager1);
		}
		// The adapter is created only on the first call; if one already exists it is only told its
		// data changed.
		if (niAdapter == null) {
			niAdapter = new NissPagerAdapter(pagerList, list);
			pager.setAdapter(niAdapter);
		} else {
			niAdapter.notifyDataSetChanged();
		}
		// The indicator is bound after the adapter is set on the pager, so it has the pages and
		// titles to draw tabs from.
		indicator.setViewPager(pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// Swipes update itemNum and move the tab highlight, so pager, indicator and itemNum
			// agree however the page was changed.
			@Override
			public void onPageSelected(int arg0) {
				itemNum = arg0;
				indicator.setCurrentItem(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Builds and sends one NIHSS message from the values the pages left in BaseNisPager's static
	 * fields; nothing is sent unless every item has been chosen.
	 */
	@Override
	public void submit() {
		// 点击提交
		SosMsg sosMsg = new SosMsg();
		// docId is a string here and is parsed to an int, so a non-numeric docId throws
		// NumberFormatException before anything is validated.
		sosMsg.setDocid(Integer.parseInt(docId));
		sosMsg.setSosid(sosId);
		sosMsg.setType(21);
		SosdDetailsEntity sosEntity = new SosdDetailsEntity();
		NIHSS nihss = new NIHSS();
		// -1 marks an item with no choice made; the checks run in a fixed order and only the first
		// unanswered item is reported, so if both the gaze and face items are -1 the user sees
		// only the gaze message and must resubmit to learn of the next.
		if (BaseNisPager.relazieValueA == -1) {
			ToastHint.getInstance().showHint("意识水平A没选,请选择");
		} else if (BaseNisPager.relazieValueB == -1) {
			ToastHint.getInstance().showHint("意识水平B没选,请选择");
		} else if (BaseNisPager.relazieValueC == -1) {
			ToastHint.getInstance().showHint("意识水平C没选,请选择");
		} else if (BaseNisPager.stareValue == -1) {
			ToastHint.getInstance().showHint("凝视没选择,请选择");
		} else if (BaseNisPager.horzionValue == -1) {
			ToastHint.getInstance().showHint("视野没选择,请选择");
		} else if (BaseNisPager.faceValue == -1) {
			ToastHint.getInstance().showHint("面瘫没选择,请选择");
		} else if (BaseNisPager.upLeftValue == -1) {
			ToastHint.getInstance().showHint("左上肢没选择,请选择");
		} else if (BaseNisPager.upRightValue == -1) {
			ToastHint.getInstance().showHint("右上肢没选择,请选择");
		} else if (BaseNisPager.downLeftValue == -1) {
			ToastHint.getInstance().showHint("左下肢没选择,请选择");
		} else if (BaseNisPager.downRightValue == -1) {
			ToastHint.getInstance().showHint("右下肢没选择,请选择");
		} else if (BaseNisPager.limbsValue == -1) {
			ToastHint.getInstance().showHint("肢体共济失调没选择,请选择");
		} else if (BaseNisPager.feelValue == -1) {
			ToastHint.getInstance().showHint("感觉没选择,请选择");
		} else if (BaseNisPager.lanValue == -1) {
			ToastHint.getInstance().showHint("语言没选择,请选择");
		} else if (BaseNisPager.obstacleValue == -1) {
			ToastHint.getInstance().showHint("构音障碍没选择,请选择");
		} else if (BaseNisPager.ignoreValue == -1) {
			ToastHint.getInstance().showHint("忽视没选择,请选择");
		} else {
			// Every value is now known not to be -1, so each item is copied into its NIHSS slot in
			// the same order as the checks above.
			nihss.setNIHSS1A(BaseNisPager.relazieValueA);
			// A null note and an empty note both end up as "", so the message never carries a null
			// text field.
			if (BaseNisPager.relazieTextA != null
					&& !BaseNisPager.relazieTextA.isEmpty()) {
				nihss.setNIHSS1Atxt(BaseNisPager.relazieTextA);
			} else {
				nihss.setNIHSS1Atxt("");
			}
			nihss.setNIHSS1B(BaseNisPager.relazieValueB);
			if (BaseNisPager.relazieTextB != null
					&& !BaseNisPager.relazieTextB.isEmpty()) {
				nihss.setNIHSS1Btxt(BaseNisPager.relazieTextB);
			} else {
				nihss.setNIHSS1Btxt("");
			}
			nihss.setNIHSS1C(BaseNisPager.relazieValueC);
			if (BaseNisPager.relazieTextC != null
					&& !BaseNisPager.relazieTextC.isEmpty()) {
				nihss.setNIHSS1Ctxt(BaseNisPager.relazieTextC);
			} else {
				nihss.setNIHSS1Ctxt("");
			}
			nihss.setNIHSS2(BaseNisPager.stareValue);
			if (BaseNisPager.stareText != null
					&& !BaseNisPager.stareText.isEmpty()) {
				nihss.setNIHSS2txt(BaseNisPager.stareText);
			} else {
				nihss.setNIHSS2txt("");
			}
			nihss.setNIHSS3(BaseNisPager.horzionValue);
			if (BaseNisPager.horzionText != null
					&& !BaseNisPager.horzionText.isEmpty()) {
				nihss.setNIHSS3txt(BaseNisPager.horzionText);
			} else {
				nihss.setNIHSS3txt("");
			}
			nihss.setNIHSS4(BaseNisPager.faceValue);
			if (BaseNisPager.faceText != null
					&& !BaseNisPager.faceText.isEmpty()) {
				nihss.setNIHSS4txt(BaseNisPager.faceText);
			} else {
				nihss.setNIHSS4txt("");
			}
			nihss.setNIHSS5A(BaseNisPager.upLeftValue);
			if (BaseNisPager.upLeftText != null
					&& !BaseNisPager.upLeftText.isEmpty()) {
				nihss.setNIHSS5Atxt(BaseNisPager.upLeftText);
			} else {
				nihss.setNIHSS5Atxt("");
			}
			nihss.setNIHSS5B(BaseNisPager.upRightValue);
			if (BaseNisPager.upRightText != null
					&& !BaseNisPager.upRightText.isEmpty()) {
				nihss.setNIHSS5Btxt(BaseNisPager.upRightText);
			} else {
				nihss.setNIHSS5Btxt("");
			}
			nihss.setNIHSS6A(BaseNisPager.downLeftValue);
			if (BaseNisPager.downLeftText != null
					&& !BaseNisPager.downLeftText.isEmpty()) {
				nihss.setNIHSS6Atxt(BaseNisPager.downLeftText);
			} else {
				nihss.setNIHSS6Atxt("");
			}
			nihss.setNIHSS6B(BaseNisPager.downRightValue);
			if (BaseNisPager.downRightText != null
					&& !BaseNisPager.downRightText.isEmpty()) {
				nihss.setNIHSS6Btxt(BaseNisPager.downRightText);
			} else {
				nihss.setNIHSS6Btxt("");
			}
			nihss.setNIHSS7(BaseNisPager.limbsValue);
			if (BaseNisPager.limbsText != null
					&& !BaseNisPager.limbsText.isEmpty()) {
				nihss.setNIHSS7txt(BaseNisPager.limbsText);
			} else {
				nihss.setNIHSS7txt("");
			}
			nihss.setNIHSS8(BaseNisPager.feelValue);
			if (BaseNisPager.feelText != null
					&& !BaseNisPager.feelText.isEmpty()) {
				nihss.setNIHSS8txt(BaseNisPager.feelText);
			} else {
				nihss.setNIHSS8txt("");
			}
			nihss.setNIHSS9(BaseNisPager.lanValue);
			if (BaseNisPager.lanText != null && !BaseNisPager.lanText.isEmpty()) {
				nihss.setNIHSS9txt(BaseNisPager.lanText);
			} else {
				nihss.setNIHSS9txt("");
			}
			nihss.setNIHSS10(BaseNisPager.obstacleValue);
			if (BaseNisPager.obstacleText != null
					&& !BaseNisPager.obstacleText.isEmpty()) {
				nihss.setNIHSS10txt(BaseNisPager.obstacleText);
			} else {
				nihss.setNIHSS10txt("");
			}
			nihss.setNIHSS11(BaseNisPager.ignoreValue);
			if (BaseNisPager.ignoreText != null
					&& !BaseNisPager.ignoreText.isEmpty()) {
				nihss.setNIHSS11txt(BaseNisPager.ignoreText);
			} else {
				nihss.setNIHSS11txt("");
			}
			// The filled NIHSS bean is nested in the details entity, which becomes the message
			// content.
			sosEntity.setNIHSS(nihss);
			sosMsg.setContent(sosEntity);
			// The progress dialog is shown before the message is handed to the sender (the answer may
			// close the form at once), and only on a complete submission.
			getProgress().show(this);
			DataSender.getInstance().sub_NIHSS(sosMsg);
		}
	}

	/**
	 * 弹出一个网格列表提示跳转
	 */
	private void initPopupWindow() {
		// Screen width and the current heights of the title bar and the tab row are read at tap
		// time, after layout, so the pop-up is sized from measured views rather than zeros.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics); // 获取屏幕的信息
		showPopupWindow(metrics.widthPixels, ly_title.getHeight(),
				ll_indicator.getHeight());
	}

	/**
	 * 弹出一个跳转列表
	 * 
	 * @param widthPixels
	 *            当前屏幕的宽度
	 */
	private void showPopupWindow(int widthPixels, int height, int height1) {
		// Inflated with no parent each time, so every opening builds a fresh grid and close
		// button.
		layout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.horizon_item, null);
		graView = (GridView) layout.findViewById(R.id.title_popu);
		ImageView ima = (ImageView) layout.findViewById(R.id.up);
		// The grid shows the same title list as the tabs, so its cell positions equal page
		// indices.
		NihissTitleAdapter nisAdapter = new NihissTitleAdapter(this, list);
		graView.setAdapter(nisAdapter);
		// Full screen width and half the title layout's height, e.g. a 1080-pixel-wide screen and
		// a 300-pixel title layout give a 1080 by 150 window; true makes it focusable.
		mPopWin = new PopupWindow(layout, widthPixels, height / 2, true);

		// Lets the pop-up take keyboard input and resize with the soft keyboard instead of being
		// covered by it.
		mPopWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Dims the whole activity window to 40% while the pop-up is open; the dismiss listener set
		// below puts it back to 1.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.4f;
		getWindow().setAttributes(params);
		// A background drawable is set before showing, with focus on and outside touches off.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(false);
		// Anchored under the edit image and shifted up by the tab row's height, so the grid lies
		// over the tab row rather than below it.
		mPopWin.showAsDropDown(image, 0, -height1);
		mPopWin.update();
		// Set after showing, and applies to every way the pop-up closes, including the close image
		// and dissWindowAndColor, so the dimming is always undone.
		mPopWin.setOnDismissListener(new poponDismissListener());
		// The close image inside the pop-up only dismisses it; page and itemNum are left as they
		// were.
		ima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});

	}

	// 设置窗口背景的透明度
	public void backgroundAlpha(float bgAlpha) {
		// Takes any value from 0.0 (fully transparent) to 1.0 (opaque) and applies it to the whole
		// activity window at once.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	// 弹出框消失时恢复背景
	class poponDismissListener implements PopupWindow.OnDismissListener {
		/**
		 * Resets the dimming to fully opaque no matter how the pop-up was dismissed.
		 */
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * Jumps to a page picked in the grid: closes the pop-up, marks the picked cell's TextView with
	 * the highlight colors, and moves both indicator and pager to that index. mPopWin must already
	 * exist, so this is only valid after the pop-up has been shown at least once.
	 */
	public void dissWindowAndColor(int postion, TextView view) {
		// Dismissing also fires poponDismissListener, which restores the window's opacity.
		mPopWin.dismiss(); // 隐藏掉当前的弹出框
		itemNum = postion;
		view.setTextColor(this.getResources().getColor(
				R.color.backWrite));
		view.setBackgroundColor(this.getResources().getColor(
				R.color.back_button));
		indicator.setCurrentItem(postion);
		// Moving the pager to a new index also fires onPageSelected, which sets itemNum and the
		// indicator again to the same value; e.g. position 3 ends on the fourth page in pagerList.
		pager.setCurrentItem(postion);
	}

}
