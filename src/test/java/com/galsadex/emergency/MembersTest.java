package com.galsadex.emergency;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.AssistPersonActivity;
import com.galsadex.emergency.view.activity.ChangeGroupame;
import com.galsadex.emergency.view.activity.ChatOverviewActivity;
import com.galsadex.emergency.view.activity.ChatPersonInfoActivity;
import com.galsadex.emergency.view.activity.DoctorParticularActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.widgets.ClearEditText;
import com.galsadex.emergency.zxing.CaptureActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.galsadex.emergency.CaseTest.next;
import static com.galsadex.emergency.CaseTest.openChat;
import static com.galsadex.emergency.StandIn.assertStarted;
import static com.galsadex.emergency.StandIn.click;
import static com.galsadex.emergency.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A case's members, renaming its patient, the patient details with the QR scan, the overview. */
public class MembersTest extends AppTest {

    /**
     * Taps the chat's adding control and returns the activity that tap started, built by
     * CaseTest.next.
     */
    private static AssistPersonActivity members(AidChatActivity chat) {
        click(chat, R.id.id_adding);
        return next(chat, AssistPersonActivity.class);
    }

    /** Binds the grid's cells in order, as the grid does, and returns them. */
    private static View[] cells(GridView grid) {
        // Each call to getView with no view to reuse inflates a fresh cell, detached from the
        // grid. Cells bound before a state change keep the old state, so callers bind again
        // afterwards.
        View[] cells = new View[grid.getAdapter().getCount()];
        for (int i = 0; i < cells.length; i++) cells[i] = grid.getAdapter().getView(i, null, grid);
        return cells;
    }

    /**
     * The loop's only exit is a match, so some item must have that docid.
     */
    private static int position(GridView grid, int docid) {
        for (int i = 0; ; i++) if (((DocInfoEntity) grid.getAdapter().getItem(i)).getDocid() == docid) return i;
    }

    /**
     * The member ids as a JSON array of numbers, so tests check membership with JsonPrimitive.
     */
    private static JsonArray members(int sosid) {
        return StandIn.server.storedCase(sosid, 101).getAsJsonArray("members");
    }

    @Test
    public void theOwnerRemovesADoctorSetsTheReminderAndOpensADoctorsDetails() throws Exception {
        StandIn.login("zhangwei", "123456");
        // With two doctors the grid shows five cells; the next test's case has one doctor and
        // shows four.
        int sosid = StandIn.server.createCase(101, "赵六", 102, 103);
        AssistPersonActivity members = members(openChat(sosid, "赵六"));
        GridView grid = (GridView) members.findViewById(R.id.grid_list);
        waitFor(() -> grid.getAdapter().getCount() == 5);
        View[] cells = cells(grid);
        // A doctor's picture opens that doctor's details, with the id passed as a string extra.
        cells[position(grid, 102)].findViewById(R.id.item_image).performClick();
        Intent details = shadowOf(members).getNextStartedActivity();
        assertStarted(DoctorParticularActivity.class, details);
        assertEquals("102", details.getStringExtra("docId"));

        // The switch sets the case's reminder; the server then stores remind as 1.
        click(members, R.id.button_switch);
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StandIn.server.storedCase(sosid, 101).get("remind").getAsInt());

