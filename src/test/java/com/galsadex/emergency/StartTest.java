/*
 * Drives the app's launch under Robolectric and checks where each screen leads by reading the
 * intent it started. With no installed flag the splash opens the guide, and finishing the guide
 * stores that flag and opens login, so a second splash goes straight to login. With the flag and a
 * stored login the splash opens the main screen, and the login screen's settings button opens the
 * server settings.
 */
package com.galsadex.emergency;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.galsadex.emergency.view.activity.ConfigNetActivity;
import com.galsadex.emergency.view.activity.GuideActivity;
import com.galsadex.emergency.view.activity.LoginActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.view.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static com.galsadex.emergency.StandIn.assertStarted;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start. */
public class StartTest extends AppTest {

    /**
     * Advances the main looper's clock by four seconds so that work the splash posts with a delay
     * runs, then returns the next intent it started, or null if none.
     */
    private static Intent afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideWhichMarksTheAppInstalledAndGoesToLogin() {
        Intent guide = afterSplash();
        assertStarted(GuideActivity.class, guide);
        Activity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ((ViewPager) activity.findViewById(R.id.guide_pager)).setCurrentItem(2);
        StandIn.click(activity, R.id.guide_start);
        assertStarted(LoginActivity.class, shadowOf(activity).getNextStartedActivity());
        assertTrue(SharedPreferencesHelper.getInstance().isInstalled());
        // This second splash runs after the guide stored the installed flag, so it must now open
        // login rather than the guide.
        assertStarted(LoginActivity.class, afterSplash());
    }

    @Test
    public void aStoredDoctorGoesStraightToTheMainScreen() {
        // Both the installed flag and a stored login, whose last argument is true, are set, so the
        // splash skips the guide and login.
        SharedPreferencesHelper.getInstance().setInstalled(true);
        SharedPreferencesHelper.getInstance().updateLoginInfo("101", "zhangwei", "x", true);
        assertStarted(MainActivity.class, afterSplash());
    }

    @Test
    public void theLoginScreenOpensTheServerSettings() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StandIn.click(login, R.id.config_net);
        assertStarted(ConfigNetActivity.class, shadowOf(login).getNextStartedActivity());
    }
}
