/*
 * Stands in for the app's hospital server (which can't be had here): the data it keeps.
 * Doctors, hospitals, departments and the update description come from stubs/server/data.json;
 * cases, messages and uploaded files are kept in memory while it runs.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

class Data {
    static class Department { int departmentid; String departmentname; }
    static class Hospital { int hospitalid; String hospitalname; List<Department> departments; }
    static class Doctor {
        int docid, hospitalid, departmentid;
        String username, password, docname, docsex, title, mobilephone, docpic = "";
        List<Integer> hospitals;
    }
    static class Update { String version, description, url, apk; }
    static class Case {
        int sosid, ownerDocid, age, sex, sostype, status = 1; // status: 1 open, 2 transferred, 3 ended
        String patientname, sosway, deviceserial = "", hospitalid = "", creattime, dataurl = ""; // dataurl: monitor page while an alarm (31) is raised
        Set<Integer> members = new LinkedHashSet<>();
        Map<Integer, Integer> remind = new HashMap<>();
        List<JsonObject> msgs = new ArrayList<>();
    }

    List<Hospital> hospitals;
    List<Doctor> doctors;
    Update update;
    transient Map<Integer, Case> cases;
    transient Map<String, byte[]> files;
    transient int nextFile;

    static final Gson GSON = new Gson();

    static Data load(Path file) throws Exception {
        try (Reader r = Files.newBufferedReader(file)) {
            Data d = GSON.fromJson(r, Data.class);
            d.cases = new TreeMap<>();
            d.files = new HashMap<>();
            return d;
        }
    }

    Doctor doctor(int docid) {
        for (Doctor d : doctors) if (d.docid == docid) return d;
        return null;
    }

    Doctor doctorByName(String username) {
        for (Doctor d : doctors) if (d.username.equals(username)) return d;
        return null;
    }

    Hospital hospital(int id) {
        for (Hospital h : hospitals) if (h.hospitalid == id) return h;
        return null;
    }

    String departmentName(Doctor d) {
        Hospital h = hospital(d.hospitalid);
        if (h != null) for (Department p : h.departments) if (p.departmentid == d.departmentid) return p.departmentname;
        return "";
    }

    /** A doctor as DocInfoEntity reads it. */
    JsonObject docInfo(Doctor d) {
        JsonObject o = new JsonObject();
        o.addProperty("docid", d.docid);
        o.addProperty("docname", d.docname);
        o.addProperty("docpic", d.docpic);
        o.addProperty("department", departmentName(d));
        o.addProperty("title", d.title);
        o.addProperty("docsex", d.docsex);
        o.addProperty("mobilephone", d.mobilephone);
        o.addProperty("hospitalid", d.hospitalid);
        return o;
    }

    /** Stores bytes and returns the path under which they are served. */
    String storeFile(byte[] bytes, String ext) {
        String path = "/Files/" + (++nextFile) + "." + ext;
        files.put(path, bytes);
        return path;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    Case newCase(int owner, String patientname, int sex, int age, int sostype, String sosway, String deviceserial) {
        Case c = new Case();
        c.sosid = cases.isEmpty() ? 1 : ((TreeMap<Integer, Case>) cases).lastKey() + 1;
        c.ownerDocid = owner;
        c.patientname = patientname;
        c.sex = sex;
        c.age = age;
        c.sostype = sostype;
        c.sosway = sosway;
        c.deviceserial = deviceserial;
        c.creattime = now();
        c.members.add(owner);
        cases.put(c.sosid, c);
        return c;
    }

    /** A new message of a case from a doctor, with the next message id of that case. */
    JsonObject newMsg(Case c, Doctor d, int type) {
        JsonObject m = new JsonObject();
        m.addProperty("sosid", c.sosid);
        m.addProperty("msgid", c.msgs.size() + 1);
        m.addProperty("docid", d.docid);
        m.addProperty("docname", d.docname);
        m.addProperty("docpic", d.docpic);
        m.addProperty("msgsubmitTime", now());
        m.addProperty("type", type);
        m.addProperty("hospitalid", c.hospitalid);
        m.addProperty("deviceserial", c.deviceserial);
        m.add("content", new JsonObject());
        m.add("mp3list", new JsonArray());
        m.add("piclist", new JsonArray());
        m.add("doclst", new JsonArray());
        c.msgs.add(m);
        return m;
    }

    /** A case as CurrentSOSEntity reads it, seen by doctor docid. */
    JsonObject caseInfo(Case c, int docid) {
        Doctor owner = doctor(c.ownerDocid);
        JsonObject o = new JsonObject();
        o.addProperty("sosid", c.sosid);
        o.addProperty("Owner_Docid", c.ownerDocid);
        o.addProperty("Owner_Docname", owner.docname);
        o.addProperty("operatorname", owner.docname);
        o.addProperty("patientname", c.patientname);
        o.addProperty("age", c.age);
        o.addProperty("sex", c.sex);
        o.addProperty("sostype", c.sostype);
        o.addProperty("sosway", c.sosway);
        o.addProperty("sos_status", c.status);
        o.addProperty("remind", c.remind.getOrDefault(docid, 0)); // 1: this doctor freed himself from reminders
        o.addProperty("totalmessagenum", c.msgs.size());
        o.addProperty("docid", docid);
        o.addProperty("docname", doctor(docid).docname);
        o.addProperty("creattime", c.creattime);
        o.addProperty("dataurl", c.dataurl);
        o.addProperty("hospitalid", c.hospitalid);
        o.addProperty("deviceserial", c.deviceserial);
        return o;
    }

    private static final Map<String, Integer> METHOD_TYPES = Map.of(
            "ApplyCatheterizationRoom", 9, "ConfirmCatheterizationRoom", 10, "SubmitABasicMsg", 34);
    private static final Map<Integer, String> RECORDS = Map.of(25, "CT", 26, "JiZhenCT", 27, "XTRS", 28, "CZRS");
    private static final Set<String> HEAD = Set.of("Method", "sosid", "docid", "type", "version", "NewDataSet", "addlist", "deletelist");

    /**
     * Reads one upload as tcp/XMLFactory writes it, applies it to its case and stores it as a
     * message. Returns the stored message and fills recipients with the members to push it to.
     */
    JsonObject upload(byte[] xml, int sender, Set<Integer> recipients) throws Exception {
        Element app = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getDocumentElement();
        Map<String, Element> kids = new LinkedHashMap<>();
        for (Element e : children(app)) kids.put(e.getTagName().trim(), e);
        Case c = cases.get(Integer.parseInt(text(kids.get("sosid"))));
        Doctor d = doctor(sender);
        if (c == null || d == null || !c.members.contains(sender)) throw new IllegalArgumentException("not a member");
        int type = kids.containsKey("type") ? Integer.parseInt(text(kids.get("type")))
                : METHOD_TYPES.getOrDefault(text(kids.get("Method")), 0);
        recipients.addAll(c.members);
        JsonObject m = newMsg(c, d, type);
        try {
            apply(c, m, kids, type, sender);
        } catch (Exception e) {
            c.msgs.remove(m);
            throw e;
        }
        recipients.addAll(c.members);
        recipients.remove(sender);
        return m;
    }

    private void apply(Case c, JsonObject m, Map<String, Element> kids, int type, int sender) {
        JsonObject content = m.getAsJsonObject("content");
        Element set = kids.get("NewDataSet");
        if (set != null) {
            for (Element e : children(set)) {
                String tag = e.getTagName();
                if (tag.equals("content")) {
                    for (Element f : children(e)) content.add(f.getTagName().trim(), value(f));
                } else if (tag.equals("txt")) {
                    m.addProperty("text", unescape(text(e)));
                } else if (tag.equals("img")) {
                    for (Element f : children(e)) {
                        JsonObject p = new JsonObject();
                        p.addProperty("sosid", c.sosid);
                        p.addProperty("url", storeFile(Base64.getMimeDecoder().decode(text(f)), "jpg"));
                        m.getAsJsonArray("piclist").add(p);
                    }
                } else if (tag.equals("mp3")) {
                    for (Element f : children(e)) {
                        JsonObject v = new JsonObject();
                        v.addProperty("sosid", c.sosid);
                        v.addProperty("url", storeFile(Base64.getMimeDecoder().decode(text(child(f, "mp3data"))), "mp3"));
                        v.addProperty("duration", Integer.parseInt(text(child(f, "mp3duration"))));
                        m.getAsJsonArray("mp3list").add(v);
                    }
                }
            }
        }
        JsonObject extra = new JsonObject();
        for (Map.Entry<String, Element> e : kids.entrySet())
            if (!HEAD.contains(e.getKey())) extra.add(e.getKey(), value(e.getValue()));
        if (RECORDS.containsKey(type)) content.add(RECORDS.get(type), extra);
        else for (Map.Entry<String, JsonElement> e : extra.entrySet()) content.add(e.getKey(), e.getValue());
        switch (type) {
            case 11: c.status = 3; break;
            case 12:
            case 13:
                for (Element f : children(kids.get(type == 12 ? "addlist" : "deletelist"))) {
                    Doctor x = doctor(Integer.parseInt(text(f)));
                    if (x == null) continue;
                    if (type == 12) c.members.add(x.docid); else if (x.docid != c.ownerDocid) c.members.remove(x.docid);
                    m.getAsJsonArray("doclst").add(docInfo(x));
                }
                break;
            case 14: if (sender != c.ownerDocid) c.members.remove(sender); break;
            case 17: {
                Doctor x = doctor(content.get("new_owner_docid").getAsInt());
                if (x != null) {
                    c.ownerDocid = x.docid;
                    c.members.add(x.docid);
                    m.getAsJsonArray("doclst").add(docInfo(x));
                }
                c.sostype = content.get("sostype").getAsInt();
                c.status = 2;
                break;
            }
            case 20: {
                int g = grace(content); // risk layer (fenceng) of the in-hospital score: low <= 108 < middle <= 140 < high
                content.addProperty("GraceValue", g);
                content.addProperty("fenceng", g <= 108 ? 1 : g <= 140 ? 2 : 3);
                break;
            }
            case 21: {
                JsonObject n = new JsonObject();
                int score = 0;
                for (String k : new ArrayList<>(content.keySet()))
                    if (k.startsWith("NIHSS")) {
                        JsonElement v = content.remove(k);
                        n.add(k, v);
                        if (!k.endsWith("txt") && v.getAsInt() != 9) score += v.getAsInt(); // 9: untestable, no points
                    }
                n.addProperty("NIHSSScore", score);
                content.add("NIHSS", n);
                break;
            }
            case 22:
                c.sostype = content.get("sostype").getAsInt();
                content.addProperty("zhenduantype", c.sostype / 10);
                break;
            case 33: c.patientname = content.get("patientname").getAsString(); break;
            case 34:
                c.hospitalid = content.get("hospitalid").getAsString();
                c.deviceserial = content.get("deviceserial").getAsString();
                m.addProperty("hospitalid", c.hospitalid);
                m.addProperty("deviceserial", c.deviceserial);
                break;
        }
    }

    /** GRACE in-hospital score from what a type 20 record carries (Cr as "value|unit"). */
    static int grace(JsonObject c) {
        String[] cr = c.get("Cr").getAsString().split("\\|");
        double crv = cr[0].isEmpty() ? 0 : Double.parseDouble(cr[0]);
        if (cr.length > 1 && cr[1].toLowerCase().contains("mol")) crv /= 88.4;
        int s = band(c.get("age").getAsDouble(), new double[]{30, 40, 50, 60, 70, 80, 90}, new int[]{0, 8, 25, 41, 58, 75, 91, 100})
                + band(c.get("xinlv").getAsDouble(), new double[]{50, 70, 90, 110, 150, 200}, new int[]{0, 3, 9, 15, 24, 38, 46})
                + band(c.get("gaoya").getAsDouble(), new double[]{80, 100, 120, 140, 160, 200}, new int[]{58, 53, 43, 34, 24, 10, 0})
                + band(crv, new double[]{0.4, 0.8, 1.2, 1.6, 2, 4}, new int[]{1, 4, 7, 10, 13, 21, 28})
                + Math.max(0, c.get("killip").getAsInt());
        for (String a : c.get("GraceAuxiliary").getAsString().split("\\|"))
            s += a.equals("1") ? 39 : a.equals("2") ? 28 : a.equals("3") ? 14 : 0;
        return s;
    }

    private static int band(double v, double[] limits, int[] points) {
        int i = 0;
        while (i < limits.length && v >= limits[i]) i++;
        return points[i];
    }

    /** A leaf as its text; an element with children as a list of objects (e.g. complicationlist). */
    private static JsonElement value(Element e) {
        List<Element> kids = children(e);
        if (kids.isEmpty()) return new com.google.gson.JsonPrimitive(unescape(text(e)));
        JsonArray a = new JsonArray();
        for (Element k : kids) {
            JsonObject o = new JsonObject();
            for (Element f : children(k)) o.add(f.getTagName().trim(), value(f));
            a.add(o);
        }
        return a;
    }

    /** The app escapes free text for JSON before writing it (FileUtils.string2Json). */
    private static String unescape(String s) {
        try {
            return JsonParser.parseString("\"" + s + "\"").getAsString();
        } catch (Exception e) {
            return s;
        }
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) l.add((Element) n);
        return l;
    }

    private static Element child(Element e, String tag) {
        for (Element k : children(e)) if (k.getTagName().equals(tag)) return k;
        throw new IllegalArgumentException("no " + tag);
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent();
    }
}