        // The last cell's second image puts the grid into removal mode, so the cells are bound
        // again to read the delete marks. The owner's mark stays hidden, and doctor 103's is
        // shown.
        cells[4].findViewById(R.id.item_image_2).performClick();
        cells = cells(grid);
        assertEquals(View.GONE, cells[position(grid, 101)].findViewById(R.id.delete).getVisibility());
        View wang = cells[position(grid, 103)].findViewById(R.id.delete);
        assertEquals(View.VISIBLE, wang.getVisibility());
        wang.performClick();
        // The server drops 103 first, then the grid shrinks from five cells to four.
        waitFor(() -> !members(sosid).contains(new JsonPrimitive(103)));
        waitFor(() -> grid.getAdapter().getCount() == 4);
    }

    @Test
    public void aMemberWhoIsNotTheOwnerCannotRemoveDoctorsButCanLeaveTheCase() throws Exception {
        StandIn.login("lina", "654321");
        int sosid = StandIn.server.createCase(101, "钱九", 102);
        AssistPersonActivity members = members(openChat(sosid, "钱九"));
        GridView grid = (GridView) members.findViewById(R.id.grid_list);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        View[] cells = cells(grid);
        // For a member who is not the owner, cell 2 still shows its first image, but cell 3 hides
        // the image that starts removal mode.
        assertEquals(View.VISIBLE, cells[2].findViewById(R.id.item_image_1).getVisibility());
        assertEquals(View.GONE, cells[3].findViewById(R.id.item_image_2).getVisibility());
        View leave = members.findViewById(R.id.logout_assistaid);
        assertEquals(View.VISIBLE, leave.getVisibility());
        click(members, R.id.logout_assistaid);
        // Leaving is asynchronous, so the test waits for any started activity before checking that
        // it is MainActivity. Doctor 102 is then gone from the stored members.
        waitFor(() -> shadowOf(members).peekNextStartedActivity() != null);
        assertStarted(MainActivity.class, shadowOf(members).getNextStartedActivity());
        assertFalse(members(sosid).contains(new JsonPrimitive(102)));
    }

    @Test
    public void thePatientIsRenamedAfterAnEmptyNameIsRefused() throws Exception {
        StandIn.login("zhangwei", "123456");
        int sosid = StandIn.server.createCase(101, "赵六", 102);
        AssistPersonActivity members = members(openChat(sosid, "赵六"));
        click(members, R.id.patient_name_rela);
        ChangeGroupame rename = next(members, ChangeGroupame.class);
        ClearEditText name = (ClearEditText) rename.findViewById(R.id.assit_name);
        assertEquals("赵六", name.getText().toString());
        name.requestFocus();
        // A layout gives the field a width of 400, so a touch can land in its right padding. With
        // a right padding of 40, for example, x is 358 and y is 30. That ACTION_UP clears the
        // text.
        name.layout(0, 0, 400, 60);
        float x = 400 - name.getPaddingRight() - 2;
        name.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 30, 0));
        assertEquals("", name.getText().toString());
        click(rename, R.id.bt_commit);
        // An empty name only brings a toast; the form stays open.
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        Thread.sleep(750); // the form ignores a tap within 700 ms (wall clock) of the last one
        name.setText("孙七");
        click(rename, R.id.bt_commit);
        waitFor(rename::isFinishing);
        assertEquals("孙七", StandIn.server.storedCase(sosid, 101).get("patientname").getAsString());
        TextView shown = (TextView) members.findViewById(R.id.patient_name);
        waitFor(() -> "孙七".equals(shown.getText().toString()));
    }

    /** A camera preview frame (NV21) of the given size showing a QR code of text, or nothing. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // An NV21 frame holds width*height luma bytes, then half as many chroma bytes. At 640x480
        // that is 460800 bytes. Filling with 128 gives flat grey with neutral colour, so a frame
        // without text holds no code.
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 128);
        if (text != null) {
            // Only the luma plane is drawn: 0 for each dark module and 255 elsewhere.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) data[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        return data;
    }

    @Test
    public void aScannedQrCodeFillsTheCodeFieldAndThePatientDetailsAreSent() throws Exception {
        StandIn.login("zhangwei", "123456");
        int sosid = StandIn.server.createCase(101, "赵六");
        AidChatActivity chat = openChat(sosid, "赵六");
        click(chat, R.id.plus_iv);
        click(chat, R.id.attch_info);
        ChatPersonInfoActivity info = next(chat, ChatPersonInfoActivity.class);
        TextView patient = (TextView) info.findViewById(R.id.txt_chat_person_info_username);
        waitFor(() -> "赵六".equals(patient.getText().toString()));

        click(info, R.id.img_chat_person_info_zxing);
        // Robolectric records the scan as started for a result but does not run it. The test
        // therefore builds CaptureActivity from the same intent, after granting the camera
        // permission it needs.
        Intent scan = shadowOf(info).getNextStartedActivityForResult().intent;
        assertStarted(CaptureActivity.class, scan);
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The activity's private camera is read so that frames can be fed through the shadow's
        // preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame leaves the scanner open; a frame with a code finishes it.
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("HOSP-0042", size.width, size.height));
        assertTrue(capture.isFinishing());
        ShadowActivity result = shadowOf(capture);
        // Passes the scanner's result code and intent back to the details screen, as Android
        // would.
        shadowOf(info).receiveResult(scan, result.getResultCode(), result.getResultIntent());
        assertEquals("HOSP-0042", ((EditText) info.findViewById(R.id.edit_chat_person_info_zxing)).getText().toString());

        ((EditText) info.findViewById(R.id.edit_chat_person_info_timepicker)).setText("T-7");
        Thread.sleep(750); // the form ignores a tap within 700 ms (wall clock) of the last one
        click(info, R.id.bt_commit);
        waitFor(info::isFinishing);
        // The scanned code is stored as hospitalid, and the second field as deviceserial.
        assertEquals("HOSP-0042", StandIn.server.storedCase(sosid, 101).get("hospitalid").getAsString());
        assertEquals("T-7", StandIn.server.storedCase(sosid, 101).get("deviceserial").getAsString());
    }

    @Test
    public void theOverviewPageOfACaseIsServedWithItsPatientsName() throws Exception {
        StandIn.login("zhangwei", "123456");
        int sosid = StandIn.server.createCase(101, "周八", 102);
        AidChatActivity chat = openChat(sosid, "周八");
        click(chat, R.id.gai_lan);
        ChatOverviewActivity overview = next(chat, ChatOverviewActivity.class);
        String url = shadowOf((WebView) overview.findViewById(R.id.chat_overview_webview)).getLastLoadedUrl();
        // The overview loads a page from the local test HTTP server, keyed by the case's SOSID
        // query.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + StandIn.httpPort + "/") && url.endsWith("?SOSID=" + sosid));
        // The page is fetched directly, because the shadow WebView only records the URL and
        // renders nothing.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("周八") && page.contains("李娜"));
    }
}
