/*
 * Robolectric scenarios for the record screens that the chat's "+" panel opens, mostly from its
 * first page. Most tests call openChat, which logs in, creates a case on StandIn.server, opens it
 * from MainActivity and sets the chat and sosid fields that every chat helper reads. panel clicks
 * a button and builds the screen from the intent the chat started. submit then commits the form
 * and waits for the chat to show the new message, and show reopens that message through SkipToView
 * as a read-only screen. The tests that start with StandIn.configure build a form directly from
 * StandIn.form and only check its input filters and refusal toasts.
 */
package com.galsadex.emergency;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.utils.MP3Recorder;
import com.galsadex.emergency.utils.SkipToView;
import com.galsadex.emergency.view.activity.AddExamineActivity;
import com.galsadex.emergency.view.activity.AddLifeActivity;
import com.galsadex.emergency.view.activity.AddMedicationActivity2;
import com.galsadex.emergency.view.activity.AddMedicationActivity;
import com.galsadex.emergency.view.activity.AddStateActivity;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.AlbumsActivity;
import com.galsadex.emergency.view.activity.ChatPersonInfoActivity;
import com.galsadex.emergency.view.activity.EcgDiagnoseActivity;
import com.galsadex.emergency.view.activity.EcgImageActivity;
import com.galsadex.emergency.view.activity.EndaidActivity;
import com.galsadex.emergency.view.activity.FirstMedicelActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.view.activity.OtherActivity;
import com.galsadex.emergency.view.activity.OverMedicationActivity;
import com.galsadex.emergency.view.activity.PhotoActivity;
import com.galsadex.emergency.view.activity.SubmitAidInfoActivity;
import com.galsadex.emergency.view.activity.setting.AidHistoryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.galsadex.emergency.StandIn.tap;
import static com.galsadex.emergency.StandIn.text;
import static com.galsadex.emergency.StandIn.type;
import static com.galsadex.emergency.StandIn.checked;
import static com.galsadex.emergency.StandIn.form;
import static com.galsadex.emergency.StandIn.assertStarted;
import static com.galsadex.emergency.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The record screens of the first page of the chat's "+" panel. */
public class RecordFirstPageTest extends AppTest {

    /** The title the chat gives each record type. */
    private static final java.util.Map<Integer, String> LABELS = java.util.Map.of(1, "病情描述", 2, "心电图片",
            3, "生命体征", 4, "辅助检查", 5, "用药指导", 6, "用药完成", 7, "心电图判读", 8, "其他", 11, "结束急救");

    /**
     * Assigned by openChat; last(), lastRow(), page() and submit() all dereference it, so openChat
     * must run before them.
     */
    private AidChatActivity chat;
    /**
     * The case id that StandIn.server.createCase returned; submit and several tests read this
     * case's stored messages by it.
     */
    private int sosid;

