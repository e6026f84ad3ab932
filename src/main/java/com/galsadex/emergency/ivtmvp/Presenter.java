/*
 * Lifecycle callbacks, resume, pause, restart and destroy, that a presenter receives.
 */
package com.galsadex.emergency.ivtmvp;

public interface Presenter {
    void resume();
    void pause();
    void reStart();
    void destroy();
}
