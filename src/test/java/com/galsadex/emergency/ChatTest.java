/*
 * Drives the case chat with Robolectric against StandIn.server over HTTP and TCP, checking both
 * the rows that AidMessageAdapter builds and what the server stored. openCase logs in as doctor
 * 101 and builds the chat from the stored case; messages, last and row read the adapter under the
 * list's header wrapper. device, touch and pullDown prepare storage, permissions and synthetic
 * touches for the recording and picture tests. linaLink and nextPush hold a second TCP connection
 * as doctor 102 to see what the server pushes to another member. The last two tests run the
 * presenter's merging and the failed-message store directly, without a screen.
 */
package com.galsadex.emergency;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsadex.emergency.bean.FailMessage;
import com.galsadex.emergency.bean.FailedSosMsgList;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel.IvtChatInfoModel;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel.IvtChatInfoModelCase;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatpresenter.IvtChatInfoPresenter;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatview.IvtChatInfoView;
import com.galsadex.emergency.view.activity.AddStateActivity;
import com.galsadex.emergency.view.activity.AlbumsActivity;
import com.galsadex.emergency.view.activity.ImageGridActivity;
import com.galsadex.emergency.view.activity.EcgImageActivity;
import com.galsadex.emergency.view.activity.FirstMedicelActivity;
import com.galsadex.emergency.view.activity.GraceGradeActivity;
import com.galsadex.emergency.view.activity.NihissActivity;
import com.galsadex.emergency.view.activity.ZoomImageActivity;
import com.galsadex.emergency.widgets.AidChatTextWidgets;
import com.galsadex.emergency.widgets.VoiceWidgets;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.view.adapter.AidMessageAdapter;
import com.galsadex.emergency.widgets.TxtRightWidgets;
import com.galsadex.emergency.widgets.TxtWidgets;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galsadex.emergency.StandIn.assertStarted;
import static com.galsadex.emergency.StandIn.click;
import static com.galsadex.emergency.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The case chat. */
public class ChatTest extends AppTest {

    /**
     * Logs in as zhangwei (101) and opens a case's chat with the extras the main screen's list puts
     * (MainActivity.toAidpage), read from the stand-in's case as the list has it.
     */
    private static AidChatActivity openCase(int sosid) throws Exception {
        // Logging in must lead to the main screen before the case can be opened as doctor 101.
        assertStarted(MainActivity.class, StandIn.login("zhangwei", "123456"));
        JsonObject c = StandIn.server.storedCase(sosid, 101);
        Intent intent = new Intent(StandIn.app(), AidChatActivity.class);
        intent.putExtra("sosId", sosid);
        intent.putExtra("remind", c.get("remind").getAsInt());
        intent.putExtra("sos_status", c.get("sos_status").getAsInt());
        intent.putExtra("patientname", c.get("patientname").getAsString());
        intent.putExtra("sostype", c.get("sostype").getAsInt());
        // "num" takes the case's totalmessagenum.
        intent.putExtra("num", c.get("totalmessagenum").getAsInt());
        return Robolectric.buildActivity(AidChatActivity.class, intent).setup().get();
    }

