/*
 * Robolectric scenarios for the second page of the chat's "+" panel: the GRACE and NIHSS scores,
 * diagnosis, complications, head CT, emergency CT and both thrombolysis forms, plus the
 * balloon-time dialog and the transfer flow. openChat builds AidChatActivity directly from the
 * case as StandIn.server stores it, then drains the activities already started so panel() only
 * sees what a button starts. submit waits for the form to close and for the chat to show a row of
 * the expected type, then compares that type with the server's newest stored message. show reopens
 * the message read-only, and the tests that start with StandIn.configure check each form's refusal
 * toasts on their own.
 */
package com.galsadex.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.pager.BaseNisPager;
import com.galsadex.emergency.utils.SkipToView;
import com.galsadex.emergency.utils.ToDBCutils;
import com.galsadex.emergency.view.activity.AddComplicationActivity;
import com.galsadex.emergency.view.activity.AddSosTypeActivity;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.ChestThrombolysis;
import com.galsadex.emergency.view.activity.EmergencyCTActivity;
import com.galsadex.emergency.view.activity.GraceGradeActivity;
import com.galsadex.emergency.view.activity.HeadCtActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.view.activity.NewEmerCyActivity;
import com.galsadex.emergency.view.activity.NewSelectDoctorActivity;
import com.galsadex.emergency.view.activity.NihissActivity;
import com.galsadex.emergency.view.activity.SelectHospitoalActivity;
import com.galsadex.emergency.view.activity.ThrombolysisActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The record screens of the second page of the chat's "+" panel, transfer and balloon time. */
public class RecordSecondPageTest extends AppTest {

    /**
     * Assigned by openChat(int); messages(), last(), secondPage() and submit() all read it.
     */
    private AidChatActivity chat;
    private int sosid;

    /** Logs in as zhangwei (101) and opens a new case with lina (102). */
    private void openChat() throws Exception {
        // This only checks that login leads to MainActivity; the main screen itself is never built
        // here.
        assertStarted(MainActivity.class, StandIn.login("zhangwei", "123456"));
        sosid = StandIn.server.createCase(101, "患者" + System.nanoTime() % 1000, 102);
        openChat(sosid);
    }

