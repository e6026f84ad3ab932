/*
 * Full-screen pager without a title bar that shows the images whose paths arrive in the "pathList"
 * intent extra. It shows one page per path. Each page inflates an image layout and loads its path
 * through Universal Image Loader, using the display options shared by the application.
 */
package com.galsadex.emergency.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.view.adapter.MinePagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/*图片放大查看*/
public class ZoomImageActivity extends BaseActivity {
    private int mLocationX, mLocationY, mWidth, mHeight;
    ArrayList<String> pathList;
    private ArrayList<String> mDatas;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zoom_image);
        // getStringArrayListExtra returns null when the extra is absent; the list is handed
        // unchanged to the pager adapter.
        pathList = getIntent().getStringArrayListExtra("pathList");
        ViewPager vp_zoom_image = (ViewPager) this
                .findViewById(R.id.vp_zoom_image);
        vp_zoom_image.setAdapter(new ZoomImagePagerAdapter(this, pathList));

    }

    private class ZoomImagePagerAdapter extends MinePagerAdapter<String> {
        public ZoomImagePagerAdapter(Context context, List<String> datas) {
            super(context, datas);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = (String) getItem(position);

            // Inflated with no parent, so the view must be added to the container by hand below.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_zoom_image_pager, null);
            final ImageView img_zoom_img_pager_image = (ImageView) view
                    .findViewById(R.id.img_zoom_img_pager_image);

            // Loads from the outer pathList by position; this is the same list given to the
            // adapter, so it matches the page's item.
            ImageLoader.getInstance()
                    .displayImage(pathList.get(position), img_zoom_img_pager_image,MyApplication.getInstance().getLoadUtils().getOptions());
            container.addView(view);
            // The returned view serves as the page key the ViewPager later passes to destroyItem.
            return view;
        }
    }
}
