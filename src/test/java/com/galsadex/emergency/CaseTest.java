/*
 * Drives the case screens with Robolectric against StandIn.server and checks both what the screens
 * show (toasts, list rows, dialled intents) and what the server stored. openChat builds the chat
 * with the extras the main screen passes. next asserts the class of the last started activity and
 * builds it from that intent, so tests walk from screen to screen the way a user would. choose
 * taps an item in the most recent popup window. The last test also checks the pinyin sorting and
 * first-letter helpers directly before running the hospital screen's index and search.
 */
package com.galsadex.emergency;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.utils.EditUtils;
import com.galsadex.emergency.utils.ListSortUtils;
import com.galsadex.emergency.view.activity.AddEmergencyActivity;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.AssistPersonActivity;
import com.galsadex.emergency.view.activity.DoctorParticularActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.view.activity.NewSelectDoctorActivity;
import com.galsadex.emergency.view.activity.SelectHospitoalActivity;
import com.galsadex.emergency.view.adapter.SelectDoctAllAdapter;
import com.galsadex.emergency.widgets.SideBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.galsadex.emergency.StandIn.assertStarted;
import static com.galsadex.emergency.StandIn.click;
import static com.galsadex.emergency.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new case, adding doctors to a case, a doctor's details, the pinyin order and search. */
public class CaseTest extends AppTest {

