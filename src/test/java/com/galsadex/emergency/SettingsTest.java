/*
 * Robolectric tests for the settings area: the settings menu and guide, cache clearing, profile
 * and photo editing, password change and its validation, the aid history, the new-message
 * switches, text size, the protocol page and the version screen. Each test logs a doctor in
 * through StandIn.login, drives views with click, type or tap, and follows each started intent by
 * opening its target with that same intent. Server replies arrive asynchronously, so results are
 * polled with waitFor rather than asserted at once. Tests that change the account on the server
 * put it back in finally blocks through post, so later tests start from the same profile and
 * password.
 */
package com.galsadex.emergency;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.utils.MD5;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.GuideActivity;
import com.galsadex.emergency.view.activity.LoginActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.view.activity.setting.AccountManageActivity;
import com.galsadex.emergency.view.activity.setting.AidHistoryActivity;
import com.galsadex.emergency.view.activity.setting.AlbumSingleActivity;
import com.galsadex.emergency.view.activity.setting.CropImageActivity;
import com.galsadex.emergency.view.activity.setting.ImageGridSingleActivity;
import com.galsadex.emergency.view.activity.setting.ModifyActivity;
import com.galsadex.emergency.view.activity.setting.ModifyCodeActivity;
import com.galsadex.emergency.view.activity.setting.NewmessageActivity;
import com.galsadex.emergency.view.activity.setting.SettingsActivity;
import com.galsadex.emergency.view.activity.setting.TextSizeActivity;
import com.galsadex.emergency.view.activity.setting.UseProtocolActivity;
import com.galsadex.emergency.view.activity.setting.VersionActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.galsadex.emergency.StandIn.text;
import static com.galsadex.emergency.StandIn.type;
import static com.galsadex.emergency.StandIn.app;
import static com.galsadex.emergency.StandIn.assertStarted;
import static com.galsadex.emergency.StandIn.click;
import static com.galsadex.emergency.StandIn.server;
import static com.galsadex.emergency.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the doctor's account. */
public class SettingsTest extends AppTest {

