package com.galsadex.emergency;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the server stand-in in this JVM (free HTTP and TCP ports; the update port is the one
 * the app's code fixes), and the steps the tests share: pointing the app at it, logging in through
 * the login screen, running the main looper until something happened.
 */
public final class StandIn {

    public static stub.server.Main server;
    public static int httpPort;
    public static int tcpPort;

    private StandIn() {
    }

    public static synchronized stub.server.Main server() throws Exception {
        if (server == null) {
            httpPort = freePort();
            tcpPort = freePort();
            stub.server.Main started = new stub.server.Main(Paths.get("stubs/server/data.json"));
            started.start(httpPort, tcpPort, 8666);
            server = started;
        }
        return server;
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Points the app at the stand-in, as the server settings screen saves it. */
    public static void configure() throws Exception {
        server();
        SharedPreferencesHelper.getInstance().updateNetConfig(true, "127.0.0.1", String.valueOf(httpPort), String.valueOf(tcpPort));
        HttpRequest.upBASEPATH();
    }

    /** Logs in through the login screen; returns the intent of the screen it opens. */
    public static Intent login(String user, String password) throws Exception {
        configure();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit)).setText(user);
        ((EditText) login.findViewById(R.id.login_edit_admin)).setText(password);
        ShadowToast.reset(); // an earlier toast is no answer to this login
        login.findViewById(R.id.id_Button).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Runs the main looper (and lets the app's threads work) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of a form; the form's guard drops clicks within 700 ms of the last, so it is reset. */
    public static void tap(Activity form, int id) {
        ReflectionHelpers.setField(BaseActivity.class, form, "lastClickTime", 0L);
        click(form, id);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** The intent a record screen of case 1 gets from the chat of doctor 101. */
    public static Intent form(Class<?> screen) {
        return new Intent(app(), screen).putExtra("sosId", 1).putExtra("docId", "101");
    }

    public static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }
}
