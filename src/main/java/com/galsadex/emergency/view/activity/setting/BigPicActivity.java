/*
 * Shows a single image full screen in a ViewPager. The path from the "bigPhotoPath" extra is
 * loaded through the inherited image loader, or, if it is missing or empty, a bundled drawable is
 * shown. The adapter is built on the list holding that one view, and any touch on the pager closes
 * the screen.
 */
package com.galsadex.emergency.view.activity.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.view.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 查看大图
 */
public class BigPicActivity extends BaseActivity {

	private ViewPager viewpager_big;//放大图片控件
	private String bm;//图片地址
	private int width;//屏幕宽度
	private int height;//屏幕高度
	private MyPageAdapter adapter;//ViewPager适配器
	private ArrayList<View> listViews = null;//ViewPager要从这里面拿数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bigpic);
		// May be null; TextUtils.isEmpty covers both null and "".
		bm = getIntent().getStringExtra("bigPhotoPath");

		viewpager_big = (ViewPager) findViewById(R.id.viewpager_big);
		// Any touch finishes the activity and also removes it from the app manager; returning
		// false leaves the event to the pager.
		viewpager_big.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				MyApplication.getAppManager().finishActivity(BigPicActivity.this);
				return false;
			}
		});

		if (!TextUtils.isEmpty(bm)) {
			initListViews(bm);
		} else {
			// No path: the bundled head drawable is shown instead.
			initListView(bm);
		}
		adapter = new MyPageAdapter(listViews);
		viewpager_big.setAdapter(adapter);

	}

	/** * 初始化展示View的ArrayList */
	private void initListViews(String path) {
		if (listViews == null) {
			listViews = new ArrayList<View>();
		}
		// 获取手机相关尺寸信息
		DisplayMetrics metric = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metric);
		 width = metric.widthPixels;
		// 屏幕宽度（像素）
		 height = metric.heightPixels;
		// 屏幕高度（像素）

		ImageView img = new ImageView(this); // 实例化ImageView
		img.setBackgroundColor(0xff000000); // 设置背景色为黑色
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		img.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		if(bm.startsWith("http://", 0)) {
			loader.displayImage(bm, img, options);
		}else{
			loader.displayImage("file://"+bm, img, options);

		}

		listViews.add(img); // 添加图片资源
	}

	private void initListView(String path) {
		if (listViews == null) {
			listViews = new ArrayList<View>();
		}
		ImageView img = new ImageView(this); // 实例化ImageView
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head);
		img.setImageBitmap(bitmap);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listViews.add(img); // 添加图片资源
	}

	/** * 页面适配器 */
	class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> listViews;
		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {
			return size;
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(listViews.get(0));

		}

		public Object instantiateItem(View arg0, int arg1) {
			// Any exception from addView is ignored and the same view is still returned as the
			// page key.
			try {
			((ViewPager) arg0).addView(listViews.get(0), 0);
			} catch (Exception e) {
			}
			return listViews.get(0);

		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page key is the view itself, so identity comparison matches page to view.
			return arg0 == arg1;
		}
	}
}
