/*
 * Shows and hides a panel and reports keyboard and panel visibility.
 */
package com.galsadex.emergency.keyboardLibrary;

/**
 * 处理InputPanel与ResizeLayout共存于同一页面的冲突
 *
 */
public interface IPanelConflictLayout {

    void handleShow();

    void handleHide();

    boolean isKeyboardShowing();

    void setIgnoreRecommendHeight(boolean ignoreRecommendHeight);

    boolean isVisible();
}
