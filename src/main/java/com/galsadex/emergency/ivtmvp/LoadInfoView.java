/*
 * Callbacks a view implements so a presenter can show or hide loading and report an error text.
 */
package com.galsadex.emergency.ivtmvp;

public interface LoadInfoView {
    void showLoading();

    void hideLoading();

    void showErrorMsg(String msg);
}
