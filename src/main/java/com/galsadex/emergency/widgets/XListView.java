/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven from its own
 * onTouchEvent. The header is a fixed-height content view inside a container whose height follows
 * the finger at damped speed; its hint text tracks whether releasing would refresh. The footer is
 * added on the first setAdapter and starts loading on a click or an upward pull at the end of the
 * list. Both callbacks go to one listener along with a caller-chosen id. The view keeps its own
 * scroll listener and forwards scroll events to the caller's.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsadex.emergency.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带下拉刷新头部和加载更多底部的ListView。
 * Pulling the header down past its full height and releasing calls onRefresh; a click on the footer,
 * or pulling up at the end of the list, calls onLoadMore. Both states end with stopRefresh /
 * stopLoadMore, or when the adapter reports changed data.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger movement is divided by 1.8 before it grows the header, e.g. a 90 px drag opens it by
     * 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 拉动阻尼
    private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过50px加载更多

    public interface IXListViewListener {
        void onRefresh(int id);

        void onLoadMore(int id);
    }

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;
    /**
     * Passed back unchanged in both callbacks, so one listener can serve several lists.
     */
    private int mListenerId;

    private LinearLayout mHeaderView;
    private TextView mHeaderHint, mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * Full header content height, 60 dp in pixels; a release with the container taller than this
     * triggers a refresh.
     */
    private int mHeaderHeight;

    private View mFooterView, mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private boolean mFooterAdded = false;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private boolean mIsRefresh = true;
    private boolean mChildClick = false;

    /**
     * -1 means no reference point yet; the next touch event sets one.
     */
    private float mLastY = -1;
    /**
     * Upward distance dragged during this gesture while the last row is visible, compared with the
     * load-more threshold on release.
     */
    private float mPullUp = 0;

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change ends both states, so a caller that updates the adapter does not also
            // have to call the stop methods.
            stopRefresh();
            stopLoadMore();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // ListView measures a header whose height is 0 as wrap_content, so the visible height is set on
        // an inner container; the content (full height) sits at its bottom.
        LinearLayout header = new LinearLayout(context);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.BOTTOM);
        View content = View.inflate(context, R.layout.xlistview_header, null);
        mHeaderView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // The container starts at height 0, so the header stays hidden until pulled.
        header.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderHint = (TextView) content.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) content.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) content.findViewById(R.id.xlistview_header_progressbar);
        addHeaderView(header, null, false);
        // 自己监听滚动, 调用者的监听在滚动时转发(ListView在设置监听时会立即回调onScroll)
        super.setOnScrollListener(this);

        mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次, 且要在setAdapter之前
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
            // Footer content visibility follows the current pull-load flag, which
            // setPullLoadEnable may have changed before the footer was added.
            mFooterContent.setVisibility(mEnablePullLoad ? VISIBLE : GONE);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of replacing this view's own, so the two scroll
        // callbacks below can forward to it.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mPullRefreshing = false;
            // Collapses the header and drops any refresh-in-progress state without calling any
            // callback.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Also clears any loading state, along with the footer text and spinner.
        mPullLoading = false;
        mFooterHint.setText("查看更多");
        mFooterProgress.setVisibility(GONE);
        // 只隐藏内容, 列表项本身GONE时仍占位
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * false: nothing older is left, so releasing the header no longer refreshes
     */
    public void setIsRefresh(boolean isRefresh) {
        mIsRefresh = isRefresh;
    }

    /**
     * true while a child control (e.g. the record button) holds the touch: the list then takes no touches
     */
    public void setChildClick(boolean childClick) {
        mChildClick = childClick;
    }

    /**
     * 设置刷新时间为当前时间
     */
    public void setRefreshTime() {
        mHeaderTime.setText("最后更新: " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
    }

    public void setXListViewListener(IXListViewListener listener, int id) {
        mListViewListener = listener;
        mListenerId = id;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setRefreshTime();
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
            mFooterProgress.setVisibility(GONE);
        }
    }

    private int getHeaderHeight() {
        // The container's layout height, not its measured height, holds the pull distance.
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
        // Negative heights clamp to 0, so pushing up while the header is open just closes it.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
        if (mPullRefreshing) {
            mHeaderHint.setText("正在刷新...");
            mHeaderProgress.setVisibility(VISIBLE);
        } else {
            mHeaderProgress.setVisibility(GONE);
            if (!mIsRefresh) {
                mHeaderHint.setText("没有更多了");
            } else {
                // Once the container is taller than the content, releasing would refresh, so the
                // hint switches.
                mHeaderHint.setText(lp.height > mHeaderHeight ? "松开刷新" : "下拉刷新");
            }
        }
    }

    private void startLoadMore() {
        // Prevents repeated callbacks while a load is running, and any loading when it is
        // disabled.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        mFooterProgress.setVisibility(VISIBLE);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore(mListenerId);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mChildClick) {
            // Returning false without calling super drops the gesture for the list entirely.
            return false;
        }
        // Covers gestures whose DOWN did not reach this method, so the first MOVE does not measure
        // from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only when the list is at the top and either it is already open
                // or the finger moves down; setSelection(0) keeps the list pinned at the top while
                // it grows.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 头部可见且继续下拉: 拉开头部
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    setSelection(0);
                }
                // Counts only upward movement (negative delta), and only while the last row, the
                // footer, is visible.
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    mPullUp -= deltaY;
                }
                break;
            default:
                mLastY = -1;
                // On release or cancel with the header open, a pull past full height refreshes if
                // refreshing is enabled and more is expected, leaving the header at full height
                // with progress shown; otherwise the header closes.
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0 && !mPullRefreshing) {
                    if (mEnablePullRefresh && mIsRefresh && getHeaderHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh(mListenerId);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Loading more needs over 50 px of upward pull and the footer still visible at
                // release; a cancel never loads.
                if (ev.getAction() == MotionEvent.ACTION_UP && mPullUp > PULL_LOAD_MORE_DELTA
                        && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        // The list still gets the event, so it scrolls normally alongside the pull.
        return super.onTouchEvent(ev);
    }
}
