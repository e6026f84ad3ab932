/*
 * A LinearLayout panel that gets keyboard events from KeyboardUtil and show or hide requests from
 * KPSwitchConflictUtil. It records whether the keyboard is up and hides itself when the keyboard
 * appears. Unless told to ignore it, it resizes its height to the last keyboard height, so
 * switching between keyboard and panel keeps the same space.
 */
package com.galsadex.emergency.keyboardLibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galsadex.emergency.keyboardLibrary.IPanelConflictLayout;
import com.galsadex.emergency.keyboardLibrary.IPanelHeightTarget;

/**
 * 输入面板(与软键盘互斥显示)，高度可随软键盘高度调整
 */
public class KPSwitchPanelLinearLayout extends LinearLayout implements IPanelHeightTarget, IPanelConflictLayout {

    private boolean keyboardShowing;
    private boolean ignoreRecommendHeight;

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onKeyboardShowing(boolean showing) {
        keyboardShowing = showing;
        // 软键盘弹出时收起面板
        if (showing && isVisible()) {
            // This also covers a keyboard raised by something other than the switch button, so
            // panel and keyboard still never show together.
            handleHide();
        }
    }

    @Override
    public void refreshHeight(int panelHeight) {
        // Zero or negative heights are ignored, and setIgnoreRecommendHeight(true) freezes the
        // current height.
        if (ignoreRecommendHeight || panelHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // lp is null until the panel is attached to a parent, and the equality check avoids
        // requesting a new layout on every callback while the keyboard stays at the same height.
        if (lp != null && lp.height != panelHeight) {
            lp.height = panelHeight;
            requestLayout();
        }
    }

    @Override
    public void handleShow() {
        // Changes visibility directly, with no animation or extra bookkeeping.
        super.setVisibility(VISIBLE);
    }

    @Override
    public void handleHide() {
        super.setVisibility(GONE);
    }

    @Override
    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    @Override
    public void setIgnoreRecommendHeight(boolean ignoreRecommendHeight) {
        this.ignoreRecommendHeight = ignoreRecommendHeight;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
