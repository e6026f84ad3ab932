package com.galsadex.emergency;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.view.adapter.AidMessageAdapter;
import com.galsadex.emergency.widgets.TxtRightWidgets;
import com.galsadex.emergency.widgets.TxtWidgets;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.galsadex.emergency.StandIn.assertStarted;
import static com.galsadex.emergency.StandIn.click;
import static com.galsadex.emergency.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the case chat. */
public class ChatTest extends AppTest {

    /** Logs in as zhangwei (101) and opens the newest case from the main screen's list. */
    private static AidChatActivity openNewestCase() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class, StandIn.login("zhangwei", "123456")).setup().get();
        ListView cases = (ListView) main.findViewById(R.id.listview);
        waitFor(() -> cases.getAdapter() != null && cases.getAdapter().getCount() > 2);
        cases.getAdapter().getView(1, null, cases).findViewById(R.id.case_item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertStarted(AidChatActivity.class, intent);
        return Robolectric.buildActivity(AidChatActivity.class, intent).setup().get();
    }

    private static AidMessageAdapter messages(Activity chat) {
        return (AidMessageAdapter) ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.list_chat)).getAdapter()).getWrappedAdapter();
    }

    private static SosMsg last(Activity chat) {
        AidMessageAdapter a = messages(chat);
        return (SosMsg) a.getItem(a.getCount() - 1);
    }

    /** Pulls the list's header down and lets it go, as a finger would. */
    private static void pullDown(ListView list) {
        list.setSelection(0);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** A second doctor's push link (lina, 102), spoken as the stand-in's TCP protocol has it. */
    private static DataInputStream linaLink() throws IOException {
        Socket s = new Socket("127.0.0.1", StandIn.tcpPort);
        s.setSoTimeout(15000);
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0xA7).put((byte) 0x7A).putInt(0).put((byte) 1).put((byte) 0).put((byte) 16).putInt(0);
        for (String f : new String[]{"other-phone", "102", "lina", "c33367701511b4f6020ec61ded352059"}) {
            byte[] v = f.getBytes(StandardCharsets.UTF_8);
            b.putShort((short) v.length).put(v);
        }
        b.putInt(2, b.position() - 2);
        s.getOutputStream().write(b.array(), 0, b.position());
        return new DataInputStream(s.getInputStream());
    }

    /** The next message pushed on a link (skipping other packets). */
    private static JsonObject nextPush(DataInputStream in) throws IOException {
        while (true) {
            byte[] head = new byte[6];
            in.readFully(head);
            byte[] rest = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(2) - 4];
            in.readFully(rest);
            if (rest[2] == 48) {
                String json = new String(rest, 11, rest.length - 11, StandardCharsets.UTF_8);
                return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("msglst").get(0).getAsJsonObject();
            }
        }
    }

    @Test
    public void openingACaseShowsTheLatestPageAndPullingDownLoadsOlderOnes() throws Exception {
        int sosid = StandIn.server.createCase(102, "钱七", 101);
        for (int i = 2; i <= 25; i++) {
            StandIn.server.sendMessage(102, sosid, 19, "第" + i + "条");
        }
        AidChatActivity chat = openNewestCase();
        ListView list = (ListView) chat.findViewById(R.id.list_chat);
        waitFor(() -> messages(chat).getCount() == 10);
        assertEquals(16, ((SosMsg) messages(chat).getItem(0)).getMsgid());
        assertEquals(25, last(chat).getMsgid());
        View row = messages(chat).getView(9, null, list);
        assertTrue(row instanceof TxtWidgets);
        assertEquals("第25条", ((TextView) row.findViewById(R.id.aid_txt_detial)).getText().toString());
        pullDown(list);
        waitFor(() -> messages(chat).getCount() == 20);
        pullDown(list);
        waitFor(() -> messages(chat).getCount() == 25);
        for (int i = 0; i < 25; i++) {
            assertEquals(i + 1, ((SosMsg) messages(chat).getItem(i)).getMsgid());
        }
    }

    @Test
    public void aTextGoesOutOnTheDataLinkShowsAsSentAndIsPushedToTheOtherMember() throws Exception {
        int sosid = StandIn.server.createCase(101, "孙八", 102);
        DataInputStream lina = linaLink();
        waitFor(() -> StandIn.server.linked(102));
        AidChatActivity chat = openNewestCase();
        waitFor(() -> messages(chat).getCount() == 1);
        ((EditText) chat.findViewById(R.id.send_edt)).setText("  血压 90/60  ");
        click(chat, R.id.send_sms);
        assertEquals(2, last(chat).getSend_stutus());
        waitFor(() -> last(chat).getSend_stutus() == 0);
        assertEquals(2, last(chat).getMsgid());
        View row = messages(chat).getView(1, null, (ListView) chat.findViewById(R.id.list_chat));
        assertTrue(row instanceof TxtRightWidgets);
        assertEquals(View.GONE, row.findViewById(R.id.text_status).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.send_failed_stutus).getVisibility());
        JsonObject pushed = nextPush(lina);
        assertEquals(sosid, pushed.get("sosid").getAsInt());
        assertEquals(101, pushed.get("docid").getAsInt());
        assertEquals("血压 90/60", pushed.get("text").getAsString());
        lina.close();
    }
}