    /**
     * Robolectric's setup() runs create, start and resume; only the activity is returned, so tests
     * that need later lifecycle steps keep the controller themselves.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * With no intent Robolectric builds a default launch intent for the activity.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }



    /** A finger's tap on a view (the switches act on touch). */
    private static void tap(View view) {
        // DOWN and UP share one time and the point (1,1), so the view sees one completed press;
        // sent straight to the view, the events reach its own touch handling without a click.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A form of the stand-in's HTTP API, as another client would post it (puts back what a test changed). */
    private static String post(String path, String... pairs) throws Exception {
        // Pairs alternate name and value, so an odd count throws at pairs[i + 1]; only values are
        // URL-encoded. For example ("docid", "201", "docname", "a b") gives
        // "docid=201&docname=a+b".
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        // setDoOutput(true) turns the connection into a POST carrying the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.httpPort + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the reply completes the request; on an error status getInputStream throws, so a
        // failed restore fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Puts doctor 201's name, sex, phone and empty picture back to the values the profile tests
     * assert at their start.
     */
    private static void restoreChenjing() throws Exception {
        post("/APPService/WebServiceForApp.asmx/UpdateDocInfo", "docid", "201", "docname", "陈静", "docsex", "2",
                "docmobilephone", "13800000201", "docpic", "");
    }

    /** The account screen once its details arrived, then the edit screen its button opens (name field focused, as tapped). */
    private static ModifyActivity editProfile(AccountManageActivity account) {
        // The name appears only after the account details load; waiting first lets the edit screen
        // open with the loaded details, which callers then check in its fields.
        waitFor(() -> !text(account, R.id.user_name).isEmpty());
        click(account, R.id.bt_change_data);
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertStarted(ModifyActivity.class, intent);
        ModifyActivity modify = open(ModifyActivity.class, intent);
        // Robolectric moves no focus by itself, so code that reads the current focus sees the name
        // field as a user's tap would leave it.
        shadowOf(modify).setCurrentFocus(modify.findViewById(R.id.user_modify_name));
        return modify;
    }

    @Test
    public void settingsOpenEachScreenAndTheGuideAgain() throws Exception {
        // StandIn.login returns the intent that starts MainActivity, or null when the login fails.
        MainActivity main = open(MainActivity.class, StandIn.login("zhangwei", "123456"));
        click(main, R.id.id_setting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertStarted(SettingsActivity.class, intent);
        SettingsActivity settings = open(SettingsActivity.class, intent);
        // rows and screens are parallel: row i must start screens[i], so both arrays change
        // together.
        int[] rows = {R.id.account_manage_rl, R.id.history_rl, R.id.news_rl, R.id.text_size, R.id.protocol_rl, R.id.version_rl};
        Class<?>[] screens = {AccountManageActivity.class, AidHistoryActivity.class, NewmessageActivity.class,
                TextSizeActivity.class, UseProtocolActivity.class, VersionActivity.class};
        // Each getNextStartedActivity takes the intent off the queue, so every pass checks only
        // what its own click started.
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertStarted(screens[i], shadowOf(settings).getNextStartedActivity());
        }
        click(settings, R.id.function_rl);
        Intent guideIntent = shadowOf(settings).getNextStartedActivity();
        assertStarted(GuideActivity.class, guideIntent);
        // The "from" extra set to true marks the guide as opened from settings.
        assertTrue(guideIntent.getBooleanExtra("from", false));
        GuideActivity guide = open(GuideActivity.class, guideIntent);
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
        // The pager is set to item 2 before the start button is pressed.
        click(guide, R.id.guide_start);
        assertTrue(guide.isFinishing());
        // Finishing without starting anything returns to the still-running settings screen.
        assertNull(shadowOf(guide).getNextStartedActivity()); // back to the settings, not to the login

        // Reopening with the same intent after clearLogin makes the settings screen start the
        // login; that start is read from the application's shadow.
        SharedPreferencesHelper.getInstance().clearLogin(); // the doctor was logged out meanwhile
        open(SettingsActivity.class, intent);
        assertStarted(LoginActivity.class, shadowOf(StandIn.app()).getNextStartedActivity());
    }

    @Test
    public void clearingTheCacheAsksFirstThenEmptiesTheFilesAndTheStoredData() throws Exception {
        // Mounted storage and both storage permissions let the cache code reach the card
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandIn.login("zhangwei", "123456");
        // One cached file and one row each of CurrentSOSEntity, SosMsg and DoctorInfo; the test
        // passes only when all four are gone. saveThrows makes a failed save fail here instead of
        // the test passing on empty tables.
        File cached = new File(Environment.getExternalStorageDirectory(), "mEmergency/mp3cache/1.mp3");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        CurrentSOSEntity sos = new CurrentSOSEntity();
        sos.setSosid(77);
        sos.saveThrows();
        SosMsg msg = new SosMsg();
        msg.setSosid(77);
        msg.setMsgid(1);
        msg.saveThrows();
        new DoctorInfo().saveThrows();

        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.cancel_rl);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("你确定清除缓存吗？", ((TextView) ask.findViewById(R.id.txt_content)).getText().toString());
        // The file still exists after the first click: nothing is removed until the dialog is
        // confirmed.
        assertTrue(cached.exists());
        ask.findViewById(R.id.bt_ok).performClick();
        // DataSupport.where() with no conditions finds every row, so each table must be entirely
        // empty.
        waitFor(() -> !cached.exists() && DataSupport.where().find(CurrentSOSEntity.class).isEmpty()
                && DataSupport.where().find(SosMsg.class).isEmpty() && DataSupport.where().find(DoctorInfo.class).isEmpty());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAccountShowsTheDoctorAndTheEditedProfileIsSavedAndReadBack() throws Exception {
        StandIn.login("chenjing", "123456");
        try {
            // The controller is kept so the account screen can later be paused and restarted.
            ActivityController<AccountManageActivity> controller = Robolectric.buildActivity(AccountManageActivity.class).setup();
            AccountManageActivity account = controller.get();
            ModifyActivity modify = editProfile(account);
            assertEquals("陈静", text(account, R.id.user_name));
            assertEquals("女", text(account, R.id.user_sex));
            assertEquals("陈静", text(modify, R.id.user_modify_name));
            assertTrue(((RadioButton) modify.findViewById(R.id.user_sex_woman)).isChecked());

            // Name, phone and sex are all changed, so each of the three saved fields is checked on
            // reading back.
            type(modify, R.id.user_modify_name, "陈晓静");
            type(modify, R.id.user_modify_phone, "13900000201");
            ((RadioButton) modify.findViewById(R.id.user_sex_man)).setChecked(true);
            click(modify, R.id.modify_save_bt);
            waitFor(modify::isFinishing);

            // Restarting and resuming makes the account screen load the doctor again, so the new
            // name proves the server stored it.
            controller.pause().stop().restart().resume(); // back on the account screen: read again from the server
            waitFor(() -> "陈晓静".equals(text(account, R.id.user_name)));
            assertEquals("男", text(account, R.id.user_sex));
            // The phone is asked of the server directly; the match expects the JSON written
            // without spaces.
            assertTrue(post("/APPService/WebServiceForApp.asmx/GetDocInfo", "docid", "201").contains("\"mobilephone\":\"13900000201\""));
        } finally {
            // The profile is restored even when an assertion fails, so later logins see the
            // original data.
            restoreChenjing();
        }
    }

    @Test
    public void aPhotoFromTheAlbumIsCroppedUploadedAndShownFromItsUrl() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p.jpg");
        photo.getParentFile().mkdirs();
        // A 300x200 JPEG of one colour: after the square crop the centre pixel must keep that
        // colour.
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFDD2222);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // pictures is static, so it is cleared first; the photo is then the only picture, which is
        // why exactly one album folder is expected below.
        MediaStoreStandIn.pictures.clear();
        MediaStoreStandIn.pictures.add(photo);
        // Registering MediaStoreStandIn under MediaStore.AUTHORITY makes the album screens read
        // the pictures list.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        StandIn.login("chenjing", "123456");
        // the app's folder on the card, which the crop saves into (mkdir of mEmergency/temp): on a device the app's
        // start makes it (log, update description), here those paths are fixed at class load by an earlier test
        new File(Environment.getExternalStorageDirectory(), "mEmergency").mkdirs();
        try {
            AccountManageActivity account = open(AccountManageActivity.class);
            ModifyActivity modify = editProfile(account);
            click(modify, R.id.user_modify_head);
            // The head button opens one popup whose change-head item opens another; each
            // getLatestPopupWindow returns the popup shown last.
            shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_changehead).performClick();
            PopupWindow pick = shadowOf(app()).getLatestPopupWindow();
            pick.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();

            Intent toAlbums = shadowOf(modify).getNextStartedActivity();
            AlbumSingleActivity albums = open(AlbumSingleActivity.class, toAlbums);
            ListView folders = (ListView) albums.findViewById(R.id.albums_list);
            assertEquals(1, folders.getCount());
            folders.performItemClick(folders.getChildAt(0), 0, 0);
            Intent toGrid = shadowOf(albums).getNextStartedActivity();
            ImageGridSingleActivity grid = open(ImageGridSingleActivity.class, toGrid);
            ((GridView) grid.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image).performClick();
            // The crop intent must carry the chosen photo's file path.
            click(grid, R.id.bt);
            Intent toCrop = shadowOf(grid).getNextStartedActivity();
            assertEquals(photo.getPath(), toCrop.getStringExtra("photoPath"));
            CropImageActivity crop = open(CropImageActivity.class, toCrop);
            // Confirming the crop finishes it with UPLOAD_USER_PIC_OK and an intent for the
            // result.
            click(crop, R.id.tool_positive);
            assertEquals(CropImageActivity.UPLOAD_USER_PIC_OK, shadowOf(crop).getResultCode());
            Intent cropped = shadowOf(crop).getResultIntent();
            // Robolectric delivers no results by itself, so each is handed back one hop at a time:
            // crop to grid, grid to albums, albums to the edit screen, each with the intent that
            // started the child and the child's own result.
            shadowOf(grid).receiveResult(toCrop, CropImageActivity.UPLOAD_USER_PIC_OK, cropped);
            shadowOf(albums).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
            shadowOf(modify).receiveResult(toAlbums, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());

            click(modify, R.id.modify_save_bt);
            waitFor(modify::isFinishing);
            AccountManageActivity reread = open(AccountManageActivity.class);
            // The picture URL lands in the preferences only once the reopened account screen has
            // loaded; it is a path on the same local port.
            waitFor(() -> !SharedPreferencesHelper.getInstance().getSelfPicUrl().isEmpty());
            URL url = new URL("http://127.0.0.1:" + StandIn.httpPort + SharedPreferencesHelper.getInstance().getSelfPicUrl());
            byte[] stored;
            try (InputStream in = url.openStream()) {
                stored = in.readAllBytes();
            }
            Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
            // The source is 300x200, so equal sides show the crop cut a square.
            assertEquals(uploaded.getWidth(), uploaded.getHeight()); // the square the crop frame cut
            int centre = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
            // Bits 16–23 are red and 8–15 green; the source had red 0xDD (221) and green 0x22
            // (34), and the margins allow for JPEG shifting them.
            assertTrue(((centre >> 16) & 0xFF) > 180 && ((centre >> 8) & 0xFF) < 80);
            // Saving only the photo leaves the name unchanged.
            assertEquals("陈静", text(reread, R.id.user_name));
        } finally {
            restoreChenjing();
        }
    }

    @Test
    public void thePasswordIsCheckedAndChangedOnTheServerAndOnlyTheNewOneLogsIn() throws Exception {
        StandIn.login("chenjing", "123456");
        try {
            ModifyCodeActivity form = open(ModifyCodeActivity.class);
            // A wrong old password is refused by the server: the form stays open with the error
            // toast.
            type(form, R.id.user_pwd, "000000");
            type(form, R.id.user_pwd_new, "abc12345");
            type(form, R.id.user_pwd_again, "abc12345");
            click(form, R.id.logout_modify);
            waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(form.isFinishing());

            // Only the old password is retyped; the new fields keep their earlier text.
            type(form, R.id.user_pwd, "123456");
            click(form, R.id.logout_modify);
            waitFor(form::isFinishing);
            assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
            assertStarted(LoginActivity.class, shadowOf(app()).getNextStartedActivity());
            // A successful change logs the doctor out: docid is cleared and the login screen is
            // started.
            assertNull(SharedPreferencesHelper.getInstance().getDocid());

            // Reset so the next toast read comes from this login, not from the change.
            ShadowToast.reset();
            assertNull(StandIn.login("chenjing", "123456"));
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
            assertStarted(MainActivity.class, StandIn.login("chenjing", "abc12345"));
        } finally {
            // The password is put back through the server with MD5 hashes of the old and new
            // passwords.
            post("/APPService/WebServiceForApp.asmx/UpdateDocPass", "docid", "201", "oldpw", MD5.getMD5("abc12345"),
                    "newpw", MD5.getMD5("123456"));
        }
    }

    @Test
    public void thePasswordFormRefusesEmptyUnmatchedTooShortOrLongAndBlankPasswords() throws Exception {
        ModifyCodeActivity form = open(ModifyCodeActivity.class);
        String[][] cases = {
                {"123456", "", "abcdef", "密码不能为空"},
                {"", "abcdef", "abcdef", "密码不能为空"},
                {"123456", "abcdef", "abcdeg", "两次输入不一致"},
                {"123456", "abcde", "abcde", "请输入6~16位任意字符"},
                {"123456", "abcdefghijklmnopq", "abcdefghijklmnopq", "请输入6~16位任意字符"},
                {"123456", "abc def", "abc def", "请输入6~16位任意字符"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(form, R.id.user_pwd, c[0]);
            type(form, R.id.user_pwd_new, c[1]);
            type(form, R.id.user_pwd_again, c[2]);
            click(form, R.id.logout_modify);
            // The message names the new/repeated pair, so a failing row can be told apart.
            assertEquals(c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(form.charMatches("abcdef") && form.charMatches("abcdefghijklmnop"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void theProfileFormRefusesAShortPhoneNumberAndAnEmptyName() throws Exception {
        // The short phone is refused first; with phone and name both emptied, the name message is
        // the one shown.
        StandIn.login("wangqiang", "111111");
        ModifyActivity modify = editProfile(open(AccountManageActivity.class));
        type(modify, R.id.user_modify_phone, "1234");
        click(modify, R.id.modify_save_bt);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.user_modify_phone, "");
        type(modify, R.id.user_modify_name, "");
        click(modify, R.id.modify_save_bt);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
    }

    /**
     * Reads the adapter, not the child views, so rows off screen count too; items that are not
     * CurrentSOSEntity are skipped and order is kept.
     */
    private static List<Integer> rows(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CurrentSOSEntity) {
                ids.add(((CurrentSOSEntity) item).getSosid());
            }
        }
        return ids;
    }

    @Test
    public void theHistoryListsEndedCasesAPageAtATimeAndOpensOneReadOnly() throws Exception {
        server();
        List<Integer> ended = new ArrayList<>();
        // Each of 25 cases gets message 11; add(0, ...) puts the newest first, the order the list
        // must show. One more case gets no such message and must never appear.
        for (int i = 0; i < 25; i++) {
            int sosid = StandIn.server.createCase(101, "历史" + i, 102);
            StandIn.server.sendMessage(101, sosid, 11, "");
            ended.add(0, sosid);
        }
        int open = StandIn.server.createCase(101, "未结束", 102);
        StandIn.login("lina", "654321");
        AidHistoryActivity history = open(AidHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.historylistview);
        waitFor(() -> !rows(list).isEmpty());
        // The first page holds the newest 20; the footer loads the rest, and the first 25 rows
        // must then be all cases in order.
        assertEquals(ended.subList(0, 20), rows(list));
        click(history, R.id.xlistview_footer_content);
        waitFor(() -> rows(list).size() > 20);
        assertEquals(ended, rows(list).subList(0, 25));
        assertFalse(rows(list).contains(open));

        // Child 1 holds the newest case, as the sosId check shows; position 0 is another view.
        list.getChildAt(1).findViewById(R.id.layout_item).performClick();
        Intent chat = shadowOf(history).getNextStartedActivity();
        assertStarted(AidChatActivity.class, chat);
        assertEquals(ended.get(0).intValue(), chat.getIntExtra("sosId", 0));
        // The "from" extra true opens the chat from the history.
        assertTrue(chat.getBooleanExtra("from", false));
    }

    @Test
    public void theNewMessageSwitchesDecideTheNotificationOfAPushedMessage() throws Exception {
        int sosid = server().createCase(101, "孔十四", 103);
        StandIn.login("wangqiang", "111111");
        // Waiting for the link makes sure pushed messages reach this client.
        waitFor(() -> StandIn.server.linked(103));
        NewmessageActivity switches = open(NewmessageActivity.class);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // The first tap turns new-message alerts off, so the next message must leave no
        // notification.
        tap(switches.findViewById(R.id.new_message_sounds));
        StandIn.server.sendMessage(101, sosid, 19, "血压85/50");
        waitFor(() -> !EmergencyDBManager.getInstance().getSosMsg(sosid, 10, 1).isEmpty()); // stored after the listeners ran
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // The second tap turns alerts on again and the sounds tap turns sound off, so the
        // notification carries only DEFAULT_VIBRATE in its defaults.
        tap(switches.findViewById(R.id.new_message_sounds));
        tap(switches.findViewById(R.id.sounds_call));
        assertEquals("已开启", text(switches, R.id.tv_select)); // vibration still on
        StandIn.server.sendMessage(101, sosid, 19, "心率120");
        waitFor(() -> shadowOf(manager).getNotification(R.drawable.desk_icon) != null);
        Notification notification = shadowOf(manager).getNotification(R.drawable.desk_icon);
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
    }

    @Test
    public void theChosenTextSizeIsStoredAndTheScreensUseIt() throws Exception {
        open(MainActivity.class, StandIn.login("zhangwei", "123456"));
        // base is the size before sliding; the right end stores base + 6 with type 3, and the
        // settings text then uses 2 sp more. With base 14 that is 20 stored and 22 sp shown.
        int base = SharedPreferencesHelper.getInstance().getTextSizes();
        ActivityController<TextSizeActivity> controller = Robolectric.buildActivity(TextSizeActivity.class).setup();
        View slider = controller.get().findViewById(R.id.point_view);
        // the screen's first drawing puts the knob at the saved size (Robolectric draws nothing by itself)
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        int x = slider.getWidth() - 1, y = slider.getHeight() - 10; // the right end: 特大
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The stored values are read only after pause.
        controller.pause();
        assertEquals(base + 6, SharedPreferencesHelper.getInstance().getTextSizes());
        assertEquals(3, SharedPreferencesHelper.getInstance().getTextSizeType());

        SettingsActivity settings = open(SettingsActivity.class);
        // applyDimension turns sp into pixels with the display metrics, as the TextView reports
        // its size in pixels.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, base + 6 + 2, settings.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) settings.findViewById(R.id.setting_account)).getTextSize(), 0.01);
    }

    @Test
    public void theUseProtocolPageIsShown() throws Exception {
        UseProtocolActivity page = open(UseProtocolActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview_useProtocol);
        // The page loads its HTML from the app's assets; the asset is then read to check it exists
        // with its title.
        assertEquals("file:///android_asset/use_protocol.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open("use_protocol.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>使用协议</title>"));
        }
    }

    @Test
    public void theVersionScreenShowsTheVersionAndFetchesTheUpdateDescription() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // offerVersion returns the version offered before, put back in finally so other tests see
        // it again.
        String offered = server().offerVersion("1.3");
        try {
            File description = new File(HttpRequestManager.DESTDIR, "updateinfo.xml");
            // Deleting the description first makes waitFor see a freshly fetched file.
            description.delete();
            VersionActivity version = open(VersionActivity.class);
            // The shown version must equal the package's versionName.
            assertEquals(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName, text(version, R.id.tv_version));
            waitFor(description::exists);
            assertTrue(new String(Files.readAllBytes(description.toPath()), StandardCharsets.UTF_8).contains("<version>1.3</version>"));
            // A dialog must be showing after the update description arrives.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StandIn.server.offerVersion(offered);
        }
    }
}
