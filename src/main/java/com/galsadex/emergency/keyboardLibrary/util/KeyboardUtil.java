/*
 * Shows and hides the soft keyboard through InputMethodManager, and detects whether it is up by
 * watching layout passes of the activity's content view. attach compares the visible window frame
 * with the root view's height on every global layout. While the keyboard is showing it passes the
 * measured height to the panel target, and it reports only changes of the showing state, first to
 * the target and then to the optional listener.
 */
package com.galsadex.emergency.keyboardLibrary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.galsadex.emergency.keyboardLibrary.IPanelHeightTarget;

/**
 * 软键盘工具：显示/隐藏软键盘，监听软键盘的弹出与收起
 */
public class KeyboardUtil {

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    public static void showKeyboard(View view) {
        // Focus is requested first because showSoftInput opens input for the view that will
        // receive it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view attached to the same window can close the
        // keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 监听布局变化：可见区域比根布局矮出一截(大于根布局的1/5)即认为软键盘弹出，
     * 把软键盘高度交给面板，并通知面板和listener
     */
    public static void attach(Activity activity, final IPanelHeightTarget target, final OnKeyboardShowingListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a first layout with the keyboard down reports nothing and the first
            // layout with it up reports true.
            private boolean lastShowing;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                int rootHeight = content.getRootView().getHeight();
                // Example: a root of 1920 px and a visible frame ending at 1100 give 820 px, which
                // is more than 1920 / 5 = 384, so the keyboard counts as showing; a small gap such
                // as a 100 px bar stays under the threshold.
                int keyboardHeight = rootHeight - r.bottom;
                // The rootHeight > 0 check keeps layouts that happen before the root is measured
                // from counting as keyboard showing.
                boolean showing = rootHeight > 0 && keyboardHeight > rootHeight / 5;
                if (showing) {
                    // Called on every layout while the keyboard is up, not only on a change, so
                    // the panel follows later keyboard height changes.
                    target.refreshHeight(keyboardHeight);
                }
                if (showing != lastShowing) {
                    lastShowing = showing;
                    target.onKeyboardShowing(showing);
                    if (listener != null) {
                        listener.onKeyboardShowing(showing);
                    }
                }
            }
        });
    }
}
