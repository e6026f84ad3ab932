/*
 * A horizontally scrolling strip of text tabs, one for each page of the bound ViewPager.
 * setViewPager registers the indicator as the pager's page-change listener and builds the tabs
 * from the adapter through notifyDataSetChanged. A tab click then moves the pager, and the pager's
 * onPageSelected calls back into setCurrentItem, which recolors the tabs and scrolls the chosen
 * one to the middle. A listener given to setOnPageChangeListener receives the pager callbacks
 * forwarded from here. setCurrentItem and notifyDataSetChanged need a bound pager.
 */
package com.galsadex.emergency.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;

/**
 * 可横向滚动的标签条,每页一个标签,跟随ViewPager选中并滚动到可见位置
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    /**
     * The scroll view's only child; tabs are added in page order, so a child's index equals its
     * page index.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Kept across notifyDataSetChanged so that the selection survives a rebuild, clamped to the
     * new page count.
     */
    private int mSelectedTabIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            // The tag set in addTab is the page index; moving the pager triggers onPageSelected,
            // which updates the tabs.
            mViewPager.setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addTab(int index, CharSequence text, int iconResId) {
        TextView tab = new TextView(getContext());
        tab.setTag(index);
        tab.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels for the current screen density, for example 24 px at density
        // 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        tab.setPadding(pad, 0, pad, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setText(text);
        // An icon id of 0 means no icon, which is what notifyDataSetChanged passes when the
        // adapter is not an IconPagerAdapter.
        if (iconResId != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
        tab.setOnClickListener(mTabClickListener);
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again is a no-op and does not rebuild the tabs; call
        // notifyDataSetChanged for that.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches the previous pager so that it stops sending page events here.
            mViewPager.setOnPageChangeListener(null);
        }
        // The adapter is required because notifyDataSetChanged reads the page count and titles
        // from it.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // The pager is bound first because setCurrentItem throws without one.
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so their tags always match the current page positions.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter) adapter;
        }
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes empty text.
            addTab(i, title == null ? "" : title, iconAdapter != null ? iconAdapter.getIconResId(i) : 0);
        }
        // Example: with tab 5 selected and an adapter that now has 3 pages, the selection moves to
        // 2; an empty adapter gives -1, so no tab is marked selected.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TextView child = (TextView) mTabLayout.getChildAt(i);
            // Exactly one tab is selected, and each of the others is reset, so a previous
            // selection does not linger.
            boolean selected = (i == item);
            child.setSelected(selected);
            // The selected tab swaps the color roles: backWrite text on a back_button background,
            // against black text on backWrite for the others.
            child.setTextColor(getResources().getColor(selected ? R.color.backWrite : R.color.black));
            child.setBackgroundColor(getResources().getColor(selected ? R.color.back_button : R.color.backWrite));
            if (selected) {
                animateToTab(child);
            }
        }
    }

    // 把选中的标签滚动到中间
    private void animateToTab(final View tabView) {
        // Posted so that the scroll runs after layout, when the tab's position and widths are
        // known, for example right after notifyDataSetChanged has added new tabs.
        post(new Runnable() {
            public void run() {
                // Example: a strip 1080 px wide and a tab at left 1500 with width 200 scroll to
                // 1500 - 440 = 1060, which puts the tab in the middle; negative targets for early
                // tabs are clamped by the scroll view.
                smoothScrollTo(tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2, 0);
            }
        });
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Kept here instead of on the pager because the pager's listener slot is taken by this
        // indicator.
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the external listener hears about the new page.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
