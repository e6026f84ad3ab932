package com.galsadex.emergency.keyboardLibrary;

import android.view.Window;

/**
 * 处理InputPanel与ResizeLayout共存于同一页面的冲突
 *
 */
public interface IFSPanelConflictLayout {

    /**
     * 记录软键盘初始化状态
     *
     * @param window
     */
    void recordKeyboardStatus(Window window);

}
