/*
 * Stands in for the app's hospital server (which can't be had here): the HTTP side, the start and
 * a small API for tests. Every answer is computed from stubs/server/data.json and from what
 * clients sent. Listens on 127.0.0.1 only.
 *
 *   java -cp <classes:gson> stub.server.Main <httpPort> <tcpPort> <updatePort> [data.json]
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main {
    final Data data;
    private final Path dataFile;
    private HttpServer http, update;
    private Link link;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public Main(Path dataFile) throws Exception {
        this.dataFile = dataFile;
        this.data = Data.load(dataFile);
    }

    public static void main(String[] args) throws Exception {
        Main s = new Main(Paths.get(args.length > 3 ? args[3] : "stubs/server/data.json"));
        s.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("stand-in server: http " + args[0] + ", tcp " + args[1] + ", update " + args[2]);
    }

    public void start(int httpPort, int tcpPort, int updatePort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        update = HttpServer.create(new InetSocketAddress("127.0.0.1", updatePort), 0);
        for (HttpServer h : new HttpServer[]{http, update}) {
            h.createContext("/", this::handle);
            h.setExecutor(pool);
            h.start();
        }
        link = new Link(this, tcpPort);
    }

    public void stop() {
        http.stop(0);
        update.stop(0);
        link.close();
        pool.shutdown();
    }

    /** Whether the doctor's push link is logged in. */
    public boolean linked(int docid) {
        return link.linked(docid);
    }

    /** For checks: a stored case as doctor docid sees it (patient, remind ...), with its members. */
    public synchronized JsonObject storedCase(int sosid, int docid) {
        Data.Case c = data.cases.get(sosid);
        JsonObject o = data.caseInfo(c, docid);
        o.add("members", Data.GSON.toJsonTree(c.members));
        return o;
    }

    /** For checks: the messages stored for a case, in order. */
    public synchronized List<JsonObject> messages(int sosid) {
        return new ArrayList<>(data.cases.get(sosid).msgs);
    }

    /** For checks: sets the version the update description offers; returns the one it replaced. */
    public synchronized String offerVersion(String version) {
        String was = data.update.version;
        data.update.version = version;
        return was;
    }

    /** Adds a doctor to a case's members, as an assignment by its owner would. */
    public synchronized void addMember(int sosid, int docid) {
        data.cases.get(sosid).members.add(docid);
    }

    /** Doctor docid sends a stored file to a case: a picture (type 30) or a voice (18, its length in seconds); stored and pushed. */
    public JsonObject sendFile(int docid, int sosid, int type, String url, int duration) {
        JsonObject m, v = new JsonObject();
        Set<Integer> to = new HashSet<>();
        synchronized (this) {
            Data.Case c = data.cases.get(sosid);
            m = data.newMsg(c, data.doctor(docid), type);
            v.addProperty("sosid", sosid);
            v.addProperty("url", url);
            if (type == 18) v.addProperty("duration", duration);
            m.getAsJsonArray(type == 18 ? "mp3list" : "piclist").add(v);
            to.addAll(c.members);
            to.remove(docid);
        }
        link.push(to, m);
        return m;
    }

    /** Opens a case for a doctor with other members, as if created and assigned from the app. */
    public synchronized int createCase(int ownerDocid, String patientname, int... members) {
        Data.Case c = data.newCase(ownerDocid, patientname, 0, 0, 0, "1", "");
        creationMsg(c);
        for (int m : members) c.members.add(m);
        return c.sosid;
    }

    /** Doctor docid sends a message of a type (19 text, 11 end of the case, 31/32 alarms ...) to a case; it is stored and pushed. */
    public JsonObject sendMessage(int docid, int sosid, int type, String text) {
        JsonObject m;
        Set<Integer> to = new HashSet<>();
        synchronized (this) {
            Data.Case c = data.cases.get(sosid);
            m = data.newMsg(c, data.doctor(docid), type);
            m.addProperty("text", text);
            if (type == 11) c.status = 3; // the case ends, as an uploaded type 11 ends it
            if (type == 31 || type == 32) { // an alarm raises (and its end clears) the case's monitor page
                c.dataurl = type == 31 ? "/APPService/SOSinfooverview.aspx?SOSID=" + sosid : "";
                m.getAsJsonObject("content").addProperty("dataurl", c.dataurl);
            }
            to.addAll(c.members);
            to.remove(docid);
        }
        link.push(to, m);
        return m;
    }

    private void creationMsg(Data.Case c) {
        JsonObject m = data.newMsg(c, data.doctor(c.ownerDocid), 15);
        m.addProperty("text", c.patientname + " " + (c.sex == 1 ? "男" : c.sex == 2 ? "女" : "") + " " + c.age + "岁");
        m.getAsJsonObject("content").addProperty("sostype", c.sostype);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").trim();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            System.out.println("[http] " + path + " " + p.keySet());
            byte[] file;
            String type = "application/json; charset=utf-8";
            Object reply;
            synchronized (this) {
                file = data.files.get(path);
                reply = file != null ? null : answer(path.substring(path.lastIndexOf('/') + 1), p);
            }
            if (file == null && reply == null && data.update != null && path.equals(data.update.url)) {
                file = Files.readAllBytes(dataFile.toAbsolutePath().getParent().resolve(data.update.apk));
            }
            if (file != null) {
                type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".jpg") ? "image/jpeg" : "application/vnd.android.package-archive";
            } else if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            } else if (reply instanceof String) {
                file = ((String) reply).getBytes(StandardCharsets.UTF_8);
                type = path.endsWith(".xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8";
            } else {
                file = Data.GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", msg);
        return o;
    }

    private static JsonObject ok(JsonObject o) {
        o.addProperty("errorCode", 0);
        o.addProperty("errorMsg", "");
        return o;
    }

    private static JsonObject list(String name, Collection<? extends JsonElement> items) {
        JsonObject o = ok(new JsonObject());
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        o.add(name, a);
        return o;
    }

    private static int num(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    /** The answer to one path: a JsonObject, a String page, or null when there is none. */
    private Object answer(String name, Map<String, String> p) throws IOException {
        Data.Doctor d = p.containsKey("docid") ? data.doctor(num(p, "docid")) : data.doctorByName(p.getOrDefault("strDoctorName", ""));
        Data.Case c = data.cases.get(num(p, p.containsKey("SOSID") ? "SOSID" : "sosid"));
        switch (name) {
            case "DoctorNameLogin":
                if (d == null) return result(1, "用户名不存在");
                if (!d.password.equalsIgnoreCase(p.getOrDefault("strPassword", ""))) return result(2, "密码错误");
                System.out.println("[http] doctor " + d.docid + " (" + d.username + ") logged in");
                return ok(data.docInfo(d));
            case "DoctorLogout":
                if (d == null) return result(1, "用户名不存在");
                System.out.println("[http] doctor " + d.docid + " (" + d.username + ") logged out");
                return ok(new JsonObject());
            case "updateinfo.xml":
                if (data.update == null) return null;
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n<version>" + data.update.version + "</version>\n<url>" + data.update.url + "</url>\n<description>" + data.update.description + "</description>\n</update>\n";
        }
        if (name.equals("GetSOSInfo") || name.equals("GetASOSMsgList") || name.equals("FreeRemindMessage")
                || name.equals("GetDocListBySOSID") || name.equals("SOSinfooverview.aspx")) {
            if (c == null) return result(1, "病例不存在");
        } else if (d == null && !name.equals("GetDocListByHospitalID")) {
            return name.startsWith("Get") || name.startsWith("Update") || name.startsWith("Create") ? result(1, "医生不存在") : null;
        }
        List<JsonObject> out = new ArrayList<>();
        switch (name) {
            case "GetDocInfo":
                return ok(data.docInfo(d));
            case "UpdateDocInfo":
                d.docname = p.getOrDefault("docname", d.docname);
                d.docsex = p.getOrDefault("docsex", d.docsex);
                d.mobilephone = p.getOrDefault("docmobilephone", d.mobilephone);
                if (!p.getOrDefault("docpic", "").isEmpty())
                    d.docpic = data.storeFile(Base64.getMimeDecoder().decode(p.get("docpic")), "jpg");
                return ok(data.docInfo(d));
            case "UpdateDocPass":
                if (!d.password.equalsIgnoreCase(p.getOrDefault("oldpw", ""))) return result(2, "原密码错误");
                if (p.getOrDefault("newpw", "").isEmpty()) return result(3, "新密码为空");
                d.password = p.get("newpw");
                JsonObject o = data.docInfo(d);
                o.addProperty("newpw", d.password);
                return ok(o);
            case "GetHospitalListByDocid":
                for (int h : d.hospitals) {
                    JsonObject e = new JsonObject();
                    e.addProperty("hospitalid", h);
                    out.add(e);
                }
                return list("hoslist", out);
            case "GetHospitalOrgInfoListByDocID": {
                String key = p.getOrDefault("keyword", "");
                for (int hid : d.hospitals) {
                    Data.Hospital h = data.hospital(hid);
                    JsonObject e = new JsonObject();
                    JsonArray deps = new JsonArray();
                    int total = 0;
                    for (Data.Department dep : h.departments) {
                        JsonObject x = new JsonObject();
                        JsonArray docs = new JsonArray();
                        for (Data.Doctor doc : data.doctors)
                            if (doc.hospitalid == hid && doc.departmentid == dep.departmentid && doc.docname.contains(key)) {
                                JsonObject y = new JsonObject();
                                y.addProperty("doctorid", doc.docid);
                                y.addProperty("doctorname", doc.docname);
                                y.addProperty("doctoricon", doc.docpic);
                                y.addProperty("departmentname", dep.departmentname);
                                y.addProperty("departmentnameId", dep.departmentid);
                                y.addProperty("hospitalname", h.hospitalname);
                                docs.add(y);
                            }
                        total += docs.size();
                        x.addProperty("departmentId", dep.departmentid);
                        x.addProperty("departmentname", dep.departmentname);
                        x.addProperty("hospitalname", h.hospitalname);
                        x.add("doctorlist", docs);
                        deps.add(x);
                    }
                    e.addProperty("docId", String.valueOf(d.docid));
                    e.addProperty("hospitalname", h.hospitalname);
                    e.addProperty("totaldoctr", total);
                    e.add("departmentlist", deps);
                    out.add(e);
                }
                return list("hospitallist", out);
            }
            case "GetDocListByHospitalID":
                for (Data.Doctor doc : data.doctors)
                    if (doc.hospitalid == num(p, "hospitalid")) out.add(data.docInfo(doc));
                return list("doclist", out);
            case "GetDocListBySOSID":
            case "FreeRemindMessage":
                if (name.equals("FreeRemindMessage")) c.remind.put(num(p, "docid"), num(p, "remind"));
                for (int id : c.members) {
                    JsonObject e = data.docInfo(data.doctor(id));
                    e.addProperty("sosid", c.sosid);
                    e.addProperty("owner", id == c.ownerDocid ? 1 : 0);
                    e.addProperty("owerDocId", String.valueOf(c.ownerDocid));
                    out.add(e);
                }
                return list("doclist", out);
            case "CreateSOSEx": {
                Data.Case n = data.newCase(d.docid, p.getOrDefault("patientname", ""), num(p, "sex"), num(p, "age"),
                        num(p, "sos_type"), p.getOrDefault("sosway", ""), p.getOrDefault("timedevcieid", ""));
                creationMsg(n);
                return list("msglst", n.msgs);
            }
            case "GetSOSCurrentList":
            case "GetHistorySOSList": {
                boolean history = name.equals("GetHistorySOSList");
                List<Data.Case> all = new ArrayList<>(data.cases.values());
                Collections.reverse(all);
                int start = num(p, "start_sosid"), n = history ? num(p, "numtoread") : Integer.MAX_VALUE;
                for (Data.Case k : all)
                    if (k.members.contains(d.docid) && out.size() < n && (history ? k.status == 3 && (start == 0 || k.sosid < start)
                            && k.patientname.contains(p.getOrDefault("keyword", "")) : k.status != 3))
                        out.add(data.caseInfo(k, d.docid));
                return list("soslist", out);
            }
            case "GetASOSMsgList": {
                int start = num(p, "start_msgid"), n = num(p, "num");
                for (JsonObject m : c.msgs)
                    if (m.get("msgid").getAsInt() > start && out.size() < n) out.add(m);
                return list("msglst", out);
            }
            case "GetSOSInfo": {
                JsonObject i = ok(new JsonObject());
                i.addProperty("patientname", c.patientname);
                i.addProperty("age", c.age);
                i.addProperty("sex", c.sex);
                i.addProperty("sosway", c.sosway);
                i.addProperty("sostype", c.sostype);
                i.addProperty("deviceserial", c.deviceserial);
                i.addProperty("hospitalid", c.hospitalid);
                return i;
            }
            case "SOSinfooverview.aspx":
                return overview(c);
        }
        return null;
    }

    /** The case overview page: the patient, the members and every message in order. */
    private String overview(Data.Case c) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>病例概览</title></head><body>");
        b.append("<h3>").append(esc(c.patientname)).append(" ").append(c.sex == 1 ? "男" : c.sex == 2 ? "女" : "")
                .append(" ").append(c.age).append("岁</h3><p>创建时间 ").append(c.creattime).append("，状态 ")
                .append(c.status == 3 ? "已结束" : c.status == 2 ? "已转诊" : "急救中").append("</p><p>成员：");
        for (int id : c.members) b.append(esc(data.doctor(id).docname)).append(id == c.ownerDocid ? "(负责) " : " ");
        b.append("</p><table border=\"1\"><tr><th>时间</th><th>医生</th><th>类型</th><th>内容</th></tr>");
        for (JsonObject m : c.msgs) {
            JsonElement t = m.get("text");
            b.append("<tr><td>").append(m.get("msgsubmitTime").getAsString()).append("</td><td>").append(esc(m.get("docname").getAsString()))
                    .append("</td><td>").append(m.get("type").getAsInt()).append("</td><td>")
                    .append(esc(t == null || t.isJsonNull() ? "" : t.getAsString())).append(" ");
            for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("content").entrySet())
                b.append(esc(e.getKey() + "=" + (e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()))).append(" ");
            for (JsonElement pic : m.getAsJsonArray("piclist"))
                b.append("<img width=\"120\" src=\"").append(pic.getAsJsonObject().get("url").getAsString()).append("\">");
            for (JsonElement v : m.getAsJsonArray("mp3list"))
                b.append("<a href=\"").append(v.getAsJsonObject().get("url").getAsString()).append("\">语音</a>");
            b.append("</td></tr>");
        }
        return b.append("</table></body></html>").toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
