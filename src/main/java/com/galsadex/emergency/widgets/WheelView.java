/*
 * A picker wheel that draws adapter items in a vertical strip, with the current item centered
 * between two lines. On every measure and draw it rebuilds a small off-screen LinearLayout of the
 * items around currentItem, reusing the previous pass's views, and shifts it by scrollingOffset.
 * Drags, flings and taps all move the content through doScroll, which changes currentItem whenever
 * the offset passes half an item. Flings and taps run a Scroller stepped by the animator runnable,
 * and every scroll ends in justify, which animates the leftover offset back to zero. Scroll
 * listeners hear one start when movement begins and one finish after the settle.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮: 竖直排列adapter给出的条目,中间一项为当前项;拖动、甩动后停在整项上,
 * 开始和结束滚动时通知OnWheelScrollListener。
 */
public class WheelView extends View {
    private int currentItem = 0;
    private int visibleItems = 5;
    private int itemHeight = 0;
    private boolean isCyclic = false;
    private WheelViewAdapter viewAdapter;

    /** 相对当前项的滚动偏移(像素),向下为正 */
    private int scrollingOffset;
    /**
     * True from the first movement until finishScrolling; since start only fires when it is false
     * and finish only when it is true, listeners get paired start and finish calls.
     */
    private boolean isScrollingPerformed;
    /**
     * Tells the animator whether the running Scroller is a settle (end the scroll when done) or a
     * fling (settle next).
     */
    private boolean justifying;
    private float lastTouchedY;
    /**
     * Last Scroller Y the animator applied; Scroller positions count from 0, so only the
     * difference is passed to doScroll.
     */
    private int lastScrollY;

    private final LinearLayout itemsLayout;
    /**
     * Item views from the previous build, indexed by slot, offered back to the adapter for reuse.
     */
    private final List<View> recycled = new ArrayList<View>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                justifying = false;
                // The fling starts at y = 0 with almost unbounded limits; the wheel's ends are
                // enforced in doScroll, which stops the Scroller at a non-cyclic end.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postOnAnimation(animator);
                return true;
            }
        });
        linePaint.setColor(0xFF2A7DE1);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
            int count = viewAdapter.getItemsCount();
            // Keeps the current index valid for a shorter adapter; with an empty adapter it
            // becomes 0.
            if (currentItem >= count) {
                currentItem = Math.max(count - 1, 0);
            }
        }
        // The old views came from the previous adapter and must not be offered to the new one.
        recycled.clear();
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            // Wraps negatives too, e.g. index -1 with 12 items gives ((-1 % 12) + 12) % 12 = 11.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    // 把当前项前后各 visibleItems/2+1 项放进itemsLayout,宽度为width(0表示按内容)
    private void buildItems(int width) {
        itemsLayout.removeAllViews();
        int count = itemsCount();
        // One extra item on each side fills the gaps while the strip is offset mid-scroll; with 5
        // visible items half is 3, so 7 views cover currentItem-3 to currentItem+3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // Slot i+half of the previous pass held the view for the same relative position.
            View old = recycled.size() > i + half ? recycled.get(i + half) : null;
            View item;
            if (isCyclic && count > 0) {
                item = viewAdapter.getItem(((index % count) + count) % count, old, itemsLayout);
            } else if (index >= 0 && index < count) {
                item = viewAdapter.getItem(index, old, itemsLayout);
            } else {
                item = viewAdapter.getEmptyItem(old, itemsLayout);
            }
            // A view still attached elsewhere would make addView throw, so it is detached first.
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            itemsLayout.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        recycled.clear();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            recycled.add(itemsLayout.getChildAt(i));
        }
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The layout is never attached to a window, so it is measured and laid out by hand; an
        // unspecified height lets each item take its natural height.
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        if (itemsLayout.getChildCount() > 0) {
            // Every item is treated as being as tall as the first one, and all offset arithmetic
            // uses this height.
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (viewAdapter != null) {
            buildItems(0);
            width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            // The height fits exactly visibleItems rows; the width comes from the items' content
            // width, because they were built with width 0.
            height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || itemsCount() == 0) {
            return;
        }
        // Rebuilding at the real width lets MATCH_PARENT items stretch across the view.
        buildItems(getWidth());
        int center = getHeight() / 2;
        int half = visibleItems / 2 + 1;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Places slot half, the current item, so that its top is at center - itemHeight/2; a
        // positive scrollingOffset moves the whole strip down.
        canvas.translate(0, center - itemHeight / 2 - half * itemHeight + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(animator);
                lastTouchedY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Truncation drops the sub-pixel part, and lastTouchedY only advances after a
                // whole pixel of movement, so slow drags still add up.
                int delta = (int) (event.getY() - lastTouchedY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    lastTouchedY = event.getY();
                }
                break;
        }
        // Only an ACTION_UP that the gesture detector did not consume as a fling settles or taps
        // here; a fling schedules its own settle through the animator.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            if (isScrollingPerformed) {
                justify();
            } else {
                // 点击上下的条目时滚动到该项
                int items = itemHeight == 0 ? 0 : Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                if (items != 0) {
                    startScrolling();
                    lastScrollY = 0;
                    justifying = true;
                    // Content moves up by that many rows, so the tapped item becomes current;
                    // justifying is set so the animator ends the scroll when this finishes.
                    scroller.startScroll(0, 0, 0, -items * itemHeight, 400);
                    postOnAnimation(animator);
                }
            }
        }
        return true;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    // 按像素滚动,偏移超过半项时切换当前项;不循环时停在两端
    private void doScroll(int delta) {
        int count = itemsCount();
        if (itemHeight == 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        // An offset past half an item means the previous item is now nearer the center, e.g.
        // height 40 and offset 25 becomes item - 1 with offset -15. At a non-cyclic end the offset
        // is held at half an item and any fling is stopped.
        while (scrollingOffset > itemHeight / 2) {
            if (!isCyclic && currentItem == 0) {
                scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
                scroller.forceFinished(true);
                break;
            }
            currentItem = (currentItem - 1 + count) % count;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -itemHeight / 2) {
            if (!isCyclic && currentItem == count - 1) {
                scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
                scroller.forceFinished(true);
                break;
            }
            currentItem = (currentItem + 1) % count;
            scrollingOffset += itemHeight;
        }
        invalidate();
    }

    // 停到最近的整项上
    private void justify() {
        justifying = true;
        lastScrollY = 0;
        if (scrollingOffset != 0) {
            // Animates by the negative of the leftover offset, so doScroll brings it to 0.
            scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
            postOnAnimation(animator);
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        justifying = false;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            // Once this returns false the animation is over, but the final Y is still applied
            // below.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                startScrolling();
                doScroll(delta);
            }
            // When movement ends, a finished settle snaps the offset to exactly 0 and ends the
            // scroll, while a finished fling is handed to justify.
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (justifying) {
                scrollingOffset = 0;
                finishScrolling();
            } else {
                justify();
            }
        }
    };
}
