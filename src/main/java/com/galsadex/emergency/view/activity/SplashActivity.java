/*
 * Shows a splash view fading in over three seconds, then hands off to the next screen. While the
 * fade runs, it loads the cached SOS list for the stored doctor id, and it asks for the version
 * when network config is enabled. When the fade ends, first installs go to the guide, users with
 * no stored id go to login, and everyone else goes to the main screen. Each target receives the
 * cached list when it is non-empty.
 */
package com.galsadex.emergency.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.http.HttpRequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * 闪屏界面显示
 *
 */

public class SplashActivity extends Activity {

    /**
     * Filled synchronously in onCreate, so it is ready before the fade ends; it stays null when no
     * doctor id is stored.
     */
    private List<CurrentSOSEntity> caCheList;

    private MyApplication instance;

    private HttpRequestManager requestManager;

    private ValueAnimator fadeAnim;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        View launcherView = View.inflate(
                getApplicationContext(), R.layout.activity_splash, null);
        instance = MyApplication.getInstance();
        launcherView.setBackgroundResource(
                R.drawable.startview);
        setContentView(launcherView);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        fadeAnim = ObjectAnimator.ofFloat (
                launcherView, "alpha", 0.1f, 1f);
        fadeAnim.setDuration(3000);
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // finish only marks the activity to close, so the redirect started next still runs
                // from it.
                SplashActivity.this.finish();
                toProceed();
            }

        });
        fadeAnim.start();
        //获取首页缓存
        getCacheData();
        requestManager = instance.getRequestManager();
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance();
        if (sp.getNetConfig()) {
            requestManager.getVersoin();
        }
    }

    protected void toProceed() {
        boolean isInstalled = SharedPreferencesHelper.
                getInstance().isInstalled();
        String idLogin = SharedPreferencesHelper
                .getInstance().getDocid();
        if (!isInstalled) {
            // First install clears the image loader's disc cache before showing the guide.
            ImageLoader img = ImageLoader.getInstance();
            img.clearDiscCache();
            redirectTo(GuideActivity.class);
        } else if (TextUtils.isEmpty(idLogin)) {
            redirectTo(LoginActivity.class);
        } else {
            redirectTo(MainActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        if (fadeAnim != null) {
            // Listeners are removed before cancel, because cancel would otherwise fire
            // onAnimationEnd and navigate away from a destroyed screen.
            fadeAnim.removeAllListeners();
            fadeAnim.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void redirectTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // The list goes out as one Serializable extra under "list", and only when it holds at
        // least one entry.
        if (caCheList != null && caCheList.size() > 0) {
            intent.putExtra("list", (Serializable) caCheList);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
    }

    public void getCacheData() {
        String docId = SharedPreferencesHelper.getInstance().getDocid();
        if (!TextUtils.isEmpty(docId)) {
            // The stored id is parsed as an int; a value that isn't digits throws here.
            int docid = Integer.parseInt(docId);
            caCheList = EmergencyDBManager.getInstance().
                    getSosList(docid, 0);
        }
    }
}