    private static AidMessageAdapter messages(Activity chat) {
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter;
        // unwrapping gives message positions without the header offset.
        return (AidMessageAdapter) ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.list_chat)).getAdapter()).getWrappedAdapter();
    }

    private static SosMsg last(Activity chat) {
        AidMessageAdapter a = messages(chat);
        // Requires at least one message, since an empty adapter would ask for item -1.
        return (SosMsg) a.getItem(a.getCount() - 1);
    }

    /** Files (external storage) and the device permissions the chat asks for. */
    private static void device() {
        // A mounted state lets the screen's external-file code run; the permissions cover
        // recording, the camera and the picture files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void touch(View view, int action) {
        // Down and up share one timestamp, and idling the main looper runs whatever the touch
        // posted before the test continues.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] fetch(String path) throws IOException {
        // The path is appended to the host as it is, so it must start with a slash, as the
        // server's file urls do.
        try (InputStream in = new URL("http://127.0.0.1:" + StandIn.httpPort + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static View row(Activity chat, int position) {
        // Builds a new row with no convertView, so it reflects the message as the adapter now
        // holds it, not a view on screen.
        return messages(chat).getView(position, null, (ListView) chat.findViewById(R.id.list_chat));
    }

    private static View popup() {
        PopupWindow window = shadowOf(StandIn.app()).getLatestPopupWindow();
        return window.getContentView();
    }

    /** Pulls the list's header down and lets it go, as a finger would. */
    private static void pullDown(ListView list) {
        // Scrolling to the top and laying the list out again at its current size puts the header
        // in place, so the drag below counts as a pull.
        list.setSelection(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Ten moves take the finger from y=100 down to 600 in steps of 50, a 500 pixel drag.
        for (int y = 150; y <= 600; y += 50) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** A second doctor's push link (lina, 102), spoken as the stand-in's TCP protocol has it. */
    private static DataInputStream linaLink() throws IOException {
        Socket s = new Socket("127.0.0.1", StandIn.tcpPort);
        s.setSoTimeout(15000);
        // Fields are written little-endian into a 256-byte buffer that is large enough for the
        // header and four short strings.
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        // The int 0 written at offset 2 is a placeholder for the packet length, filled in once the
        // fields are written.
        b.put((byte) 0xA7).put((byte) 0x7A).putInt(0).put((byte) 1).put((byte) 0).put((byte) 16).putInt(0);
        for (String f : new String[]{"other-phone", "102", "lina", "c33367701511b4f6020ec61ded352059"}) {
            byte[] v = f.getBytes(StandardCharsets.UTF_8);
            // Each field is written as a two-byte length followed by its UTF-8 bytes.
            b.putShort((short) v.length).put(v);
        }
        // The length covers everything after the first two bytes; a packet ending at position 60
        // stores 58.
        b.putInt(2, b.position() - 2);
        // Only the bytes written so far are sent, not the whole 256-byte buffer.
        s.getOutputStream().write(b.array(), 0, b.position());
        return new DataInputStream(s.getInputStream());
    }

    /** The next message pushed on a link (skipping other packets). */
    private static JsonObject nextPush(DataInputStream in) throws IOException {
        while (true) {
            byte[] head = new byte[6];
            in.readFully(head);
            // The length at offset 2 of the head counts its own four bytes too, so a value of 58
            // leaves 54 bytes to read.
            byte[] rest = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(2) - 4];
            in.readFully(rest);
            // Packets of any other kind are still read in full, which keeps the stream aligned on
            // the next head.
            if (rest[2] == 48) {
                // The JSON text runs from offset 11 of the body to its end.
                String json = new String(rest, 11, rest.length - 11, StandardCharsets.UTF_8);
                return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("msglst").get(0).getAsJsonObject();
            }
        }
    }

    @Test
    public void openingACaseShowsTheLatestPageAndPullingDownLoadsOlderOnes() throws Exception {
        // Doctor 102 creates the case, with 101 given as well so the chat can be opened as 101.
        int sosid = StandIn.server().createCase(102, "钱七", 101);
        // Together with the case's first message these make 25, with ids 1 to 25.
        for (int i = 2; i <= 25; i++) {
            StandIn.server.sendMessage(102, sosid, 19, "第" + i + "条");
        }
        AidChatActivity chat = openCase(sosid);
        ListView list = (ListView) chat.findViewById(R.id.list_chat);
        // The first page holds the newest 10, ids 16 to 25.
        waitFor(() -> messages(chat).getCount() == 10);
        assertEquals(16, ((SosMsg) messages(chat).getItem(0)).getMsgid());
        assertEquals(25, last(chat).getMsgid());
        View row = messages(chat).getView(9, null, list);
        assertTrue(row instanceof TxtWidgets);
        assertEquals("第25条", ((TextView) row.findViewById(R.id.aid_txt_detial)).getText().toString());
        pullDown(list);
        // The first pull adds ids 6 to 15; the second adds only the remaining 5, ids 1 to 5.
        waitFor(() -> messages(chat).getCount() == 20);
        long pulled = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - pulled > 700); // the screen ignores pulls closer than 0.7 s
        pullDown(list);
        waitFor(() -> messages(chat).getCount() == 25);
        for (int i = 0; i < 25; i++) {
            assertEquals(i + 1, ((SosMsg) messages(chat).getItem(i)).getMsgid());
        }
    }

    @Test
    public void aTextGoesOutOnTheDataLinkShowsAsSentAndIsPushedToTheOtherMember() throws Exception {
        int sosid = StandIn.server().createCase(101, "孙八", 102);
        // The second link is opened and registered with the server before anything is sent, so the
        // push has somewhere to go.
        DataInputStream lina = linaLink();
        waitFor(() -> StandIn.server.linked(102));
        AidChatActivity chat = openCase(sosid);
        waitFor(() -> messages(chat).getCount() == 1);
        ((EditText) chat.findViewById(R.id.send_edt)).setText("  血压 90/60  ");
        click(chat, R.id.send_sms);
        // The message is in the list right after the click, before the server has answered.
        assertEquals(2, messages(chat).getCount());
        // Status 0 marks the message as sent, and the server assigns it id 2.
        waitFor(() -> last(chat).getSend_stutus() == 0);
        assertEquals(2, last(chat).getMsgid());
        View row = messages(chat).getView(1, null, (ListView) chat.findViewById(R.id.list_chat));
        assertTrue(row instanceof TxtRightWidgets);
        // Once sent, the right-hand row hides both its pending and its failed markers.
        assertEquals(View.GONE, row.findViewById(R.id.text_status).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.send_failed_stutus).getVisibility());
        JsonObject pushed = nextPush(lina);
        assertEquals(sosid, pushed.get("sosid").getAsInt());
        assertEquals(101, pushed.get("docid").getAsInt());
        assertEquals("血压 90/60", pushed.get("text").getAsString());
        lina.close();
    }

    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void holdingTheVoiceButtonRecordsAnMp3ThatIsSentAndAFetchedVoicePlays() throws Exception {
        int sosid = StandIn.server().createCase(101, "周九", 102);
        device();
        AidChatActivity chat = openCase(sosid);
        waitFor(() -> messages(chat).getCount() == 1);
        click(chat, R.id.voice_text_switch_iv);
        View button = chat.findViewById(R.id.send_voice_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        // ShadowMicrophone.samples only grows while recording, so differences from this value
        // measure how long the button was held.
        long before = ShadowMicrophone.samples;
        touch(button, MotionEvent.ACTION_DOWN);
        // 8000*11/10 is 8800 samples.
        waitFor(() -> ShadowMicrophone.samples - before >= 8000 * 11 / 10); // held for more than a second
        touch(button, MotionEvent.ACTION_UP);
        waitFor(() -> last(chat).getType() == 18 && last(chat).getSend_stutus() == 0);
        JsonObject stored = StandIn.server.messages(sosid).get(1);
        assertEquals(18, stored.get("type").getAsInt());
        JsonObject voice = stored.getAsJsonArray("mp3list").get(0).getAsJsonObject();
        // A recording of just over a second is stored with a duration of 1.
        assertEquals(1, voice.get("duration").getAsInt());
        byte[] mp3 = fetch(voice.get("url").getAsString());
        assertTrue(mp3.length > 2000 && mp3.length < 20000); // 1.2-2 s at 32 kbit/s
        // An MP3 file starts either with a frame sync (0xFF, then a byte whose top three bits are
        // set) or with an ID3 tag header.
        assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0 || new String(mp3, 0, 3).equals("ID3"));

        // lina answers with a voice: its row fetches the file (getVoice), a tap plays it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Doctor 102 sends the uploaded file back as a voice message of duration 1.
        StandIn.server.sendFile(102, sosid, 18, voice.get("url").getAsString(), 1);
        waitFor(() -> messages(chat).getCount() == 3);
        View row = row(chat, 2);
        assertTrue(row instanceof VoiceWidgets);
        MP3InfoEntity heard = last(chat).getMp3list().get(0);
        // The row downloads the file; the wait ends when its local copy has the same length as the
        // uploaded bytes.
        waitFor(() -> heard.getLocalUrl() != null && new File(heard.getLocalUrl()).length() == mp3.length);
        row.findViewById(R.id.dig_voice_lay).performClick();
        ImageView icon = (ImageView) row.findViewById(R.id.voice_image);
        // The voice icon animates while playing and is replaced when the clip ends.
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        waitFor(() -> !(icon.getDrawable() instanceof AnimationDrawable)); // played to its end
    }

    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void leavingTheChatWhileRecordingStopsTheRecordingAndSendsNothing() throws Exception {
        int sosid = StandIn.server().createCase(101, "周九", 102);
        device();
        AidChatActivity chat = openCase(sosid);
        click(chat, R.id.voice_text_switch_iv);
        long before = ShadowMicrophone.samples;
        touch(chat.findViewById(R.id.send_voice_btn), MotionEvent.ACTION_DOWN);
        // 8000/2 is 4000 samples, half of what the send test records.
        waitFor(() -> ShadowMicrophone.samples - before >= 8000 / 2);
        click(chat, R.id.title_back_img);
        Thread.sleep(300); // the recording thread reads 100 ms at a time
        long stopped = ShadowMicrophone.samples;
        Thread.sleep(500);
        // No samples are added over 500 ms after the recording thread had time to stop.
        assertEquals(stopped, ShadowMicrophone.samples);
        // Only the case's first message is on the server, so leaving sent nothing.
        assertEquals(1, StandIn.server.messages(sosid).size());
    }

    @Test
    public void aPictureFromTheCameraIsScaledAndSentAndTappingAPictureOpensIt() throws Exception {
        int sosid = StandIn.server().createCase(101, "吴十", 102);
        device();
        // Registers MediaStoreStandIn at the MediaStore authority, so the screen's media queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        AidChatActivity chat = openCase(sosid);
        waitFor(() -> messages(chat).getCount() == 1);
        click(chat, R.id.plus_iv);
        chat.findViewById(R.id.first_touch).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the screens hand the camera a file: Uri (Uri.fromFile), which Android 7 to 10 refuse from an app targeting 24 or higher
        assertTrue(StandIn.app().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
        // A 2000x1500 photo is expected to arrive at 1000x750, halved on each side with the 4:3
        // ratio kept.
        Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(MediaStoreStandIn.file((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out); // what the camera writes
        }
        // The result carries no data; the chat reads the file it named in EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        // Type 30 is the camera picture message.
        waitFor(() -> last(chat).getType() == 30 && last(chat).getSend_stutus() == 0);
        String url = StandIn.server.messages(sosid).get(1).getAsJsonArray("piclist").get(0).getAsJsonObject().get("url").getAsString();
        byte[] jpeg = fetch(url);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(1000, sent.getWidth());
        assertEquals(750, sent.getHeight());
        row(chat, 1).findViewById(R.id.image_display_image).performClick();
        // A picture of one's own opens FirstMedicelActivity, while the other member's picture
        // below opens the zoom view.
        assertStarted(FirstMedicelActivity.class, shadowOf(chat).getNextStartedActivity());

        // Doctor 102 sends the same file back as a picture, so it shows as a left-hand row.
        StandIn.server.sendFile(102, sosid, 30, url, 0);
        waitFor(() -> messages(chat).getCount() == 3);
        View row = row(chat, 2);
        assertTrue(row instanceof AidChatTextWidgets);
        row.findViewById(R.id.image_display_left_image).performClick();
        Intent zoom = shadowOf(chat).getNextStartedActivity();
        assertStarted(ZoomImageActivity.class, zoom);
        // The zoom view gets a single absolute path, BASEPATH followed by the stored relative url.
        assertEquals(Arrays.asList(HttpRequest.BASEPATH + url), zoom.getStringArrayListExtra("pathList"));
    }

    @Test
    public void aPictureFromTheAlbumIsSentWithAnEcgRecordAndTappingItOpensTheZoomView() throws Exception {
        int sosid = StandIn.server().createCase(101, "冯十三", 102);
        device();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/ecg.jpg");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Only this file is listed, so the albums screen shows exactly one folder.
        MediaStoreStandIn.pictures.clear();
        MediaStoreStandIn.pictures.add(picture);
        AidChatActivity chat = openCase(sosid);
        waitFor(() -> messages(chat).getCount() == 1);
        click(chat, R.id.plus_iv);
        click(chat, R.id.ecg_image);
        Intent toEcg = shadowOf(chat).getNextStartedActivity();
        // The picker chain runs chat, ECG screen, albums and grid; each result is passed back by
        // hand with receiveResult, innermost first.
        Activity ecg = Robolectric.buildActivity(EcgImageActivity.class, toEcg).setup().get();
        click(ecg, R.id.rl_grid_pic);
        Intent toAlbums = shadowOf(ecg).getNextStartedActivityForResult().intent;
        assertStarted(AlbumsActivity.class, toAlbums);
        Activity albums = Robolectric.buildActivity(AlbumsActivity.class, toAlbums).setup().get();
        ListView folders = (ListView) albums.findViewById(R.id.albums_list);
        assertEquals(1, folders.getAdapter().getCount());
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        Intent toGrid = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertStarted(ImageGridActivity.class, toGrid);
        Activity grid = Robolectric.buildActivity(ImageGridActivity.class, toGrid).setup().get();
        GridView photos = (GridView) grid.findViewById(R.id.gridview);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.image).performClick();
        click(grid, R.id.bt);
        // The grid returns the chosen files' absolute paths under "Path".
        assertEquals(Arrays.asList(picture.getAbsolutePath()), shadowOf(grid).getResultIntent().getStringArrayListExtra("Path"));
        shadowOf(albums).receiveResult(toGrid, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        shadowOf(ecg).receiveResult(toAlbums, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
        long picked = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - picked > 700); // the screen ignores taps closer than 0.7 s
        click(ecg, R.id.bt_commit);
        // The ECG record arrives as a message of type 2.
        waitFor(() -> messages(chat).getCount() == 2 && last(chat).getType() == 2);
        String url = StandIn.server.messages(sosid).get(1).getAsJsonArray("piclist").get(0).getAsJsonObject().get("url").getAsString();
        byte[] jpeg = fetch(url);
        // The 600-pixel-wide picture arrives at its own width.
        assertEquals(600, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        row(chat, 1).findViewById(R.id.image_display_image).performClick();
        Intent zoom = shadowOf(chat).getNextStartedActivity();
        assertStarted(ZoomImageActivity.class, zoom);
        assertEquals(Arrays.asList(HttpRequest.BASEPATH + url), zoom.getStringArrayListExtra("pathList"));
    }

    @Test
    public void aTextTheServerRefusesIsKeptAsFailedAndItsPopupSendsItAgainOrCopiesIt() throws Exception {
        int sosid = StandIn.server().createCase(102, "郑十一"); // zhangwei is not (yet) a member
        AidChatActivity chat = openCase(sosid);
        waitFor(() -> messages(chat).getCount() == 1);
        ((EditText) chat.findViewById(R.id.send_edt)).setText("请求会诊");
        click(chat, R.id.send_sms);
        // Status 1 marks the message as failed, and its row shows the failed marker.
        waitFor(() -> last(chat).getSend_stutus() == 1);
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.send_failed_stutus).getVisibility());
        chat.onBackPressed(); // leaving keeps the failed message
        // The failed store is looked up by case id and the doctor id as a string.
        List<FailMessage> kept = EmergencyDBManager.getInstance().getFialSosMsgList(sosid, "101");
        assertEquals("请求会诊", kept.get(0).getTxt());

        // Making 101 a member lets the resend succeed.
        StandIn.server.addMember(sosid, 101);
        AidChatActivity again = openCase(sosid);
        // Reopening shows the server's first message with the kept failed message after it.
        waitFor(() -> messages(again).getCount() == 2);
        assertEquals(1, last(again).getSend_stutus());
        assertEquals("请求会诊", last(again).getText());
        // A long press on the right-hand text opens the popup with the resend and copy items.
        row(again, 1).findViewById(R.id.dig_txtright_lay).performLongClick();
        popup().findViewById(R.id.retry_send_failedmsg).performClick();
        waitFor(() -> last(again).getSend_stutus() == 0);
        assertEquals("请求会诊", StandIn.server.messages(sosid).get(1).get("text").getAsString());
        // After a successful resend the lookup returns null rather than an empty list.
        assertNull(EmergencyDBManager.getInstance().getFialSosMsgList(sosid, "101"));

        row(again, 1).findViewById(R.id.dig_txtright_lay).performLongClick();
        popup().findViewById(R.id.copy_send_two).performClick();
        ClipboardManager clip = (ClipboardManager) StandIn.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("请求会诊", clip.getText().toString());
    }

    @Test
    public void thePlusPanelOpensTheRecordScreens() throws Exception {
        int sosid = StandIn.server().createCase(101, "王十二", 102);
        AidChatActivity chat = openCase(sosid);
        waitFor(() -> messages(chat).getCount() == 1);
        click(chat, R.id.plus_iv);
        // Each pair is a button on the first panel page and the screen it should start.
        Object[][] buttons = {{R.id.aid_desc, AddStateActivity.class}, {R.id.ecg_image, EcgImageActivity.class}};
        for (Object[] b : buttons) {
            click(chat, (Integer) b[0]);
            assertStarted((Class<?>) b[1], shadowOf(chat).getNextStartedActivity());
        }
        ((ViewPager) chat.findViewById(R.id.aid_pager)).setCurrentItem(1);
        // Idling lets the pager switch to page 1, where the grading buttons are.
        shadowOf(Looper.getMainLooper()).idle();
        click(chat, R.id.grace_mark);
        assertStarted(GraceGradeActivity.class, shadowOf(chat).getNextStartedActivity());
        click(chat, R.id.nihss_mark);
        assertStarted(NihissActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    /** The model's messages as the presenter merges them into the screen's list. */
    private static void merged(IvtChatInfoPresenter presenter, int what, int kind, SosMsg... msgs) {
        // what is the handler code and kind goes in arg1; kind 0 carries a single message, any
        // other kind a list.
        presenter.getHandler().obtainMessage(what, kind, 0, kind == 0 ? msgs[0] : new ArrayList<>(Arrays.asList(msgs))).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SosMsg msg(int msgid) {
        SosMsg m = new SosMsg();
        m.setMsgid(msgid);
        m.setSosid(7);
        // Seconds are 10 plus the id, so msg(12) gets 22 and msg(-3) gets 7.
        m.setMsgsubmitTime("2026-12-17 00:00:" + (10 + msgid));
        return m;
    }

    @Test
    public void pagesMergeInMessageOrderWithFailedMessagesKeptLast() {
        // Every view call returns null, so only the presenter and model do work.
        IvtChatInfoView view = (IvtChatInfoView) Proxy.newProxyInstance(IvtChatInfoView.class.getClassLoader(),
                new Class<?>[]{IvtChatInfoView.class}, (proxy, method, args) -> null);
        IvtChatInfoModelCase model = new IvtChatInfoModelCase(new IvtChatInfoModel());
        IvtChatInfoPresenter presenter = new IvtChatInfoPresenter(view, model);
        List<SosMsg> list = model.getmList();
        // The presenter and model share one list, so the assertions see what the presenter merged.
        presenter.setmList(list);
        SosMsg failed = msg(-3);
        // A negative id marks a failed message, loaded here before any page.
        merged(presenter, 11, IvtChatInfoView.REFRESH_TYPE_LOAD_MORE, failed);
        merged(presenter, 11, IvtChatInfoView.REFRESH_TYPE_FROM_NET_OR_DB, msg(14), msg(15));
        merged(presenter, 11, IvtChatInfoView.REFRESH_TYPE_NEW_MSG, msg(12), msg(13)); // an older page
        merged(presenter, 11, IvtChatInfoView.REFRESH_TYPE_FROM_NET_OR_DB, msg(15), msg(16)); // newer, overlapping
        // Pages end up in ascending id order with 15 kept once, and the failed message stays last
        // despite its lowest id.
        assertEquals(Arrays.asList(12, 13, 14, 15, 16, -3), ids(list));
        assertTrue(list.get(5) == failed);
        // Code 4 delivers a pushed message; the repeat of 17 is not added twice, and 17 goes after
        // the failed message.
        presenter.getHandler().obtainMessage(4, msg(17)).sendToTarget(); // pushed
        presenter.getHandler().obtainMessage(4, msg(17)).sendToTarget(); // the same again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(12, 13, 14, 15, 16, -3, 17), ids(list));
        presenter.destroy();
    }

    private static List<Integer> ids(List<SosMsg> list) {
        List<Integer> ids = new ArrayList<>();
        for (SosMsg m : list) {
            ids.add(m.getMsgid());
        }
        return ids;
    }

    @Test
    public void theFailedMessageStoreKeepsEachCasesLatestFailuresPerDoctor() throws Exception {
        StandIn.login("zhangwei", "123456");
        IvtChatInfoModelCase model = new IvtChatInfoModelCase(new IvtChatInfoModel());
        model.saveParameters(new Intent().putExtra("sosId", 41));
        // Both failures share id -3; they differ by type and submit time.
        SosMsg text = msg(-3);
        text.setType(19);
        text.setDocid(101);
        text.setText("文字");
        SosMsg voice = msg(-3);
        voice.setMsgsubmitTime("2026-12-17 00:01:00");
        voice.setType(18);
        voice.setDocid(101);
        MP3InfoEntity mp3 = new MP3InfoEntity();
        mp3.setUrl("/sdcard/a.mp3");
        mp3.setLocalUrl("/sdcard/a.mp3");
        mp3.setDuration(4);
        voice.setMp3list(new ArrayList<>(Arrays.asList(mp3)));
        FailedSosMsgList store = new FailedSosMsgList();
        // changeSosToFailed turns the messages into stored failures for the case saved above and
        // their doctor.
        store.setMsglst(model.changeSosToFailed(Arrays.asList(text, voice)));
        EmergencyDBManager.getInstance().saveAllFailMessageLst(store);
        store.setMsglst(model.changeSosToFailed(Arrays.asList(text, voice))); // saved again on leaving: replaced, not added
        EmergencyDBManager.getInstance().saveAllFailMessageLst(store);

        List<SosMsg> back = model.changeFToS(EmergencyDBManager.getInstance().getFialSosMsgList(41, "101"));
        assertEquals(2, back.size());
        assertEquals("文字", back.get(0).getText());
        // Messages read back are marked failed again with id -3.
        assertEquals(1, back.get(0).getSend_stutus());
        assertEquals(-3, back.get(0).getMsgid());
        // The voice keeps its local file path and duration through the store.
        assertEquals("/sdcard/a.mp3", back.get(1).getMp3list().get(0).getLocalUrl());
        assertEquals(4, back.get(1).getMp3list().get(0).getDuration());
        assertNull(EmergencyDBManager.getInstance().getFialSosMsgList(41, "102")); // another doctor's
        assertNull(EmergencyDBManager.getInstance().getFialSosMsgList(42, "101")); // another case's
        // Deleting one failure leaves the other for the same case and doctor.
        EmergencyDBManager.getInstance().deleteOneFailedMsg(text); // sent at last
        assertEquals(1, EmergencyDBManager.getInstance().getFialSosMsgList(41, "101").size());
        // An empty list converts to null, not to an empty store.
        assertNull(model.changeSosToFailed(new ArrayList<>()));
        model.destroy();
    }
}
