/*
 * Drives the server-settings, login and logout screens under Robolectric and checks that the TCP
 * link to StandIn.server comes up and goes down with the session. Each test builds a screen,
 * clicks through it with StandIn.click, and reads the result from the latest toast, HttpRequest,
 * the stored doctor id or the server's linked check. waitFor polls because the link and pushed
 * data arrive after the triggering call returns.
 */
package com.galsadex.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.tcp.TCPCommunicationService;
import com.galsadex.emergency.view.activity.ConfigNetActivity;
import com.galsadex.emergency.view.activity.LoginActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.view.activity.setting.AccountManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.galsadex.emergency.StandIn.assertStarted;
import static com.galsadex.emergency.StandIn.server;
import static com.galsadex.emergency.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The server settings, logging in and out, and the TCP link. */
public class LinkTest extends AppTest {

    @Test
    public void theServerSettingsRefuseAnEmptyFieldAndPointTheAppAtTheServer() throws Exception {
        server();
        Activity config = Robolectric.buildActivity(ConfigNetActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.ip)).setText(" ");
        StandIn.click(config, R.id.submit_btn);
        assertEquals("ip、端口或TCP端口号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isFinishing());
        ((EditText) config.findViewById(R.id.ip)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.port)).setText(String.valueOf(StandIn.httpPort));
        ((EditText) config.findViewById(R.id.svn_port)).setText(String.valueOf(StandIn.tcpPort));
        StandIn.click(config, R.id.submit_btn);
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:" + StandIn.httpPort, HttpRequest.getBASEPATH());
        assertEquals(String.valueOf(StandIn.tcpPort), HttpRequest.getBASETCPPORT());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordThenBringsTheLinkUp() throws Exception {
        // A login that yields no next screen returns null, and the toast is the one from
        // R.string.toast_text.
        assertNull(StandIn.login("zhangwei", ""));
        assertEquals(StandIn.app().getString(R.string.toast_text), ShadowToast.getTextOfLatestToast());
        // Clears the toast record so the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        assertNull(StandIn.login("zhangwei", "wrong"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The right password opens MainActivity and stores the account's doctor id "101"; the link
        // is polled because it is up only some time after login returns.
        assertStarted(MainActivity.class, StandIn.login("zhangwei", "123456"));
        assertEquals("101", SharedPreferencesHelper.getInstance().getDocid());
        waitFor(() -> StandIn.server.linked(101));
    }

    @Test
    public void logoutDropsTheLinkAndReturnsToLogin() throws Exception {
        // MainActivity is built from the login intent, and the link for 102 is up before logout
        // starts.
        Robolectric.buildActivity(MainActivity.class, StandIn.login("lina", "654321")).setup();
        waitFor(() -> StandIn.server.linked(102));
        Activity account = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        StandIn.click(account, R.id.logout_account);
        // The logout click only shows a confirmation dialog; its bt_ok button is what logs out.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_ok).performClick();
        // The login screen starts after the click has returned, so the test waits until an
        // activity is queued before taking it.
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        assertStarted(LoginActivity.class, shadowOf(account).getNextStartedActivity());
        // Logout clears the stored doctor id, and the server then sees the link for 102 close.
        assertNull(SharedPreferencesHelper.getInstance().getDocid());
        waitFor(() -> !StandIn.server.linked(102));
    }

    @Test
    public void aMessageFromAnotherDoctorIsPushedToARegisteredListener() throws Exception {
        // Logging in alone, without building MainActivity, is enough for the link of 103 to come
        // up.
        StandIn.login("wangqiang", "111111");
        waitFor(() -> StandIn.server.linked(103));
        List<SosMsgList> pushed = new ArrayList<>();
        // Pushes arrive off the test thread and are collected in a list that waitFor polls.
        StandIn.app().registerPushListener(new TCPCommunicationService.PushDataListener() {
            @Override
            public void receiverPushData(SosMsgList list) {
                pushed.add(list);
            }
        });
        // The message comes from doctor 101 while 103 is the logged-in account, so it reaches 103
        // as a push.
        int sosid = StandIn.server.createCase(101, "赵六", 103);
        StandIn.server.sendMessage(101, sosid, 19, "请会诊");
        waitFor(() -> !pushed.isEmpty());
        assertEquals(sosid, pushed.get(0).getSosid());
    }
}