    /**
     * Opens a case's chat with the extras the main list puts (MainActivity.toAidpage), read from the
     * stand-in's case as the list has it (the main list itself is left to its own tests).
     */
    private void openChat(int sosid) {
        // The case is read as user 101 sees it, and its fields become the extras that the chat is
        // started with.
        JsonObject c = StandIn.server.storedCase(sosid, 101);
        // The extra "num" is taken from the case's totalmessagenum field.
        Intent open = new Intent(StandIn.app(), AidChatActivity.class).putExtra("sosId", sosid)
                .putExtra("remind", c.get("remind").getAsInt()).putExtra("sos_status", c.get("sos_status").getAsInt())
                .putExtra("patientname", c.get("patientname").getAsString()).putExtra("sostype", c.get("sostype").getAsInt())
                .putExtra("num", c.get("totalmessagenum").getAsInt());
        chat = Robolectric.buildActivity(AidChatActivity.class, open).setup().get();
        waitFor(() -> last() != null); // the list's header and footer count too
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // screens started before are not the panel's
        }
    }

    private ListAdapter messages() {
        // Before the list has an adapter this returns an empty adapter, so last() gives null
        // instead of throwing.
        return chat.getListView().getAdapter() == null ? new android.widget.ArrayAdapter<>(chat, 0) : chat.getListView().getAdapter();
    }

    private SosMsg last() {
        ListAdapter a = messages();
        for (int i = a.getCount() - 1; i >= 0; i--) {
            if (a.getItem(i) instanceof SosMsg) return (SosMsg) a.getItem(i);
        }
        return null;
    }

    /** The panel's second page as the chat's pager shows it. */
    private View secondPage() {
        ViewGroup pager = chat.findViewById(R.id.aid_pager);
        if (pager.getChildCount() == 0) {
            chat.findViewById(R.id.plus_iv).performClick();
            idle();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the second page is searched, and it is recognised by its diagnose button.
            if (pager.getChildAt(i).findViewById(R.id.diagnose) != null) return pager.getChildAt(i);
        }
        throw new AssertionError("no second page");
    }

    /** Clicks a button of the panel's second page. */
    private void press(int id) {
        secondPage().findViewById(id).performClick();
        // Idling after the click lets dialogs and posted work appear before the caller looks for
        // them.
        idle();
    }

    /** Clicks a button of the second page and builds the screen it starts. */
    private <T extends Activity> T panel(int id, Class<T> screen) {
        press(id);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertStarted(screen, intent);
        // Every screen the second page opens must receive this case's id.
        assertEquals(sosid, intent.getIntExtra("sosId", 0));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Submits a form; waits until it closed and the chat shows the record the stand-in stored. */
    private SosMsg submit(Activity form, int type) {
        int before = messages().getCount();
        tap(form, R.id.bt_commit);
        waitFor(() -> form.isFinishing() && messages().getCount() > before && last().getType() == type);
        // The server's newest stored message must carry the same type as the chat's newest one.
        assertEquals(type, stored().get("type").getAsInt());
        return last();
    }

    /** The detail line of the chat's last row (the score of a record). */
    private String rowDetail() {
        // Walks back from the last row over non-message rows, then renders that row fresh to read
        // its detail text.
        int i = messages().getCount() - 1;
        while (!(messages().getItem(i) instanceof SosMsg)) i--;
        View row = messages().getView(i, null, chat.getListView());
        return ((TextView) row.findViewById(R.id.aid_detial_right)).getText().toString();
    }

    private JsonObject stored() {
        List<JsonObject> all = StandIn.server.messages(sosid);
        // Throws if the case has no stored messages.
        return all.get(all.size() - 1);
    }

    /** Opens a chat message with the screen SkipToView opens it with, read-only. */
    private <T extends Activity> T show(SosMsg m, Class<T> screen) {
        if (screen == AddSosTypeActivity.class) {
            SkipToView.toSkip(screen, m, chat); // the chat shows a type 22 as a notice; its screen is opened as SkipToView opens the others
        } else {
            SkipToView.toSkipActvity(chat, m);
        }
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertStarted(screen, intent);
        assertTrue(intent.getBooleanExtra("from", false));
        T form = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(View.GONE, form.findViewById(R.id.bt_commit).getVisibility());
        return form;
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void refused(Activity form, String hint) {
        ShadowToast.reset();
        tap(form, R.id.bt_commit);
        // Compares the exact text of the latest toast, so a later toast would hide the expected
        // one.
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }




    /** Picks the offered time in the date-time popup opened last (its own "确定"). */
    private static void pickTime() {
        // Expects the popup to be open already; clicking its content's first child accepts the
        // offered time.
        PopupWindow popup = shadowOf(StandIn.app()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
    }

    /** A child row of an expandable list as its adapter builds it. */
    private static View child(ExpandableListView list, int group, int child) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // The child view is rendered fresh with no convertView and as a non-last child, so it is
        // not the row the list itself shows.
        return a.getChildView(group, child, false, null, list);
    }

    private static String groupName(ExpandableListView list, int group) {
        // The group row is rendered as if expanded, and only its name is read.
        View row = list.getExpandableListAdapter().getGroupView(group, true, null, list);
        return ((TextView) row.findViewById(R.id.tv_group_name)).getText().toString();
    }


    /** Fills the GRACE form: age 65, heart rate 95, systolic 130, Cr 1.5 mg/dL, Killip II, ST change and enzymes. */
    private static void fillGrace(Activity form) {
        // Spinner position 1 of spinner_cr gives mg/dL, and classification position 2 gives Killip
        // II (see the first test).
        type(form, R.id.et_age, "65");
        type(form, R.id.et_heart, "95");
        type(form, R.id.et_high, "130");
        type(form, R.id.et_grace_cr, "1.5");
        ((Spinner) form.findViewById(R.id.spinner_cr)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinner_classification)).setSelection(2);
        form.findViewById(R.id.cb_ecg).performClick();
        form.findViewById(R.id.cb_heart_increase).performClick();
    }

    /**
     * A GRACE record is scored, sent as type 20 and read back field by field.
     */
    @Test
    public void graceScoreIsSubmittedScoredAndReadBack() throws Exception {
        openChat();
        GraceGradeActivity form = panel(R.id.grace_mark, GraceGradeActivity.class);
        fillGrace(form);
        SosMsg m = submit(form, 20);
        // 58 (age) + 15 (rate) + 34 (pressure) + 10 (Cr) + 20 (Killip II) + 28 (ST) + 14 (enzymes)
        assertEquals(179, m.getContent().getGraceValue());
        assertEquals("1.5|mg/dL", m.getContent().getCr());
        // The chat row shows the score followed by 分, passed through ToDBCutils.toDBC, so the test
        // applies the same conversion.
        assertEquals(ToDBCutils.toDBC("179分"), rowDetail());
        GraceGradeActivity shown = show(m, GraceGradeActivity.class);
        assertEquals("GRACE评分详情", text(shown, R.id.tv_page_title));
        assertEquals("65", text(shown, R.id.et_age));
        assertEquals("95", text(shown, R.id.et_heart));
        assertEquals("130", text(shown, R.id.et_high));
        assertEquals("1.5", text(shown, R.id.tv_cr));
        assertEquals("mg/dL", text(shown, R.id.tv_cr_unit));
        assertEquals("Ⅱ级", text(shown, R.id.grace_killip));
        assertFalse(checked(shown, R.id.cb_heart_stop));
        assertTrue(checked(shown, R.id.cb_ecg) && checked(shown, R.id.cb_heart_increase));
        assertEquals("179", text(shown, R.id.et_grace));
        // A score of 179 falls into the high-risk layer.
        assertTrue(checked(shown, R.id.rb_high));
    }

    @Test
    public void graceKillipPointsRiskFactorsCrAndRiskLayerAreSentAndShown() throws Exception {
        openChat();
        // age, rate, systolic, Cr, Cr unit, Killip, cardiac arrest, ST change, enzymes -> Cr, Killip, factors, score, layer
        Object[][] cases = {
                {"35", "60", "125", "012", 0, 1, true, false, true, "12|μmol/L", "0", "1|3", 99, R.id.rb_low, "Ⅰ级"},
                {"55", "80", "110", "1.", 1, 3, false, false, false, "1|mg/dL", "39", "", 139, R.id.rb_centre, "Ⅲ级"},
                {"95", "45", "210", "89", 0, 4, true, true, true, "89|μmol/L", "59", "1|2|3", 247, R.id.rb_high, "Ⅳ级"}};
        for (Object[] c : cases) {
            GraceGradeActivity form = panel(R.id.grace_mark, GraceGradeActivity.class);
            type(form, R.id.et_age, (String) c[0]);
            type(form, R.id.et_heart, (String) c[1]);
            type(form, R.id.et_high, (String) c[2]);
            type(form, R.id.et_grace_cr, (String) c[3]);
            ((Spinner) form.findViewById(R.id.spinner_cr)).setSelection((Integer) c[4]);
            ((Spinner) form.findViewById(R.id.spinner_classification)).setSelection((Integer) c[5]);
            // The order of the boxes matches columns 6 to 8 of each row and the factor numbers 1,
            // 2 and 3.
            int[] boxes = {R.id.cb_heart_stop, R.id.cb_ecg, R.id.cb_heart_increase};
            for (int i = 0; i < 3; i++) {
                if ((Boolean) c[6 + i]) form.findViewById(boxes[i]).performClick();
            }
            SosMsg m = submit(form, 20);
            assertEquals(c[9], m.getContent().getCr());
            assertEquals(c[10], m.getContent().getKillip());
            assertEquals(c[11], m.getContent().getGraceAuxiliary());
            assertEquals(c[12], m.getContent().getGraceValue());
            GraceGradeActivity shown = show(m, GraceGradeActivity.class);
            assertTrue(checked(shown, (Integer) c[13]));
            assertEquals(c[14], text(shown, R.id.grace_killip));
            // The read-only screen shows the Cr value without its unit, that is, the part before
            // '|'.
            assertEquals(((String) c[9]).split("\\|")[0], text(shown, R.id.tv_cr));
        }
    }

    /** The NIHSS pages of a form, in the tab order. */
    private static List<BaseNisPager> pages(NihissActivity form) {
        // Reads the form's private pagerList by reflection; index i is the page of tab i.
        return ReflectionHelpers.getField(form, "pagerList");
    }

    private static void choose(NihissActivity form, int page, int... rows) {
        for (int row : rows) {
            // Each row id is looked up in that page's own view, because ids repeat across the
            // pages.
            pages(form).get(page).view.findViewById(row).performClick();
        }
    }

    /** Chooses every NIHSS item: 1A 1, 1B 2, 1C 0, 2 1, 3 0, 4 2, 5 1/0, 6 9/3, 7 9, 8 0, 9 1, 10 0, 11 0. */
    private static void fillNihss(NihissActivity form) {
        choose(form, 0, R.id.rl_sleep, R.id.question_not, R.id.instruct);
        choose(form, 1, R.id.rl_stare_part);
        choose(form, 2, R.id.rl_horizon_none);
        choose(form, 3, R.id.rl_face_force);
        choose(form, 4, R.id.rl_left_up_b, R.id.rl_right_up_a);
        choose(form, 5, R.id.rl_left_lower_f, R.id.rl_right_lower_d);
        choose(form, 6, R.id.rl_limbs_cut);
        choose(form, 7, R.id.rl_feel_ok);
        choose(form, 8, R.id.rl_lan_mind);
        choose(form, 9, R.id.rl_obstacle_ok);
        choose(form, 10, R.id.rl_ignore_ok);
    }

    @Test
    public void nihssIsSubmittedTotalledAndReadBack() throws Exception {
        openChat();
        NihissActivity form = panel(R.id.nihss_mark, NihissActivity.class);
        // The NIHSS form has 11 pages, one per tab.
        assertEquals(11, ((android.support.v4.view.ViewPager) form.findViewById(R.id.niss_pager)).getAdapter().getCount());
        fillNihss(form);
        SosMsg m = submit(form, 21);
        // 1+2+0+1+0+2+1+0+3+0+1 = 11; the untestable (9) items count nothing
        assertEquals(11, m.getContent().getNIHSS().getNIHSSScore());
        // Item 7 is stored as 9 even though it adds nothing to the total.
        assertEquals(9, m.getContent().getNIHSS().getNIHSS7());
        assertEquals(ToDBCutils.toDBC("11分"), rowDetail());
        assertEquals(-1, BaseNisPager.relazieValueA); // the closed form forgets its choices
        NihissActivity shown = show(m, NihissActivity.class);
        assertEquals("NIHSS评分详情", text(shown, R.id.tv_page_title));
        // The read-only screen restores the radio choices on pages 0 and 6 and leaves the unchosen
        // ones off.
        assertTrue(((RadioButton) pages(shown).get(0).view.findViewById(R.id.rb_sleep)).isChecked());
        assertFalse(((RadioButton) pages(shown).get(0).view.findViewById(R.id.rb_coma)).isChecked());
        assertTrue(((RadioButton) pages(shown).get(6).view.findViewById(R.id.rb_limbs_cut)).isChecked());
    }

    @Test
    public void diagnosisIsSubmittedRetypesTheCaseAndIsReadBack() throws Exception {
        openChat();
        AddSosTypeActivity form = panel(R.id.diagnose, AddSosTypeActivity.class);
        ExpandableListView list = form.findViewById(R.id.el_sos);
        // The list is expanded before the click so that the packed position of group 1, child 2
        // has a flat position.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount()); // an untyped case offers both groups
        list.expandGroup(1);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2)), 0);
        SosMsg m = submit(form, 22);
        // The diagnosis updates both the message and the case itself to sostype 22.
        assertEquals(22, m.getContent().getSostype());
        assertEquals(22, StandIn.server.storedCase(sosid, 101).get("sostype").getAsInt());
        // the chat takes the stroke type: the panel keeps the stroke buttons only
        assertEquals(2, chat.mDataModel.getSostype());
        // The button visibility changes asynchronously, so the test waits for GRACE to be hidden
        // before checking NIHSS.
        waitFor(() -> secondPage().findViewById(R.id.grace_mark).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, secondPage().findViewById(R.id.nihss_mark).getVisibility());
        AddSosTypeActivity shown = show(m, AddSosTypeActivity.class);
        assertEquals("诊断详情", text(shown, R.id.tv_page_title));
        ExpandableListView read = shown.findViewById(R.id.el_sos);
        // The read-only screen reopens group 1 and marks child 2 as selected in the adapter.
        assertTrue(read.isGroupExpanded(1));
        com.galsadex.emergency.view.adapter.SosTypeAdapter a = (com.galsadex.emergency.view.adapter.SosTypeAdapter) read.getExpandableListAdapter();
        assertEquals(1, a.getParentPosition());
        assertEquals(2, a.getSelected());
    }

    @Test
    public void complicationsAreSubmittedAndReadBack() throws Exception {
        openChat();
        AddComplicationActivity form = panel(R.id.syndrome, AddComplicationActivity.class);
        ExpandableListView list = form.findViewById(R.id.el_comlication);
        list.expandGroup(1);
        // The test ticks the second box of the first row in group 1 and picks a time for that row.
        View row = child(list, 1, 0);
        row.findViewById(R.id.rl_checked2).performClick();
        row.findViewById(R.id.rl_time).performClick();
        pickTime();
        ((EditText) list.findViewById(R.id.et_doctComment)).setText("血压下降");
        SosMsg m = submit(form, 23);
        assertEquals("血压下降", m.getText());
        assertEquals(1, m.getContent().getComplicationlist().size());
        // Only the ticked complication is stored, and its type is 2.
        assertEquals(2, m.getContent().getComplicationlist().get(0).getType());
        String time = m.getContent().getComplicationlist().get(0).getTime();
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        AddComplicationActivity shown = show(m, AddComplicationActivity.class);
        assertEquals("并发症详情", text(shown, R.id.tv_page_title));
        ExpandableListView read = shown.findViewById(R.id.el_comlication);
        // Read-only mode lists only the group that has a chosen complication.
        assertEquals(1, read.getExpandableListAdapter().getGroupCount());
        assertEquals("心源性休克", groupName(read, 0));
        View shownRow = child(read, 0, 0);
        assertEquals(time, ((TextView) shownRow.findViewById(R.id.tv_title)).getText().toString());
        // The comment field is found inside the list's own views, not in the screen's layout.
        assertEquals("血压下降", ((TextView) read.findViewById(R.id.et_doctComment)).getText().toString());
    }

    @Test
    public void headCtIsSubmittedAndReadBack() throws Exception {
        openChat();
        HeadCtActivity form = panel(R.id.head_ct, HeadCtActivity.class);
        ExpandableListView list = form.findViewById(R.id.el_headct);
        list.performItemClick(null, 0, 0); // 外院头颅CT opens
        ((EditText) child(list, 0, 2).findViewById(R.id.native_edit)).setText("未见出血");
        SosMsg m = submit(form, 25);
        // Only the outside-hospital head CT is marked present (1), the other CT is 0, and the
        // typed diagnosis is stored with it.
        assertEquals(1, m.getContent().getCT().getYQCTHave());
        assertEquals(0, m.getContent().getCT().getCTHave());
        assertEquals("未见出血", m.getContent().getCT().getYQCTDiagnosis());
        HeadCtActivity shown = show(m, HeadCtActivity.class);
        assertEquals("头颅CT详情", text(shown, R.id.tv_page_title));
        ExpandableListView read = shown.findViewById(R.id.el_headct);
        assertEquals(1, read.getExpandableListAdapter().getGroupCount());
        assertEquals("外院头颅CT", groupName(read, 0));
        assertEquals("未见出血", ((EditText) child(read, 0, 2).findViewById(R.id.native_edit)).getText().toString());
    }

    @Test
    public void emergencyCtTimesAreSubmittedAndReadBack() throws Exception {
        openChat();
        NewEmerCyActivity form = panel(R.id.emergency_CT, NewEmerCyActivity.class);
        ListView list = form.findViewById(R.id.ct_lsitview);
        // The row is rendered through the adapter and then clicked; the time is read back from
        // that same row view.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.emergency_rl).performClick();
        pickTime();
        String time = ((TextView) row.findViewById(R.id.emergency_choice_time)).getText().toString();
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        SosMsg m = submit(form, 26);
        // The raw stored JSON is checked: the notice time is set and the report time, which was
        // never picked, is an empty string.
        JsonObject ct = stored().getAsJsonObject("content").getAsJsonObject("JiZhenCT");
        assertEquals(time, ct.get("NoticeCTTime").getAsString());
        assertEquals("", ct.get("CTReportTime").getAsString());
        // The read-only screen is EmergencyCTActivity, a different class from the
        // NewEmerCyActivity form, and is built directly with the extras show() expects.
        EmergencyCTActivity shown = Robolectric.buildActivity(EmergencyCTActivity.class,
                new Intent(chat, EmergencyCTActivity.class).putExtra("from", true).putExtra("sosMsg", m)).setup().get();
        assertEquals(time, text(shown, R.id.emergency_notice_time));
        // An empty report time is shown as the "请选择时间" placeholder, and its row has no click
        // listener.
        assertEquals("请选择时间", text(shown, R.id.emergency_report_time));
        assertEquals(View.GONE, shown.findViewById(R.id.bt_commit).getVisibility());
        assertFalse(shown.findViewById(R.id.rl_emergency_report_time).hasOnClickListeners());
    }

    @Test
    public void chestPainThrombolysisIsSubmittedAndReadBack() throws Exception {
        openChat();
        // On the second page, aid_finish opens chest-pain thrombolysis, not the end-of-aid form.
        ChestThrombolysis form = panel(R.id.aid_finish, ChestThrombolysis.class);
        tap(form, R.id.rl_endaid_quit);
        tap(form, R.id.rl_start_time_thrombolysis);
        pickTime();
        String start = text(form, R.id.im_thrombolysis_time);
        tap(form, R.id.rl_ok);
        type(form, R.id.et_dose, "尿激酶150万单位");
        type(form, R.id.face_edit, "再通");
        SosMsg m = submit(form, 27);
        // The stored location id is 3.
        assertEquals(3, m.getContent().getXTRS().getLocationID());
        ChestThrombolysis shown = show(m, ChestThrombolysis.class);
        assertEquals("胸痛溶栓详情", text(shown, R.id.tv_page_title));
        assertTrue(checked(shown, R.id.rb_endaid_quit));
        assertTrue(checked(shown, R.id.rb_ok));
        assertEquals(start, text(shown, R.id.im_thrombolysis_time));
        assertEquals("尿激酶150万单位", text(shown, R.id.et_dose));
        assertEquals("再通", text(shown, R.id.face_edit));
    }

    @Test
    public void strokeThrombolysisIsSubmittedAndReadBack() throws Exception {
        openChat();
        ThrombolysisActivity form = panel(R.id.thrombolysis_btn, ThrombolysisActivity.class);
        ExpandableListView list = form.findViewById(R.id.el_thrombolysis);
        // Clicking group 0 chooses intravenous thrombolysis, which is stored as TBLAType 1.
        list.performItemClick(null, 0, 0); // 静脉溶栓
        SosMsg m = submit(form, 28);
        assertEquals(1, m.getContent().getCZRS().getTBLAType());
        ThrombolysisActivity shown = show(m, ThrombolysisActivity.class);
        assertEquals("卒中溶栓详情", text(shown, R.id.tv_page_title));
        ExpandableListView read = shown.findViewById(R.id.el_thrombolysis);
        assertEquals(1, read.getExpandableListAdapter().getGroupCount());
        assertEquals("静脉溶栓", groupName(read, 0));
        assertTrue(read.isGroupExpanded(0));
    }

    @Test
    public void balloonTimeIsSentAsType24() throws Exception {
        openChat();
        press(R.id.other_one);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The calendar is read before confirming, so the stored time is compared against the
        // current year and month.
        java.util.Calendar now = java.util.Calendar.getInstance();
        int before = StandIn.server.messages(sosid).size();
        dialog.findViewById(R.id.ball_ok).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> StandIn.server.messages(sosid).size() > before);
        JsonObject m = stored();
        assertEquals(24, m.get("type").getAsInt());
        String time = m.getAsJsonObject("content").get("QiuNangTime").getAsString();
        // MONTH is zero-based, hence the +1, and it is not zero-padded, so March must appear as
        // "-3-".
        assertTrue(time, time.startsWith(now.get(java.util.Calendar.YEAR) + "-" + (now.get(java.util.Calendar.MONTH) + 1) + "-"));
        waitFor(() -> last().getType() == 24);
        assertEquals(time, last().getContent().getQiuNangTime());
    }

    @Test
    public void anUntypedCaseIsTypedThenTransferredAndCannotBeTransferredAgain() throws Exception {
        openChat();
        // An untyped case first asks for its type in a dialog and starts no activity yet.
        press(R.id.transfer);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNull(shadowOf(chat).getNextStartedActivity());
        ((Button) ask.findViewById(R.id.btn_chest_pain)).performClick();
        assertFalse(ask.isShowing());
        // The chest-pain button stores transfer type 1 and opens hospital selection.
        assertEquals(1, SharedPreferencesHelper.getInstance().gettTransfer_type());
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertStarted(SelectHospitoalActivity.class, intent);
        SelectHospitoalActivity hospitals = Robolectric.buildActivity(SelectHospitoalActivity.class, intent).setup().get();
        ListView hospitalList = hospitals.findViewById(R.id.list_select);
        waitFor(() -> hospitalList.getAdapter() != null && hospitalList.getAdapter().getCount() > 0);
        // The first hospital is picked, then the department at position 1 is chosen, which must
        // list doctor 102 first.
        hospitalList.performItemClick(null, 0, 0);
        intent = shadowOf(hospitals).getNextStartedActivity();
        assertStarted(NewSelectDoctorActivity.class, intent);
        NewSelectDoctorActivity doctors = Robolectric.buildActivity(NewSelectDoctorActivity.class, intent).setup().get();
        ListView departments = doctors.findViewById(R.id.list_department);
        ListView doctorList = doctors.findViewById(R.id.list_doctor);
        waitFor(() -> departments.getAdapter() != null && departments.getAdapter().getCount() > 1);
        departments.performItemClick(null, 1, 1);
        waitFor(() -> doctorList.getAdapter().getCount() > 0
                && ((com.galsadex.emergency.bean.DoctorInfo) doctorList.getAdapter().getItem(0)).getDoctorid() == 102);
        // A rendered row view is passed with the click, so the item listener gets a real view.
        doctorList.performItemClick(doctorList.getAdapter().getView(0, null, doctorList), 0, 0);
        tap(doctors, R.id.bt_ok);
        // The transfer is complete once the server shows sos_status 2; it also records a type 17
        // message and sostype 1 from the chest-pain choice.
        waitFor(() -> StandIn.server.storedCase(sosid, 101).get("sos_status").getAsInt() == 2);
        JsonObject assigned = stored();
        assertEquals(17, assigned.get("type").getAsInt());
        assertEquals(1, StandIn.server.storedCase(sosid, 101).get("sostype").getAsInt());

        // the chat opened again for the transferred case refuses a second transfer
        openChat(sosid);
        ShadowToast.reset();
        press(R.id.transfer);
        // A chat reopened from the stored case, whose status is now 2, refuses a second transfer
        // and starts nothing.
        assertEquals("该患者已经转诊过，不能再转诊", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void graceFormChecksAgeCrAndKillipBeforeSending() throws Exception {
        StandIn.configure();
        GraceGradeActivity form = Robolectric.buildActivity(GraceGradeActivity.class, form(GraceGradeActivity.class)).setup().get();
        // A leading zero in the age clears the field.
        type(form, R.id.et_age, "065");
        assertEquals("", text(form, R.id.et_age));
        // Only the second string's result is checked: "1.567" keeps two decimals and becomes
        // "1.56".
        for (String typed : new String[]{"1234", "1.567"}) { // typed key by key
            type(form, R.id.et_grace_cr, "");
            for (char c : typed.toCharArray()) ((EditText) form.findViewById(R.id.et_grace_cr)).append(String.valueOf(c));
        }
        assertEquals("1.56", text(form, R.id.et_grace_cr));
        fillGrace(form);
        // Ages outside 1 to 120 are refused; the checks then run Cr not zero, a valid Killip
        // class, and only last whether every field is filled.
        type(form, R.id.et_age, "121");
        refused(form, "请输入年龄合法值 1~120");
        type(form, R.id.et_age, "65");
        // "0.00" passes the input filter but is refused at submit time as a zero Cr.
        type(form, R.id.et_grace_cr, "0.00");
        refused(form, "Cr数值不能为0");
        type(form, R.id.et_grace_cr, "1.5");
        ((Spinner) form.findViewById(R.id.spinner_classification)).setSelection(0);
        refused(form, "请选择有效的Killip分级");
        ((Spinner) form.findViewById(R.id.spinner_classification)).setSelection(1);
        // With Killip now valid, the blank heart rate is what makes the form incomplete.
        type(form, R.id.et_heart, "");
        refused(form, "请将数据填写完整");
    }

    @Test
    public void nihssRefusesTheFirstUnchosenItem() throws Exception {
        StandIn.configure();
        ActivityController<NihissActivity> screen = Robolectric.buildActivity(NihissActivity.class, form(NihissActivity.class)).setup();
        NihissActivity form = screen.get();
        // With nothing chosen, the refusal names the first item, consciousness 1A.
        refused(form, "意识水平A没选,请选择");
        fillNihss(form);
        // Resets the static choice for the right lower limb, so after the next click the right
        // lower limb is the one still unchosen.
        BaseNisPager.downRightValue = -1;
        choose(form, 5, R.id.rl_left_lower_a);
        refused(form, "右下肢没选择,请选择");
        tap(form, R.id.bt_cancel);
        assertTrue(form.isFinishing());
        // Destroying the screen resets the static choice relazieValueA to -1.
        screen.pause().stop().destroy();
        assertEquals(-1, BaseNisPager.relazieValueA); // a closed form forgets its choices
    }

    @Test
    public void recordFormsRefuseEmptyRecords() throws Exception {
        StandIn.configure();
        for (Class<? extends Activity> screen : new Class[]{AddComplicationActivity.class, HeadCtActivity.class,
                NewEmerCyActivity.class, ChestThrombolysis.class, ThrombolysisActivity.class}) {
            Activity form = Robolectric.buildActivity(screen, form(screen)).setup().get();
            refused(form, "数据不能为空");
        }
        // The diagnosis form has its own hint when nothing is chosen.
        refused(Robolectric.buildActivity(AddSosTypeActivity.class, form(AddSosTypeActivity.class)).setup().get(), "请选择诊断类型");
        ChestThrombolysis chest = Robolectric.buildActivity(ChestThrombolysis.class, form(ChestThrombolysis.class)).setup().get();
        EditText dose = chest.findViewById(R.id.et_dose);
        // Seventy three-byte characters make 210 bytes; 66 characters are 198 bytes, and a 67th
        // would reach 201.
        dose.setText("药".repeat(70));
        assertEquals(66, dose.getText().length()); // 200 bytes of UTF-8
    }
}
