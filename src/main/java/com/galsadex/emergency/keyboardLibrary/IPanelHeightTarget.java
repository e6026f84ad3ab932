/*
 * Receives the shared panel height and keyboard showing changes.
 */
package com.galsadex.emergency.keyboardLibrary;

/**
 * 共有面板高度的View
 *
 */
public interface IPanelHeightTarget {

    void onKeyboardShowing(boolean showing);

    void refreshHeight(int panelHeight);

    int getHeight();
}
