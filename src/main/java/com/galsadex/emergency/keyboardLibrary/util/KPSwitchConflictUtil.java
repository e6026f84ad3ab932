/*
 * Keeps an input panel and the soft keyboard from being on screen together. attach wires a switch
 * button so that each click flips between the two, choosing by whether the panel is currently
 * VISIBLE. It also wires the focus view so that lifting a finger on it hides the panel, while the
 * keyboard comes up through the view's normal focus handling. Panels that implement
 * IPanelConflictLayout are shown and hidden through handleShow and handleHide, and other views get
 * plain visibility changes. The panel's Context must be an Activity, because showPanel and
 * hidePanelAndKeyboard cast it.
 */
package com.galsadex.emergency.keyboardLibrary.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.galsadex.emergency.keyboardLibrary.IPanelConflictLayout;

/**
 * 面板与软键盘的切换：同一时刻只显示其中之一
 */
public class KPSwitchConflictUtil {

    public interface SwitchClickListener {
        /**
         * @param switchToPanel true 切换到面板, false 切换到软键盘
         */
        void onClickSwitch(boolean switchToPanel);
    }

    /**
     * 点击switchBtn在面板与软键盘间切换；点输入框时收起面板
     */
    public static void attach(final View panelLayout, View switchBtn, final View focusView, final SwitchClickListener listener) {
        if (switchBtn != null) {
            switchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Panel visibility is the only state consulted, so a panel that is INVISIBLE
                    // counts as hidden and a click shows it.
                    boolean switchToPanel = panelLayout.getVisibility() != View.VISIBLE;
                    if (switchToPanel) {
                        showPanel(panelLayout);
                    } else {
                        showKeyboard(panelLayout, focusView);
                    }
                    // The listener runs after the switch, so it sees the panel already in its new
                    // state.
                    if (listener != null) {
                        listener.onClickSwitch(switchToPanel);
                    }
                }
            });
        }
        if (focusView != null) {
            focusView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hidePanel(panelLayout);
                    }
                    // Returning false leaves the touch unconsumed, so the field still takes focus
                    // and handles its own click as usual.
                    return false;
                }
            });
        }
    }

    private static void showPanel(View panelLayout) {
        Activity activity = (Activity) panelLayout.getContext();
        // The keyboard is hidden before the panel appears so that the two never overlap; the view
        // hidden from is whichever holds focus, not necessarily focusView.
        if (activity.getCurrentFocus() != null) {
            KeyboardUtil.hideKeyboard(activity.getCurrentFocus());
        }
        if (panelLayout instanceof IPanelConflictLayout) {
            ((IPanelConflictLayout) panelLayout).handleShow();
        } else {
            // Views that do not implement IPanelConflictLayout fall back to a direct visibility
            // change.
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    private static void hidePanel(View panelLayout) {
        if (panelLayout instanceof IPanelConflictLayout) {
            ((IPanelConflictLayout) panelLayout).handleHide();
        } else {
            // GONE rather than INVISIBLE frees the panel's space in the layout.
            panelLayout.setVisibility(View.GONE);
        }
    }

    public static void showKeyboard(View panelLayout, View focusView) {
        hidePanel(panelLayout);
        // With a null focusView this only hides the panel.
        if (focusView != null) {
            KeyboardUtil.showKeyboard(focusView);
        }
    }

    public static void hidePanelAndKeyboard(View panelLayout) {
        Activity activity = (Activity) panelLayout.getContext();
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            KeyboardUtil.hideKeyboard(focusView);
            // Clearing focus after hiding the keyboard leaves no view focused once both are
            // dismissed.
            focusView.clearFocus();
        }
        hidePanel(panelLayout);
    }
}
