/*
 * Shows three text pages in a ViewPager, with a start button that appears only on the last page.
 * On first run the button marks the app as installed through SharedPreferencesHelper and opens
 * LoginActivity. When the intent carries "from" as true, the button only closes this screen.
 */
package com.galsadex.emergency.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;

/**
 * 首次运行的引导页。从设置界面打开（带"from"）时看完直接返回。
 */
public class GuideActivity extends BaseActivity {
    private static final String[] PAGES = {
            "急救协同\n\n多家医院的医生共同处理急救病例，随时查看进行中的病例",
            "即时沟通\n\n文字、语音、图片和生命体征、心电图、NIHSS、GRACE、CT、溶栓等结构化记录实时共享",
            "消息提醒\n\n新消息和告警即时推送，不错过任何病例"};
    private Button startBtn;
    private boolean fromSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // "from" defaults to false, so a launch without it follows the first-run path.
        fromSetting = getIntent().getBooleanExtra("from", false);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        startBtn = (Button) findViewById(R.id.guide_start);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // check is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                // The padding is in px and the text size is in sp, the TextView default unit.
                page.setPadding(60, 0, 60, 0);
                page.setTextSize(20);
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // ViewPager keeps only the pages near the current one, so the pages it drops are
                // removed here and rebuilt when the user returns to them.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, index PAGES.length - 1 is 2; until the first page change, the
                // button keeps the visibility set in the layout.
                startBtn.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromSetting) {
                    SharedPreferencesHelper.getInstance().setInstalled(true);
                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                }
                finish();
            }
        });
    }
}