    /** Logs in as zhangwei (101), opens a new case with lina (102) from the main list. */
    private void openChat() throws Exception {
        // The intent that login returns is the one MainActivity is built with, so the home screen
        // starts with that session.
        Intent main = StandIn.login("zhangwei", "123456");
        // nanoTime % 1000 gives a suffix from 0 to 999, so repeated runs create differently named
        // patients.
        sosid = StandIn.server.createCase(101, "患者" + System.nanoTime() % 1000, 102);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, main).setup();
        ListView cases = home.get().findViewById(R.id.listview);
        // The list counts as loaded only once it has a row beyond its header and footer rows; with
        // one of each, the count must exceed 2.
        waitFor(() -> cases.getAdapter() != null && cases.getAdapter().getCount() > cases.getHeaderViewsCount() + cases.getFooterViewsCount());
        // Opens the list's first row; the next assertion checks that this row is the case just
        // created.
        home.get().toAidpage(0);
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(sosid, open.getIntExtra("sosId", 0));
        home.pause().stop();
        chat = Robolectric.buildActivity(AidChatActivity.class, open).setup().get();
        // The chat counts as ready when the newest SosMsg in its adapter has type 15; last() skips
        // the adapter's non-message rows.
        waitFor(() -> last() != null && last().getType() == 15);
    }

    private ListAdapter messages() {
        return chat.getListView().getAdapter();
    }

    /** The texts of the chat row that shows the last message. */
    private String lastRow() {
        ListAdapter a = messages();
        // Starts at the adapter's last position and steps back over non-SosMsg rows; if no message
        // exists, the index runs below zero.
        int position = a.getCount() - 1;
        while (!(a.getItem(position) instanceof SosMsg)) position--;
        StringBuilder texts = new StringBuilder();
        // Renders the row fresh (null convertView) and flattens every TextView's text with a '|'
        // after each, so callers can match a whole label as "label|".
        collect(a.getView(position, null, chat.getListView()), texts);
        return texts.toString();
    }

    /**
     * Depth-first, with a view's own text appended before its children's, so the texts keep the
     * on-screen tree order.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Returns null when the adapter holds no SosMsg, which is why the openChat wait checks for
     * null before reading the type.
     */
    private SosMsg last() {
        ListAdapter a = messages();
        for (int i = a.getCount() - 1; i >= 0; i--) {
            if (a.getItem(i) instanceof SosMsg) return (SosMsg) a.getItem(i);
        }
        return null;
    }

    /** A page of the "+" panel as the chat's pager shows it ("FirstPager" or "SecondPager"). */
    private ViewGroup page(String page) {
        ViewGroup pager = chat.findViewById(R.id.aid_pager);
        // A pager without children means the panel was never opened; idling the main looper runs
        // the work the click posts, which fills the pager.
        if (pager.getChildCount() == 0) { // the "+" opens the panel
            chat.findViewById(R.id.plus_iv).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // A page is recognised by a button it contains: first_touch for "FirstPager" and diagnose
        // otherwise, so any other name selects the second page.
        int marker = page.equals("FirstPager") ? R.id.first_touch : R.id.diagnose;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(marker) != null) return (ViewGroup) pager.getChildAt(i);
        }
        throw new AssertionError("no " + page);
    }

    private View button(String page, int id) {
        return page(page).findViewById(id);
    }

    /** Clicks a button of the panel's first page and builds the screen it starts. */
    private <T extends Activity> T panel(int id, Class<T> screen) {
        return panel("FirstPager", id, screen);
    }

    private <T extends Activity> T panel(String page, int id, Class<T> screen) {
        // The started intent is passed unchanged to buildActivity, so the form receives exactly
        // the extras the chat put on it.
        button(page, id).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertStarted(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Submits a form; waits until the stand-in's answer closed it and the chat shows the record;
     * checks the stand-in stored it. Returns the record as the chat holds it.
     */
    private SosMsg submit(Activity form, int type) {
        // The count is taken before the commit so that the wait needs a new row, not an older
        // message that has the same type.
        int before = messages().getCount();
        commit(form);
        // All three must hold together: the form has finished, the chat gained a row, and the
        // newest message has the expected type.
        waitFor(() -> form.isFinishing() && messages().getCount() > before && last().getType() == type);
        List<JsonObject> stored = StandIn.server.messages(sosid);
        // The server's newest stored message for this case must carry the same type as the one the
        // chat shows.
        assertEquals(type, stored.get(stored.size() - 1).get("type").getAsInt());
        // The rendered row must contain the LABELS title followed by '|'; a type with no LABELS
        // entry would look for "null|".
        assertTrue(lastRow(), lastRow().contains(LABELS.get(type) + "|"));
        return last();
    }

    /** Opens a chat message as the chat does (SkipToView) and builds the read-only screen. */
    private <T extends Activity> T show(SosMsg m, Class<T> screen) {
        // SkipToView chooses the screen from the message itself; the assertion below checks that
        // it chose the expected class.
        SkipToView.toSkipActvity(chat, m);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertStarted(screen, intent);
        // Read-only screens are opened with "from" set to true, and in that mode the commit button
        // is hidden.
        assertTrue(intent.getBooleanExtra("from", false));
        T form = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(View.GONE, form.findViewById(R.id.bt_commit).getVisibility());
        return form;
    }

    private static void commit(Activity form) {
        tap(form, R.id.bt_commit);
    }


    /** Submits a form that must refuse with the hint given. */
    private static void refused(Activity form, String hint) {
        // Clears earlier toasts so that showedToast can only match a toast raised by this commit.
        ShadowToast.reset();
        commit(form);
        assertTrue(hint, ShadowToast.showedToast(hint));
        // A refused record leaves the form open so the user can correct it.
        assertFalse(form.isFinishing());
    }

    /** The cases a list (main list, history) shows. */
    private static List<Integer> sosids(ListView list) {
        List<Integer> ids = new java.util.ArrayList<>();
        // The null check sits in the loop condition, so a list whose adapter is not set yet gives
        // an empty result; rows that are not CurrentSOSEntity are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CurrentSOSEntity) {
                ids.add(((CurrentSOSEntity) list.getAdapter().getItem(i)).getSosid());
            }
        }
        return ids;
    }




    /** Picks a time in the date-time popup the row opens (the popup's own "确定"). */
    private static void pickTime(Activity a, int row) {
        // The tap opens the popup; its content view's first child is then clicked to accept the
        // time it offers.
        tap(a, row);
        PopupWindow popup = shadowOf(StandIn.app()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
    }


    private static void grant() {
        // Registers MediaStoreStandIn under the MediaStore authority so that the camera's output
        // Uri maps to a real file (see takePhoto).
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks external storage as mounted, for the screens that work with files on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The camera's part: writes a photo where the app asked for it and returns RESULT_OK. */
    private static void takePhoto(Activity a) throws Exception {
        // The screen must have started ACTION_IMAGE_CAPTURE; its EXTRA_OUTPUT Uri is where the
        // photo has to be written.
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(MediaStoreStandIn.file(out));
        // The result carries null data, so the screen has to read the photo from the Uri it passed
        // rather than from the result.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** A short press and release of a view. */
    private static void press(View view) {
        // Both events share the same down and event time at (0,0), making a zero-length press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Parent folders are created first so FileOutputStream can open the path; the file holds a
     * single-colour 64×48 JPEG at quality 90.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFCC3333);
        try (FileOutputStream o = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return file;
    }

    /**
     * A condition record with one photo and one voice clip is submitted and then read back.
     */
    @Test
    public void conditionWithPictureAndVoiceIsSubmittedAndReadBack() throws Exception {
        openChat();
        grant();
        AddStateActivity form = panel(R.id.aid_desc, AddStateActivity.class);
        type(form, R.id.et_doctComment, "胸痛两小时");
        // The photo row asks for the camera; takePhoto plays the camera's part right after.
        tap(form, R.id.rl_grid_photo);
        takePhoto(form);
        View voice = form.findViewById(R.id.rl_grid_auide);
        // down uses the uptime clock for the MotionEvents, while start uses wall-clock time to
        // measure how long the press is held.
        long down = SystemClock.uptimeMillis();
        long start = System.currentTimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor(() -> System.currentTimeMillis() - start > 3100); // the form keeps recordings over 2 s
        // ACTION_UP keeps the original down time and uses the current uptime, so the event
        // describes one press held for over 3.1 s.
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        // totalList holds the picture and the recording once the recorder has finished.
        waitFor(() -> form.totalList.size() == 2);
        // one picture and one recording a record
        ShadowToast.reset();
        // A second picture is refused with a toast, and no activity is started.
        tap(form, R.id.rl_grid_pic);
        assertTrue(ShadowToast.showedToast("图片最多显示一张"));
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        // A press right after the previous release is rejected as too frequent.
        press(voice);
        assertTrue(ShadowToast.showedToast("点击太频繁，请稍后点击"));
        long released = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - released > 750); // a press 700 ms after the last release is taken
        press(voice);
        // After the wait, the press is accepted but refused because a record allows only one
        // recording.
        assertTrue(ShadowToast.showedToast("录音次数为一次"));
        SosMsg m = submit(form, 1);
        assertEquals("胸痛两小时", m.getText());
        assertEquals(1, m.getPiclist().size());
        assertEquals(1, m.getMp3list().size());
        // The hold lasted over 3100 ms, and the stored duration of the clip must be at least 3.
        assertTrue(m.getMp3list().get(0).getDuration() >= 3);
        AddStateActivity shown = show(m, AddStateActivity.class);
        assertEquals("病情描述详情", text(shown, R.id.tv_page_title));
        assertEquals("胸痛两小时", text(shown, R.id.et_doctComment));
        // In read-only mode the comment field cannot take focus.
        assertFalse(shown.findViewById(R.id.et_doctComment).isFocusable());
        assertEquals(2, shown.totalList.size());
    }

    /**
     * A denied camera permission and a cancelled voice hold must not leave the form's buttons
     * disabled.
     */
    @Test
    public void theFormsButtonsStayUsableAfterADeniedPermissionAndACancelledHold() throws Exception {
        openChat();
        AddStateActivity form = panel(R.id.aid_desc, AddStateActivity.class);
        // A rationale flag of true makes CAMERA count as denied once before, so the tap should
        // request the permission again.
        shadowOf(form.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true); // denied once
        tap(form, R.id.rl_grid_photo);
        assertEquals(2, shadowOf(form).getLastRequestedPermission().requestCode); // asked again
        grant();
        View voice = form.findViewById(R.id.rl_grid_auide);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // While the voice row is held, the commit button is not clickable.
        assertFalse(form.findViewById(R.id.bt_commit).isClickable());
        // ACTION_CANCEL ends the hold without a release and must re-enable both the commit button
        // and the photo row.
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertTrue(form.findViewById(R.id.bt_commit).isClickable());
        assertTrue(form.findViewById(R.id.rl_grid_photo).isClickable());
    }

    /**
     * Three free-text records are submitted one after another on the same chat and read back.
     */
    @Test
    public void ecgPictureEcgReadingAndOtherAreSubmittedAndReadBack() throws Exception {
        openChat();
        grant();
        Object[][] screens = {
                {"FirstPager", R.id.ecg_image, EcgImageActivity.class, 2, "心电图片详情"},
                {"FirstPager", R.id.ecg_judge, EcgDiagnoseActivity.class, 7, "心电图判读详情"},
                {"SecondPager", R.id.other, OtherActivity.class, 8, "其他详情"}};
        // Each row gives the pager page, the button id, the screen class, the message type and the
        // title of the detail screen.
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) s[2];
            Activity form = panel((String) s[0], (Integer) s[1], screen);
            type(form, R.id.et_doctComment, "记录" + s[3]);
            // Only the ECG-picture form gets a picture; the album's result returns a "Path" list
            // holding one file path.
            if (screen == EcgImageActivity.class) { // the ECG picture from the album
                tap(form, R.id.rl_grid_pic);
                Intent album = shadowOf(form).getNextStartedActivity();
                assertStarted(AlbumsActivity.class, album);
                File ecg = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/ecg.jpg"));
                shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Path",
                        new java.util.ArrayList<>(java.util.Collections.singletonList(ecg.getPath()))));
            }
            // Each loop pass waits for its own new row, because submit compares against the row
            // count taken just before its commit.
            SosMsg m = submit(form, (Integer) s[3]);
            Activity shown = show(m, screen);
            assertEquals(s[4], text(shown, R.id.tv_page_title));
            assertEquals("记录" + s[3], text(shown, R.id.et_doctComment));
            if (screen == EcgImageActivity.class) { // the received picture opens large
                GridView grid = shown.findViewById(R.id.add_details);
                grid.getAdapter().getView(0, null, grid).findViewById(R.id.grida_image).performClick();
                Intent large = shadowOf(shown).getNextStartedActivity();
                assertStarted(PhotoActivity.class, large);
                // The large-photo screen gets the server's base path followed by the picture url
                // that the message stores.
                assertEquals(HttpRequest.getBASEPATH() + m.getPiclist().get(0).getUrl(), large.getStringArrayListExtra("picPath").get(0));
            }
        }
    }

    @Test
    public void vitalSignsAreSubmittedAndReadBack() throws Exception {
        openChat();
        AddLifeActivity form = panel(R.id.life_desc, AddLifeActivity.class);
        // Typed as "018" but stored and shown as "18", so the leading zero is dropped.
        type(form, R.id.et_life_breathe, "018");
        type(form, R.id.et_life_pulse, "90");
        type(form, R.id.et_life_temperature, "36.5");
        type(form, R.id.et_life_blood_pressure, "140");
        type(form, R.id.et_life_blood_pressure2, "90");
        type(form, R.id.et_life_heart_rate, "88");
        // Tapping the pricking row sets the consciousness value that is asserted after the submit.
        tap(form, R.id.rl_life_pricking);
        SosMsg m = submit(form, 3);
        assertEquals("对刺痛有反应", m.getContent().getYishi());
        assertEquals("18", m.getContent().getHuxi());
        AddLifeActivity shown = show(m, AddLifeActivity.class);
        assertTrue(checked(shown, R.id.rb_life_pricking));
        assertEquals("18", text(shown, R.id.et_life_breathe));
        assertEquals("36.5", text(shown, R.id.et_life_temperature));
        assertEquals("140", text(shown, R.id.et_life_blood_pressure));
        assertEquals("90", text(shown, R.id.et_life_blood_pressure2));
        assertEquals("88", text(shown, R.id.et_life_heart_rate));
        // Fields of the read-only screen cannot take focus.
        assertFalse(shown.findViewById(R.id.et_life_pulse).isFocusable());
    }

    @Test
    public void examinationsWithTimesAreSubmittedAndReadBack() throws Exception {
        openChat();
        AddExamineActivity form = panel(R.id.check_desc, AddExamineActivity.class);
        // The picked time is formatted as four-digit year, month, day, hour and minute.
        pickTime(form, R.id.rl_examine_blood_time);
        String blood = text(form, R.id.examine_blood_time);
        assertTrue(blood, blood.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        ((Spinner) form.findViewById(R.id.sp_classification)).setSelection(2);
        type(form, R.id.et_ctnl, "0.5");
        ((Spinner) form.findViewById(R.id.unit_type_choice4)).setSelection(1);
        type(form, R.id.et_cr, "1.2");
        // Spinner position 2 is stored as Killip "20" and shown as "Ⅱ级"; Cr is stored as
        // value|unit, with position 1 of its unit spinner giving mg/dL.
        SosMsg m = submit(form, 4);
        assertEquals("20", m.getContent().getKillip());
        assertEquals("1.2|mg/dL", m.getContent().getCr());
        AddExamineActivity shown = show(m, AddExamineActivity.class);
        assertEquals(blood, text(shown, R.id.examine_blood_time));
        // The report time was never picked, so it reads back empty.
        assertEquals("", text(shown, R.id.examine_report_time));
        assertEquals("Ⅱ级", text(shown, R.id.examine_killip));
        assertEquals("0.5", text(shown, R.id.tv_ctnl));
        // The cTnI unit spinner was left alone, so its default unit ng/mL is the one shown.
        assertEquals("ng/mL", text(shown, R.id.tv_ctnl_unit));
        assertEquals("1.2", text(shown, R.id.tv_cr));
        assertEquals("mg/dL", text(shown, R.id.tv_cr_unit));
    }

    @Test
    public void medicationGuidanceIsSubmittedAndReadBack() throws Exception {
        openChat();
        // HttpRequest.isCommon() picks AddMedicationActivity2 for the panel and for the message.
        AddMedicationActivity2 form = panel(R.id.medicine_guidance, AddMedicationActivity2.class);
        // Clopidogrel is chosen; ticagrelor is the default (see the last test), and the read-back
        // checks that it is no longer checked.
        form.findViewById(R.id.rb_clopidogrel).performClick();
        type(form, R.id.et_dose, "300");
        type(form, R.id.et_aspirin_dose, "100");
        type(form, R.id.et_atorvastatin_dose, "40");
        SosMsg m = submit(form, 5);
        AddMedicationActivity2 shown = show(m, AddMedicationActivity2.class);
        assertTrue(checked(shown, R.id.rb_clopidogrel));
        assertFalse(checked(shown, R.id.rb_ticagrelor));
        assertEquals("300", text(shown, R.id.et_dose));
        assertEquals("100", text(shown, R.id.et_aspirin_dose));
        assertEquals("40", text(shown, R.id.et_atorvastatin_dose));

        // The other guidance form, with its statin choice, opened as the panel opens its screens.
        AddMedicationActivity other = Robolectric.buildActivity(AddMedicationActivity.class,
                new Intent(form.getIntent()).setClass(chat, AddMedicationActivity.class)).setup().get();
        other.findViewById(R.id.rb_ticagrelor).performClick();
        other.findViewById(R.id.rb_rosuvastatin).performClick();
        // With ticagrelor chosen, the dose is filled in as 180; choosing rosuvastatin stores rsh
        // "20".
        m = submit(other, 5);
        assertEquals("180", m.getContent().getJiliang());
        assertEquals("20", m.getContent().getRsh());
        // Built with the same "from" and "sosMsg" extras that show() expects a read-only screen to
        // receive.
        Activity again = Robolectric.buildActivity(AddMedicationActivity.class,
                new Intent(chat, AddMedicationActivity.class).putExtra("from", true).putExtra("sosMsg", m)).setup().get();
        assertTrue(checked(again, R.id.rb_ticagrelor));
        assertTrue(checked(again, R.id.rb_rosuvastatin));
        assertFalse(checked(again, R.id.rb_atorvastatin));
        assertEquals("20", text(again, R.id.et_dose_two));
    }

    @Test
    public void endOfMedicationWithItsTimeIsSubmittedAndReadBack() throws Exception {
        openChat();
        OverMedicationActivity form = panel(R.id.medicine_over, OverMedicationActivity.class);
        form.findViewById(R.id.rb_ticagrelor).performClick();
        // Choosing ticagrelor fills its dose field with 180 by itself.
        assertEquals("180", text(form, R.id.et_dose));
        form.findViewById(R.id.rb_atorvastatin).performClick();
        type(form, R.id.et_aspirin_dose, "300");
        pickTime(form, R.id.rl_first_pharmacy_time);
        String time = text(form, R.id.first_pharmacy_time);
        SosMsg m = submit(form, 6);
        // The picked first-medication time is stored as asptime and shown again in the read-only
        // screen.
        assertEquals(time, m.getContent().getAsptime());
        OverMedicationActivity shown = show(m, OverMedicationActivity.class);
        assertEquals("用药完成详情", text(shown, R.id.tv_page_title));
        assertTrue(checked(shown, R.id.rb_ticagrelor));
        assertTrue(checked(shown, R.id.rb_atorvastatin));
        assertEquals("180", text(shown, R.id.et_dose));
        // Choosing atorvastatin filled its dose of 40, which the read-only screen shows.
        assertEquals("40", text(shown, R.id.et_dose_two));
        assertEquals("300", text(shown, R.id.et_aspirin_dose));
        assertEquals(time, text(shown, R.id.first_pharmacy_time));
    }

    @Test
    public void endingTheCaseMovesItToTheHistoryAndLocksThePanel() throws Exception {
        openChat();
        // A second case, created through the overload without a third argument, stays open so the
        // main list has a row to wait for.
        int open = StandIn.server.createCase(101, "另一患者");
        EndaidActivity form = panel(R.id.aid_finish, EndaidActivity.class);
        tap(form, R.id.rl_endaid_hospitalization);
        type(form, R.id.et_doctComment, "收住院");
        SosMsg m = submit(form, 11);
        // The hospitalization choice is stored as result "4".
        assertEquals("4", m.getContent().getResult());
        EndaidActivity shown = show(m, EndaidActivity.class);
        assertTrue(checked(shown, R.id.rb_endaid_hospitalization));
        assertEquals("收住院", text(shown, R.id.et_doctComment));

        while (shadowOf(chat).getNextStartedActivity() != null) {
            // screens started before (the main list's alarm check) are not the panel's
        }
        // After a type 11 record, every button on both pages only toasts that the case has ended
        // and starts nothing.
        for (String page : new String[]{"FirstPager", "SecondPager"}) {
            ViewGroup buttons = page(page);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                ShadowToast.reset();
                buttons.getChildAt(i).performClick();
                // The toast is checked only after the looper has run the work the click posted.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertEquals("该急救已结束", ShadowToast.getTextOfLatestToast());
                assertEquals(null, shadowOf(chat).getNextStartedActivity());
            }
        }

        // the main list keeps only the open case; the ended one is in the history
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView cases = main.findViewById(R.id.listview);
        // The wait needs the open case to be present, and only then is the ended case checked to
        // be absent, so an empty list cannot pass.
        waitFor(() -> sosids(cases).contains(open));
        assertFalse(sosids(cases).contains(sosid));
        AidHistoryActivity history = Robolectric.buildActivity(AidHistoryActivity.class).setup().get();
        ListView old = history.findViewById(R.id.historylistview);
        waitFor(() -> sosids(old).contains(sosid));
    }

    /**
     * The first-medical-contact photo goes straight from the chat to the camera, with no form in
     * between.
     */
    @Test
    public void firstMedicalContactPictureIsSentAndShownAndPatientDetailsOpen() throws Exception {
        openChat();
        grant();
        button("FirstPager", R.id.first_touch).performClick();
        takePhoto(chat);
        // The message counts as sent once the newest one has type 30 and send status 0.
        waitFor(() -> last().getType() == 30 && last().getSend_stutus() == 0);
        SosMsg m = last();
        // The picture url must begin with "/Files/".
        assertTrue(m.getPiclist().get(0).getUrl().startsWith("/Files/"));
        JsonObject stored = StandIn.server.messages(sosid).get(StandIn.server.messages(sosid).size() - 1);
        assertEquals(30, stored.get("type").getAsInt());
        // The stored FMCTime must equal the message's submit time.
        assertEquals(m.getMsgsubmitTime(), stored.getAsJsonObject("content").get("FMCTime").getAsString());
        FirstMedicelActivity shown = show(m, FirstMedicelActivity.class);
        assertEquals("首次医疗接触详情", text(shown, R.id.tv_page_title));
        // The image in the read-only screen is loaded asynchronously, so the test waits until it
        // has a drawable.
        waitFor(() -> ((android.widget.ImageView) shown.findViewById(R.id.imageView_center)).getDrawable() != null);

        // The attch_info button opens the patient details with the person info and this case's id.
        button("FirstPager", R.id.attch_info).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertStarted(ChatPersonInfoActivity.class, details);
        assertNotNull(details.getSerializableExtra("personInfo"));
        assertEquals(sosid, details.getIntExtra("sosId", 0));
    }

    @Test
    public void jointConsultationStartAndEndAreSentAndShown() throws Exception {
        openChat();
        // Each step gives the button id, the message type it sends and the position of the dialog
        // item to pick.
        int[][] steps = {{R.id.start_international, 9, 0}, {R.id.start_inter_over, 10, 2}};
        // The texts that the chat row must show for each step, with '|' marking the end of each
        // TextView's text.
        String[][] shown = {{"申请启动导管室|", "急诊PCI|"}, {"导管室启动完成|", "紧急介入治疗|"}};
        for (int i = 0; i < steps.length; i++) {
            int before = messages().getCount();
            button("FirstPager", steps[i][0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView items = dialog.findViewById(R.id.mdialog_list);
            // Picking an item must close the dialog and send the message of that type.
            shadowOf(items).performItemClick(steps[i][2]);
            assertFalse(dialog.isShowing());
            int type = steps[i][1];
            waitFor(() -> messages().getCount() > before && last().getType() == type);
            for (String text : shown[i]) assertTrue(lastRow(), lastRow().contains(text));
        }
        // the fifth item cancels: nothing is sent
        int before = StandIn.server.messages(sosid).size();
        button("FirstPager", R.id.start_international).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.mdialog_list);
        shadowOf(items).performItemClick(4);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The case still has the same number of stored messages, so nothing was sent.
        assertEquals(before, StandIn.server.messages(sosid).size());
    }

    @Test
    public void formsRefuseEmptyRecordsShortRecordingsAndEmoji() throws Exception {
        // configure sets up the app without a chat; form(screen) supplies the intent each screen
        // is built with.
        StandIn.configure();
        grant();
        for (Class<? extends Activity> screen : new Class[]{AddStateActivity.class, EcgImageActivity.class,
                EcgDiagnoseActivity.class, OtherActivity.class}) {
            Activity form = Robolectric.buildActivity(screen, form(screen)).setup().get();
            // A comment made only of spaces counts as empty.
            type(form, R.id.et_doctComment, "   ");
            refused(form, "数据不能为空");
        }
        Activity form = Robolectric.buildActivity(EndaidActivity.class, form(EndaidActivity.class)).setup().get();
        EditText comment = form.findViewById(R.id.et_doctComment);
        comment.setText("病情平稳");
        // Appending an emoji leaves the text unchanged, so the input filter drops it.
        comment.getText().append("\uD83D\uDE00");
        assertEquals("病情平稳", comment.getText().toString());
        // A replacement text that contains U+2764 is rejected as a whole, leaving the field empty.
        comment.setText("好\u2764");
        assertEquals("", comment.getText().toString());
        // With no end reason chosen, the end-of-aid form refuses to submit.
        refused(form, "请选择结束急救原因");

        View voice = form.findViewById(R.id.rl_grid_auide);
        long now = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Reads the private mp3Recorder field by reflection and waits until it is actually
        // recording before releasing.
        waitFor(() -> ((MP3Recorder) ReflectionHelpers.getField(form, "mp3Recorder")).isRecording());
        voice.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        // Releasing straight after recording starts gives the too-short toast, and no clip is
        // added to totalList.
        waitFor(() -> ShadowToast.showedToast("录音时间太短"));
        assertTrue(((SubmitAidInfoActivity) form).totalList.isEmpty());
    }

    @Test
    public void vitalSignsCheckPressuresConsciousnessAndTemperature() throws Exception {
        StandIn.configure();
        AddLifeActivity form = Robolectric.buildActivity(AddLifeActivity.class, form(AddLifeActivity.class)).setup().get();
        // "3755" becomes "375" and "37.55" becomes "37.5": at most three digits before the point
        // and one after it; a leading point clears the field.
        type(form, R.id.et_life_temperature, "3755");
        assertEquals("375", text(form, R.id.et_life_temperature));
        type(form, R.id.et_life_temperature, "37.55");
        assertEquals("37.5", text(form, R.id.et_life_temperature));
        type(form, R.id.et_life_temperature, ".5");
        assertEquals("", text(form, R.id.et_life_temperature));

        // The refusals follow a fixed order: missing low pressure, missing high pressure, high
        // below low, and then missing consciousness.
        type(form, R.id.et_life_blood_pressure, "120");
        refused(form, "请输入低压");
        type(form, R.id.et_life_blood_pressure, "");
        type(form, R.id.et_life_blood_pressure2, "80");
        refused(form, "请输入高压");
        type(form, R.id.et_life_blood_pressure, "70");
        refused(form, "高压值不能小于低压值");
        type(form, R.id.et_life_blood_pressure, "120");
        refused(form, "请选择意识");
        // The consciousness rows act as a single choice: tapping the second row unchecks the
        // first.
        tap(form, R.id.rl_life_sober);
        tap(form, R.id.rl_life_over);
        assertFalse(checked(form, R.id.rb_life_sober));
        assertTrue(checked(form, R.id.rb_life_over));
        assertFalse(form.isFinishing());
    }

    @Test
    public void examinationValuesAreLimitedAndADecimalPointMayNotLead() throws Exception {
        StandIn.configure();
        AddExamineActivity form = Robolectric.buildActivity(AddExamineActivity.class, form(AddExamineActivity.class)).setup().get();
        // Every lab field holds at most three integer digits and two decimals; "05" keeps only
        // "0", and a lone point is removed.
        for (int id : new int[]{R.id.et_ctnl, R.id.et_myo, R.id.et_ckmb, R.id.et_cr}) {
            type(form, id, "1234");
            assertEquals("123", text(form, id));
            type(form, id, "12.345");
            assertEquals("12.34", text(form, id));
            type(form, id, "05");
            assertEquals("0", text(form, id));
            type(form, id, ".");
            assertEquals("", text(form, id));
        }
        // Each field ends the loop as "", so the form has nothing to submit.
        refused(form, "数据不能为空");
    }

    @Test
    public void medicationFormsRefuseDosesStartingWithZeroAndRecordsWithoutADose() throws Exception {
        StandIn.configure();
        for (Class<? extends Activity> screen : new Class[]{AddMedicationActivity2.class, AddMedicationActivity.class,
                OverMedicationActivity.class}) {
            Activity form = Robolectric.buildActivity(screen, form(screen)).setup().get();
            // Every medication screen starts with ticagrelor checked.
            assertTrue(checked(form, R.id.rb_ticagrelor));
            // "0300" and "05" clear the field completely, whereas the lab fields above keep a
            // single "0".
            type(form, R.id.et_aspirin_dose, "0300");
            assertEquals("", text(form, R.id.et_aspirin_dose));
            type(form, R.id.et_dose, "05");
            assertEquals("", text(form, R.id.et_dose));
            // The two screens with a statin choice fill 20 when rosuvastatin is chosen and uncheck
            // atorvastatin.
            if (screen != AddMedicationActivity2.class) {
                // a statin dose alone is no record
                form.findViewById(R.id.rb_rosuvastatin).performClick();
                assertEquals("20", text(form, R.id.et_dose_two));
                assertFalse(checked(form, R.id.rb_atorvastatin));
            }
            refused(form, "数据不能为空");
            // Clopidogrel replaces ticagrelor, yet with no dose the record is still empty.
            form.findViewById(R.id.rb_clopidogrel).performClick();
            assertFalse(checked(form, R.id.rb_ticagrelor));
            assertTrue(checked(form, R.id.rb_clopidogrel));
            refused(form, "数据不能为空");
        }
    }
}