    /** Opens a case's chat as the main screen does. */
    static AidChatActivity openChat(int sosid, String patientname) {
        Intent intent = new Intent(StandIn.app(), AidChatActivity.class);
        intent.putExtra("sosId", sosid);
        intent.putExtra("patientname", patientname);
        // A message count of 1 is passed as the "num" extra.
        intent.putExtra("num", 1);
        AidChatActivity chat = Robolectric.buildActivity(AidChatActivity.class, intent).setup().get();
        ListView list = chat.getListView(); // its header and footer count too
        // The adapter also counts header and footer rows, so with one of each the count must
        // exceed 2 before a real message is loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return chat;
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each call walks one step
        // further along the started screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertStarted(expected, intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void choose(int item) {
        // Takes whichever popup opened last, so it must be called right after the click that opens
        // the wanted one.
        PopupWindow popup = shadowOf(StandIn.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    @Test
    public void aNewCaseRefusesAnEmptyNameAndABadAgeThenIsCreatedAndItsChatOpens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.login("zhangwei", "123456")).setup().get();
        click(main, R.id.id_adding);
        AddEmergencyActivity add = next(main, AddEmergencyActivity.class);
        // The form is submitted empty first, and the name check is the message that is shown.
        click(add, R.id.id_creat);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.creat_name)).setText("王五");
        ((EditText) add.findViewById(R.id.creat_age)).setText("121");
        click(add, R.id.id_creat);
        assertEquals("请输入年龄合法值 1~120", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.creat_age)).setText("45");
        ((RadioButton) add.findViewById(R.id.check_male)).setChecked(true);
        // Popup item 2 and the transport item are the choices that the stored sostype 1 and sosway
        // "2" are later checked against.
        click(add, R.id.sos_type_lay);
        choose(R.id.item_popupwindows_2);
        click(add, R.id.from_type);
        choose(R.id.item_transtor);
        click(add, R.id.id_creat);
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent chat = shadowOf(add).getNextStartedActivity();
        assertStarted(AidChatActivity.class, chat);
        // Reads the new case back as doctor 101 sees it, using the id the screen passed on in the
        // chat intent.
        JsonObject stored = StandIn.server.storedCase(chat.getIntExtra("sosId", 0), 101);
        assertEquals("王五", stored.get("patientname").getAsString());
        assertEquals(45, stored.get("age").getAsInt());
        // sex 1 follows from the male radio button checked above.
        assertEquals(1, stored.get("sex").getAsInt());
        assertEquals(1, stored.get("sostype").getAsInt());
        assertEquals("2", stored.get("sosway").getAsString());
        assertEquals(1, chat.getIntExtra("sostype", -1));
        assertTrue(add.isFinishing());
    }

    @Test
    public void doctorsChosenForACaseJoinItOnTheServerAndAnEmptyChoiceIsRefused() throws Exception {
        StandIn.login("zhangwei", "123456");
        int sosid = StandIn.server.createCase(101, "赵六");
        AidChatActivity chat = openChat(sosid, "赵六");
        click(chat, R.id.id_adding);
        AssistPersonActivity members = next(chat, AssistPersonActivity.class);
        GridView grid = (GridView) members.findViewById(R.id.grid_list);
        // The members grid is expected to hold 3 items; tapping the image of item 1 opens the
        // hospital picker.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_image_1).performClick();
        SelectHospitoalActivity hospitals = next(members, SelectHospitoalActivity.class);
        ListView hospitalList = (ListView) hospitals.findViewById(R.id.list_select);
        waitFor(() -> hospitalList.getAdapter().getCount() == 2);
        click(hospitals, R.id.bt_ok);
        // Confirming before any doctor is chosen is refused with the same toast that the doctor
        // picker shows below.
        assertEquals("请选择医生", ShadowToast.getTextOfLatestToast());
        // Clicking row 0 of the hospital list, with no view passed, opens the doctor picker.
        hospitalList.performItemClick(null, 0, 0);
        NewSelectDoctorActivity doctors = next(hospitals, NewSelectDoctorActivity.class);
        ListView departments = (ListView) doctors.findViewById(R.id.list_department);
        ListView doctorList = (ListView) doctors.findViewById(R.id.list_doctor);
        // The picker loads 3 departments and the single doctor of the first one.
        waitFor(() -> departments.getAdapter().getCount() == 3 && doctorList.getAdapter().getCount() == 1);
        click(doctors, R.id.bt_ok);
        assertEquals("请选择医生", ShadowToast.getTextOfLatestToast());
        // Choosing department 1 reloads the doctor list; the wait ends when its first doctor is
        // 102.
        departments.performItemClick(null, 1, 1);
        waitFor(() -> ((DoctorInfo) doctorList.getAdapter().getItem(0)).getDoctorid() == 102);
        // A freshly built row is passed as the clicked view, and the click marks doctor 102 as
        // chosen.
        doctorList.performItemClick(doctorList.getAdapter().getView(0, null, doctorList), 0, 0);
        click(doctors, R.id.bt_ok);
        waitFor(doctors::isFinishing);
        // The finished picker hands result code 3 back, and the server lists 102 among the case's
        // members.
        assertEquals(3, shadowOf(doctors).getResultCode());
        assertTrue(StandIn.server.storedCase(sosid, 101).getAsJsonArray("members").contains(new JsonPrimitive(102)));
    }

    @Test
    public void aHospitalWithoutDepartmentsOpensAnEmptyPickerThatKeepsWorking() throws Exception {
        StandIn.login("zhangwei", "123456");
        SharedPreferencesHelper.getInstance().setTransfer_type(-1); // adding doctors, as the chat's members button does
        Intent intent = new Intent(StandIn.app(), NewSelectDoctorActivity.class).putExtra("hosiptal", "乡卫生院");
        // Only create runs here, so the observer below is registered before start and resume
        // trigger the department read.
        ActivityController<NewSelectDoctorActivity> screen = Robolectric.buildActivity(NewSelectDoctorActivity.class, intent).create();
        NewSelectDoctorActivity doctors = screen.get();
        AtomicBoolean read = new AtomicBoolean(), working = new AtomicBoolean();
        ((ListView) doctors.findViewById(R.id.list_department)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The first data-set change marks that the department list has been read, even
                // though it stays empty.
                read.set(true);
            }
        });
        screen.start().resume().visible();
        waitFor(read::get); // the stored departments (none) have been read
        ((Handler) MainScreenTest.field(NewSelectDoctorActivity.class, doctors, "sendHandler")).post(() -> working.set(true));
        waitFor(working::get);
        // A bare ACTION_UP on the select-all control with no departments must leave its label
        // unchanged.
        doctors.findViewById(R.id.all_checked).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("全部选择", ((TextView) doctors.findViewById(R.id.all_checked)).getText().toString());
    }

    @Test
    public void aCaseHandedToAHospitalGoesToTheLastDoctorChosenAsItsNewOwner() throws Exception {
        StandIn.login("zhangwei", "123456");
        int sosid = StandIn.server.createCase(101, "赵六");
        SharedPreferencesHelper.getInstance().setSosid(sosid);
        SharedPreferencesHelper.getInstance().setTransfer_type(1); // the chat's "胸痛" transfer
        SelectHospitoalActivity screen = Robolectric.buildActivity(SelectHospitoalActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.select_hos_list);
        // Four doctors are expected in the hospital list for this transfer.
        waitFor(() -> list.getAdapter().getCount() == 4);
        click(screen, R.id.hospital_search_layout);
        // Row 1 is tapped before row 0, so the doctor in row 0 is the last one chosen and becomes
        // the owner, 201.
        for (int i : new int[]{1, 0}) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        click(screen, R.id.bt_ok);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertStarted(MainActivity.class, shadowOf(screen).getNextStartedActivity());
        JsonObject stored = StandIn.server.storedCase(sosid, 101);
        assertEquals(201, stored.get("Owner_Docid").getAsInt());
        // The handed-over case is stored with sos_status 2 and keeps sostype 1.
        assertEquals(2, stored.get("sos_status").getAsInt());
        assertEquals(1, stored.get("sostype").getAsInt());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDoctorsDetailsAreShownAndTheCallButtonDialsHim() throws Exception {
        StandIn.login("zhangwei", "123456");
        // The doctor id travels as a string extra, not an int.
        Intent intent = new Intent(StandIn.app(), DoctorParticularActivity.class).putExtra("docId", "102");
        DoctorParticularActivity details = Robolectric.buildActivity(DoctorParticularActivity.class, intent).setup().get();
        TextView name = (TextView) details.findViewById(R.id.user_name);
        // The details arrive asynchronously, so the test waits for the name before checking the
        // other fields.
        waitFor(() -> "李娜".equals(name.getText().toString()));
        assertEquals("心内科", ((TextView) details.findViewById(R.id.tv_hospital)).getText().toString());
        assertEquals("副主任医师", ((TextView) details.findViewById(R.id.tv_office)).getText().toString());
        click(details, R.id.ib_callphone);
        Intent dial = shadowOf(details).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000102", dial.getDataString());
    }

    private static DoctorInfo doctor(String name) {
        DoctorInfo d = new DoctorInfo();
        d.setDoctorname(name);
        return d;
    }

    @Test
    public void doctorsAreSortedByPinyinWithLetterSectionsAndSearchedByName() throws Exception {
        List<DoctorInfo> in = new ArrayList<>();
        // The names mix a digit-led name, Chinese names and a Latin one, to cover each kind of
        // first letter.
        for (String n : new String[]{"12号", "张伟", "赵六", "Tom", "李娜", "陈静"}) in.add(doctor(n));
        List<String> names = new ArrayList<>(), letters = new ArrayList<>();
        for (DoctorInfo d : ListSortUtils.sortList(in)) {
            names.add(d.getDoctorname());
            letters.add(d.getHomeChar());
        }
        // Names sort by the pinyin of their first letters, with the Latin name in its own place
        // under T; zhang comes before zhao because n precedes o, and the digit-led name goes last
        // under "#".
        assertEquals(List.of("陈静", "李娜", "Tom", "张伟", "赵六", "12号"), names);
        assertEquals(List.of("C", "L", "T", "Z", "Z", "#"), letters);
        assertEquals("zw", EditUtils.getFirstSpell("张伟"));
        // Latin letters are kept as they are, the dot is dropped, and the Chinese character is
        // replaced by its lower-case pinyin initial.
        assertEquals("Drl", EditUtils.getFirstSpell("Dr.李"));

        StandIn.login("zhangwei", "123456");
        // The hospital screen reads the case id from shared preferences, so it is stored before
        // the screen is built.
        SharedPreferencesHelper.getInstance().setSosid(StandIn.server.createCase(101, "赵六"));
        SelectHospitoalActivity screen = Robolectric.buildActivity(SelectHospitoalActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.select_hos_list);
        SelectDoctAllAdapter adapter = (SelectDoctAllAdapter) list.getAdapter();
        waitFor(() -> adapter.getCount() == 4);
        assertEquals("陈静", ((DoctorInfo) adapter.getItem(0)).getDoctorname());
        // Section "L" starts at row 1, after the only C row; a letter with no rows gives -1.
        assertEquals(1, adapter.getPositionForSection("L"));
        assertEquals(-1, adapter.getPositionForSection("Q"));
        SideBar bar = (SideBar) screen.findViewById(R.id.select_hos_sidrbar);
        // An explicit 20x270 frame gives the side bar a fixed height, so a touch at y=115 lands on
        // the letter expected to show in the dialog, L.
        bar.layout(0, 0, 20, 270);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 115, 0));
        assertEquals("L", ((TextView) screen.findViewById(R.id.select_hos_dialog)).getText().toString());

        click(screen, R.id.hospital_search_layout);
        EditText search = (EditText) screen.findViewById(R.id.hospital_search_edit);
        search.setText("李");
        // The search runs on the IME search action, not on each keystroke, and filters the adapter
        // in place.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, adapter.getCount());
        assertEquals("李娜", ((DoctorInfo) adapter.getItem(0)).getDoctorname());
        search.setText("刘");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A name with no match empties the list and shows a toast.
        StandIn.waitFor(() -> "没有找到该医生".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, adapter.getCount());
        // Clearing the field restores all 4 doctors without another search action.
        search.setText("");
        assertEquals(4, adapter.getCount());
    }
}
