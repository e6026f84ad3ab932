/*
 * Shows the images whose paths arrive in the "picPath" list, one per page, and keeps an "n/total"
 * title in step with the current page. The pager adapter extends MinePagerAdapter and uses its
 * context, loader and options fields to load each page's image.
 */
package com.galsadex.emergency.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.view.adapter.MinePagerAdapter;
import com.galsadex.emergency.widgets.PhotoViewpage;

import java.util.List;

/**
 * 查看已选/已上传的图片，可左右滑动、缩放。"where"为true时路径是网络地址，否则是本地文件
 */
public class PhotoActivity extends BaseActivity {

    private List<String> paths;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo);
        paths = getIntent().getStringArrayListExtra("picPath");
        // Read once and captured by the adapter, so a single launch shows either only remote or
        // only local images.
        final boolean remote = getIntent().getBooleanExtra("where", false);
        title = (TextView) findViewById(R.id.photo_title);
        findViewById(R.id.photo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PhotoViewpage pager = (PhotoViewpage) findViewById(R.id.photo_pager);
        pager.setAdapter(new MinePagerAdapter<String>(this, paths) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view is inflated without a parent and then added to the container by
                // hand, as instantiateItem requires.
                View view = LayoutInflater.from(context).inflate(R.layout.item_zoom_image_pager, null);
                ImageView image = (ImageView) view.findViewById(R.id.img_zoom_img_pager_image);
                String path = (String) getItem(position);
                loader.displayImage(remote ? path : "file://" + path, image, options);
                container.addView(view);
                return view;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The first page gets no onPageSelected call, so its title is set directly here.
        showIndex(0);
    }

    private void showIndex(int position) {
        title.setText(paths == null || paths.isEmpty() ? "图片" : (position + 1) + "/" + paths.size());
    }
}
