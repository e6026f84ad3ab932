/*
 * Stands in for the app's hospital server (which can't be had here): the TCP link.
 * Packets: 0xA7 0x7A, package_length (4, little-endian, whole packet minus 2), version (1),
 * unused (1), packet_type (1), packet_id (4), then the fields of the type; texts as 2-byte length
 * + bytes, XML and JSON as 4-byte length + bytes (see the app's tcp/EmergencyMessageHeader).
 * Push link: login 16, heartbeat 17, check 20, pushed messages 48, "logged in elsewhere" 49.
 * Data link: login 0x13, upload 0x12 (XML in, stored message as JSON SosMsgList out).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;

class Link {
    static final int LOGIN = 16, HEARTBEAT = 17, CHECK = 20, PUSH = 48, LOGOUT = 49, DATA = 0x12, DATA_LOGIN = 0x13;
    private final Main server;
    private final ServerSocket socket;
    private final Map<Integer, Conn> pushLinks = new HashMap<>();
    private final Set<Conn> conns = Collections.synchronizedSet(new HashSet<>());

    Link(Main server, int port) throws IOException {
        this.server = server;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) new Conn(socket.accept()).start();
            } catch (IOException e) {
                // closed
            }
        }, "stub-tcp");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // ignore
        }
        for (Conn c : conns.toArray(new Conn[0])) c.close();
    }

    boolean linked(int docid) {
        synchronized (pushLinks) {
            return pushLinks.containsKey(docid);
        }
    }

    /** Pushes a message as SosMsgList JSON to each of the doctors that has a push link. */
    void push(Set<Integer> docids, JsonObject msg) {
        JsonObject list = new JsonObject();
        list.addProperty("errorCode", 0);
        list.addProperty("errorMsg", "");
        JsonArray a = new JsonArray();
        a.add(msg);
        list.add("msglst", a);
        byte[] json = Data.GSON.toJson(list).getBytes(StandardCharsets.UTF_8);
        for (int id : docids) {
            Conn c;
            synchronized (pushLinks) {
                c = pushLinks.get(id);
            }
            if (c != null) {
                c.send(PUSH, 0, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(json.length).array(), json);
                System.out.println("[tcp] pushed message " + msg.get("msgid") + " of case " + msg.get("sosid") + " to doctor " + id);
            }
        }
    }

    class Conn extends Thread {
        final Socket s;
        int docid = -1;
        String device = "";

        Conn(Socket s) {
            this.s = s;
            conns.add(this);
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] head = new byte[6];
                    in.readFully(head);
                    ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    if ((head[0] & 0xff) != 0xA7) throw new IOException("bad packet head");
                    byte[] rest = new byte[h.getInt(2) - 4];
                    in.readFully(rest);
                    handle(ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN));
                }
            } catch (Exception e) {
                // link closed by the app (its logout drops the link) or broken
            } finally {
                close();
            }
        }

        private String str(ByteBuffer b) {
            byte[] v = new byte[b.getShort() & 0xffff];
            b.get(v);
            return new String(v, StandardCharsets.UTF_8);
        }

        private void handle(ByteBuffer b) throws Exception {
            b.position(2);
            int type = b.get() & 0xff, id = b.getInt();
            if (type == LOGIN || type == DATA_LOGIN) {
                String dev = str(b), doc = str(b), user = str(b), pw = str(b);
                Data.Doctor d;
                synchronized (server) {
                    d = server.data.doctorByName(user);
                }
                int err = d == null || !String.valueOf(d.docid).equals(doc) ? 1 : !d.password.equalsIgnoreCase(pw) ? 2 : 0;
                System.out.println("[tcp] " + (type == LOGIN ? "push" : "data") + " login of " + user + ": " + (err == 0 ? "ok" : "refused " + err));
                if (err == 0) {
                    docid = d.docid;
                    device = dev;
                    if (type == LOGIN) {
                        Conn old;
                        synchronized (pushLinks) {
                            old = pushLinks.put(docid, this);
                        }
                        if (old != null && old != this && !old.device.equals(dev)) {
                            old.send(LOGOUT, 0, new byte[]{0});
                            old.close();
                        }
                    }
                }
                send(type, id, new byte[]{(byte) err});
            } else if (type == HEARTBEAT) {
                send(HEARTBEAT, id, new byte[]{(byte) (docid < 0 ? 8 : 0)});
            } else if (type == DATA) {
                str(b);
                str(b);
                byte[] xml = new byte[b.getInt()];
                b.get(xml);
                JsonObject msg = null;
                Set<Integer> to = new HashSet<>();
                int err = docid < 0 ? 8 : 0;
                if (err == 0) {
                    try {
                        synchronized (server) {
                            msg = server.data.upload(xml, docid, to);
                        }
                    } catch (Exception e) {
                        System.out.println("[tcp] upload of doctor " + docid + " refused: " + e);
                        err = 3;
                    }
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("errorCode", err);
                reply.addProperty("errorMsg", err == 0 ? "" : "数据上传失败");
                JsonArray a = new JsonArray();
                if (msg != null) a.add(msg);
                reply.add("msglst", a);
                byte[] json = Data.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                send(DATA, id, new byte[]{(byte) err}, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(json.length).array(), json);
                if (msg != null) {
                    System.out.println("[tcp] stored message " + msg.get("msgid") + " (type " + msg.get("type") + ") of case " + msg.get("sosid"));
                    push(to, msg);
                }
            }
            // CHECK (20) only keeps the link alive; the app expects no answer
        }

        synchronized void send(int type, int id, byte[]... fields) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            int len = 13;
            for (byte[] f : fields) len += f.length;
            ByteBuffer h = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
            h.put((byte) 0xA7).put((byte) 0x7A).putInt(len - 2).put((byte) 1).put((byte) 0).put((byte) type).putInt(id);
            o.writeBytes(h.array());
            for (byte[] f : fields) o.writeBytes(f);
            try {
                s.getOutputStream().write(o.toByteArray());
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            synchronized (pushLinks) {
                if (pushLinks.get(docid) == this) {
                    pushLinks.remove(docid);
                    System.out.println("[tcp] push link of doctor " + docid + " closed");
                }
            }
            conns.remove(this);
            try {
                s.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
