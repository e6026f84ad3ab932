/*
 * Exercises MainActivity and the screens it leads to: the case list and its pull-to-refresh, the
 * fallback to the local database, pushed messages with their unread badge and notification, the
 * alarm screen and its sound, the real-time monitor page, and the update check. Helpers read the
 * list as it is shown, drain started intents until a wanted one appears, find dialogs by title,
 * and read private fields by reflection. Server-side events come from StandIn.server, and because
 * the app reacts to them later, most checks poll with waitFor.
 */
package com.galsadex.emergency;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.service.GuardService;
import com.galsadex.emergency.service.IVTAlarmService;
import com.galsadex.emergency.utils.CheckUpUtils;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.AlarmDialogActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.view.activity.RealTimeMonitor;
import com.galsadex.emergency.view.adapter.NewCaseAdapter;
import com.galsadex.emergency.widgets.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import static com.galsadex.emergency.StandIn.app;
import static com.galsadex.emergency.StandIn.assertStarted;
import static com.galsadex.emergency.StandIn.server;
import static com.galsadex.emergency.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's cases, pushed messages and their notification, alarms, the update check. */
public class MainScreenTest extends AppTest {

    /**
     * Logs in with the account and builds MainActivity from the resulting intent; setup takes it
     * through create, start and resume.
     */
    private static MainActivity mainScreen(String user, String password) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, StandIn.login(user, password)).setup().get();
    }

    /** The row of a case as the list shows it, or null. */
    private static View shown(MainActivity main, int sosid) {
        // Only child views are scanned, so a case scrolled off screen counts as not shown. Child i
        // sits at adapter position firstVisiblePosition + i, and header rows are skipped because
        // they are not CurrentSOSEntity.
        XListView list = (XListView) main.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof CurrentSOSEntity && ((CurrentSOSEntity) item).getSosid() == sosid) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden view reads as "", so a test can assert "" for a badge or link that is not
        // showing.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Waits for the next screen of that class the app opens, skipping others. */
    private static Intent started(Class<?> type) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    private static Intent started(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains the queue of started activities until a match turns up; intents
            // that don't match are consumed, so a later call will not see them. The one-element
            // array lets the lambda hand back its result.
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Dialog dialog(String title) {
        // Searches every dialog shown so far, not only the latest, and returns null when no title
        // matches, which tests use to assert that no dialog appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View t = d.findViewById(R.id.txt_title);
            if (t != null && title.equals(((TextView) t).getText().toString())) {
                return d;
            }
        }
        return null;
    }


    static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField finds private fields of exactly this class but not of its superclasses;
        // owner is null for a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @SuppressWarnings("unchecked")
    private static Service running(Class<? extends Service> type) throws Exception {
        // ProcessHost's static map "running" is keyed by service class name; a service that isn't
        // in it gives null.
        return ((Map<String, Service>) field(ProcessHost.class, null, "running")).get(type.getName());
    }

    @Test
    public void theMainScreenListsTheCasesRefreshesOnPullAndOpensACase() throws Exception {
        // The case exists before login, so the first load of the list already shows it.
        int first = server().createCase(101, "孙七");
        MainActivity main = mainScreen("zhangwei", "123456");
        waitFor(() -> shown(main, first) != null);
        View row = shown(main, first);
        assertEquals("孙七", text(row, R.id.case_name));
        assertEquals("待诊断", text(row, R.id.case_type));
        // The creation time is shown exactly as the server stored it under "creattime".
        assertEquals(StandIn.server.storedCase(first, 101).get("creattime").getAsString(), text(row, R.id.case_time));
        assertEquals("1", text(row, R.id.case_unread));

        // This case is created after the list has loaded, so it can only appear after a refresh.
        int second = StandIn.server.createCase(101, "周八");
        XListView list = (XListView) main.findViewById(R.id.listview);
        // A 390-pixel drag down, from y=10 to y=400, is fed straight to the list's onTouchEvent,
        // bypassing dispatch, to trigger pull-to-refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor(() -> shown(main, second) != null);

        // past the screen's double-tap guard (700 ms) since the refresh, on either clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Thread.sleep(800);
        shown(main, second).findViewById(R.id.case_item).performClick();
        // The click opens AidChatActivity with the case id under "sosId" and the patient name
        // under "patientname".
        Intent chat = started(AidChatActivity.class);
        assertEquals(second, chat.getIntExtra("sosId", 0));
        assertEquals("周八", chat.getStringExtra("patientname"));
    }

    @Test
    public void whenTheServerCannotBeReachedTheListComesFromTheLocalDatabase() throws Exception {
        // The case is first loaded online, so the local database holds it before the server is
        // made unreachable.
        int sosid = server().createCase(102, "吴九");
        MainActivity online = mainScreen("lina", "654321");
        waitFor(() -> shown(online, sosid) != null);
        int closed;
        // Binding port 0 takes a free port; closing the socket leaves it with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Only the HTTP port changes; upBASEPATH follows so HttpRequest's base path names the
        // closed port before the offline screen is built.
        SharedPreferencesHelper.getInstance().updateNetConfig(true, "127.0.0.1", String.valueOf(closed), String.valueOf(StandIn.tcpPort));
        HttpRequest.upBASEPATH();
        // Built without a login intent, this screen can only list the case from the local
        // database.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(offline, sosid) != null);
        assertEquals("吴九", text(shown(offline, sosid), R.id.case_name));
    }

    @Test
    public void aPushedMessageIsStoredCountedAndNotifiedAndTheNotificationOpensTheCase() throws Exception {
        int sosid = server().createCase(101, "郑十", 103);
        // A second case belonging to 103 is used later as the chat already open on another case.
        int other = StandIn.server.createCase(103, "郑十一");
        MainActivity main = mainScreen("wangqiang", "111111");
        waitFor(() -> StandIn.server.linked(103) && shown(main, sosid) != null);
        assertEquals("1", text(shown(main, sosid), R.id.case_unread));

        // One more message from 101 raises the badge from "1" to "2" and is stored locally with
        // msgid 2.
        StandIn.server.sendMessage(101, sosid, 19, "血压90/60");
        waitFor(() -> "2".equals(text(shown(main, sosid), R.id.case_unread)));
        assertEquals(2, EmergencyDBManager.getInstance().getSosMsg(sosid, 10, 1).get(0).getMsgid());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric looks the notification up by id, so the app posts it under the id
        // R.drawable.desk_icon.
        Notification notification = shadowOf(manager).getNotification(R.drawable.desk_icon);
        assertEquals("新的急救消息", shadowOf(notification).getContentTitle().toString());

        // Sending the content intent stands for tapping the notification, which must open the chat
        // for the notified case.
        notification.contentIntent.send();
        Intent chat = started(AidChatActivity.class);
        assertEquals(sosid, chat.getIntExtra("sosId", 0));
        assertEquals("郑十", chat.getStringExtra("patientname"));

        // one main screen and one chat: the chat open on another case is handed the notified one
        for (ComponentName screen : new ComponentName[]{chat.getComponent(), main.getComponentName()}) {
            // Both screens are singleTask in the manifest, so a running chat is handed the
            // notification's intent through onNewIntent instead of a second instance being
            // created.
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager().getActivityInfo(screen, 0).launchMode);
        }
        ActivityController<AidChatActivity> open = Robolectric.buildActivity(AidChatActivity.class,
                new Intent(app(), AidChatActivity.class).putExtra("sosId", other).putExtra("patientname", "郑十一")).setup();
        // The chat on the other case is paused, handed the notification's intent and resumed, as
        // singleTask reuse would do; it must then list the notified case's messages.
        open.pause().newIntent(chat).resume();
        ListAdapter messages = open.get().getListView().getAdapter();
        List<SosMsg> listed = new ArrayList<>();
        // The list is read again on each poll because the adapter fills later; rows that aren't
        // SosMsg are skipped.
        waitFor(() -> {
            listed.clear();
            for (int i = 0; i < messages.getCount(); i++) {
                if (messages.getItem(i) instanceof SosMsg) listed.add((SosMsg) messages.getItem(i));
            }
            return listed.size() == 2;
        });
        assertEquals(sosid, listed.get(0).getSosid());
        assertEquals("血压90/60", listed.get(1).getText());
    }

    @Test
    public void anAlarmRaisesTheDialogAndItsSoundAndItsEndClearsThem() throws Exception {
        // Every media source reports 1000 ms of duration and no preparation delay, so the alarm
        // sound can be prepared and started under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        int sosid = server().createCase(101, "钱十一", 201);
        MainActivity main = mainScreen("chenjing", "123456");
        waitFor(() -> StandIn.server.linked(201) && shown(main, sosid) != null);
        // Before any alarm the row shows no monitor link.
        assertEquals("", text(shown(main, sosid), R.id.case_monitor));

        // A type 31 message with empty text starts AlarmDialogActivity, which the test then builds
        // from that started intent.
        StandIn.server.sendMessage(101, sosid, 31, "");
        AlarmDialogActivity alarm = Robolectric.buildActivity(AlarmDialogActivity.class, started(AlarmDialogActivity.class)).setup().get();
        TypedArray theme = alarm.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(theme.getBoolean(0, false));
        assertTrue(dialog("实时数据提醒").isShowing());
        // The alarm history records the path "/APPService/SOSinfooverview.aspx?SOSID=" + sosid,
        // e.g. "...SOSID=5" for case 5.
        String monitor = "/APPService/SOSinfooverview.aspx?SOSID=" + sosid;
        assertTrue(EmergencyDBManager.getInstance().hasAlarmHistory(sosid, monitor));
        // The private mediaPlayer of the running IVTAlarmService must be started and set to loop.
        MediaPlayer player = (MediaPlayer) field(IVTAlarmService.class, running(IVTAlarmService.class), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());

        // the guard brings the alarm service back when the system trims memory
        shadowOf(app()).clearStartedServices();
        running(GuardService.class).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertStarted(IVTAlarmService.class, shadowOf(app()).getNextStartedService());

        // A type 32 message finishes the alarm screen and moves the badge to "3" (the first
        // message, then types 31 and 32), takes the player to END and sets the field to null.
        StandIn.server.sendMessage(101, sosid, 32, "");
        waitFor(() -> alarm.isFinishing() && "3".equals(text(shown(main, sosid), R.id.case_unread)));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(field(IVTAlarmService.class, running(IVTAlarmService.class), "mediaPlayer"));
    }

    @Test
    public void aCaseWithAMonitorPageOpensTheRealTimeMonitor() throws Exception {
        int sosid = server().createCase(101, "冯十二", 102);
        // The alarm message is sent before login, so the row's monitor link is there on the first
        // load.
        StandIn.server.sendMessage(101, sosid, 31, "");
        MainActivity main = mainScreen("lina", "654321");
        waitFor(() -> StandIn.server.linked(102) && shown(main, sosid) != null);
        shown(main, sosid).findViewById(R.id.case_monitor).performClick();
        Intent monitor = started(RealTimeMonitor.class);
        // The intent carries the relative path, and the WebView loads it prefixed with the base
        // path.
        assertEquals("/APPService/SOSinfooverview.aspx?SOSID=" + sosid, monitor.getStringExtra("url"));
        WebView page = Robolectric.buildActivity(RealTimeMonitor.class, monitor).setup().get().findViewById(R.id.monitor_webview);
        assertEquals(HttpRequest.getBASEPATH() + monitor.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());

        StandIn.server.sendMessage(101, sosid, 32, ""); // ends the alarm (and the page) for the tests after this one
        waitFor(() -> "3".equals(text(shown(main, sosid), R.id.case_unread)));
        AidChatActivity chat = CaseTest.openChat(sosid, "冯十二"); // the chat's "实时监测数据 点击查看" opens the same page
        ListAdapter messages = chat.getListView().getAdapter();
        // The alarm is the third row, so the test waits for more than two items before reading
        // position 2.
        waitFor(() -> messages.getCount() > 2);
        View alarm = messages.getView(2, null, chat.getListView());
        assertEquals(31, ((SosMsg) messages.getItem(2)).getType());
        // Tapping the span in that row opens RealTimeMonitor with the same relative path.
        alarm.findViewById(R.id.aid_invite_txt_style_span).performClick();
        assertEquals(monitor.getStringExtra("url"), started(RealTimeMonitor.class).getStringExtra("url"));
    }

    @Test
    public void theMainScreenOffersANewerVersionAndDownloadsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent login = StandIn.login("zhangwei", "123456");
        Robolectric.buildActivity(MainActivity.class, login).setup();
        // No version is set in this test, and the dialog appears on its own after login, so the
        // server's default offer is newer than the app.
        waitFor(() -> dialog("版本更新") != null);
        dialog("版本更新").findViewById(R.id.bt_ok).performClick();
        // Confirming starts an ACTION_VIEW intent whose data is the downloaded file; it counts as
        // complete once its length matches target/resources.ap_.
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        File apk = new File(install.getData().getPath());
        waitFor(() -> apk.length() == new File("target/resources.ap_").length());
    }

    @Test
    public void noUpdateIsOfferedWhenTheServerHasTheSameVersion() throws Exception {
        // offerVersion returns the version offered before, which the finally block puts back for
        // later tests.
        String offered = server().offerVersion("1.0");
        try {
            Intent login = StandIn.login("zhangwei", "123456");
            int sosid = StandIn.server.createCase(101, "陈十三");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
            waitFor(() -> shown(main, sosid) != null);
            AtomicBoolean checked = new AtomicBoolean();
            ((Handler) field(MainActivity.class, main, "sendHandler")).post(() -> checked.set(true)); // after the update check, on its thread
            // The posted task runs only after the update check on the handler's thread; idling the
            // main looper then delivers any dialog the check posted, so a null result is
            // meaningful.
            waitFor(checked::get);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(dialog("版本更新"));
        } finally {
            StandIn.server.offerVersion(offered);
        }
    }

    @Test
    public void versionsAreComparedNumberByNumber() throws Exception {
        String offered = server().offerVersion("1.0");
        try {
            // Offering "1.0" gives no update, so the app counts as 1.0. Parts are compared as
            // numbers: "1.10" is newer since 10 > 0, "1.0.0" equals 1.0 as missing parts count as
            // zero, and "0.9.12" is older since 0 < 1.
            for (String version : new String[]{"1.0.1", "1.10", "2"}) {
                StandIn.server.offerVersion(version);
                // chekupVersion runs without any screen; a newer version yields the apk path, an
                // older or equal one an empty url.
                assertEquals(version, "/JiJiuAPP/emergency.apk", new CheckUpUtils().chekupVersion().getUrl());
            }
            for (String version : new String[]{"1.0", "1.0.0", "0.9.12"}) {
                StandIn.server.offerVersion(version);
                assertEquals(version, "", new CheckUpUtils().chekupVersion().getUrl());
            }
        } finally {
            StandIn.server.offerVersion(offered);
        }
    }

    /**
     * A case with only its id and total message count set.
     */
    private static CurrentSOSEntity sos(int sosid, int total) {
        CurrentSOSEntity c = new CurrentSOSEntity();
        c.setSosid(sosid);
        c.setTotalmessagenum(total);
        return c;
    }

    /**
     * A push holding a single message with the given case id and msgid.
     */
    private static SosMsgList pushed(int sosid, int msgid) {
        SosMsg m = new SosMsg();
        m.setSosid(sosid);
        m.setMsgid(msgid);
        SosMsgList l = new SosMsgList();
        l.getMsglst().add(m);
        return l;
    }

    private static List<String> badges(MainActivity main, NewCaseAdapter adapter) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is rendered afresh with a throwaway parent, so the badges come from the
            // adapter, not from views on screen.
            shown.add(text(adapter.getView(i, null, new FrameLayout(main)), R.id.case_unread));
        }
        return shown;
    }

    @Test
    public void theUnreadCountIsTheNewestMessageLessTheLastReadAndOnlyRises() throws Exception {
        MainActivity main = mainScreen("chenjing", "123456");
        // Last read msgids: 9001 up to 5, 9003 up to 1; 9002 has none.
        app().setSosidMaxMsgId(9001, 5);
        app().setSosidMaxMsgId(9003, 1);
        NewCaseAdapter adapter = new NewCaseAdapter(main, new ArrayList<>(List.of(sos(9001, 5), sos(9002, 120), sos(9003, 3))), R.layout.new_mian_item);
        // Badge = total less last read: 9001 gives 5 − 5 = 0 and shows nothing, 9002 gives 120 and
        // is capped at "99+", 9003 gives 3 − 1 = 2.
        assertEquals(List.of("", "99+", "2"), badges(main, adapter));
        // A push with msgid 2 is below the total of 3, so the count does not drop and stays "2".
        adapter.updateSingleRow(9003, pushed(9003, 2));
        assertEquals(List.of("", "99+", "2"), badges(main, adapter));
        // A push with msgid 7 raises the newest to 7, so the badge becomes 7 − 1 = 6.
        adapter.updateSingleRow(9003, pushed(9003, 7));
        assertEquals(List.of("", "99+", "6"), badges(main, adapter));
    }
}
