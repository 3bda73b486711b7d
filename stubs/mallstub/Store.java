// Stands in for the mall's back end (PHP API and ASMX web service): the in-memory state of the
// stand-in, loaded from seed.tsv at start and changed by the requests (reset on restart).
package mallstub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

final class Store {

    /** A member of the loyalty programme. */
    static final class Member {
        String username, mobile, pinMd5, name, email, cardDesc, expiry, validId;
        int points, luckydip, photoVersion;
        boolean shake; // lucky dips drawn by shaking the phone rather than by tapping the gift
        byte[] photo; // last uploaded photo (JPEG bytes), or null
    }

    /** A voucher a member owns (from points, a code, an event, a game or a lucky dip). */
    static final class Owned {
        String novoucher, username, nama, howtouse, remark, expiry, source, imageId;
        int nilai, total, left;
    }

    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    final List<Member> members = new ArrayList<>();
    final List<Owned> owned = new ArrayList<>();
    /** Event rows: username, kind, createtime, text (reward = points spent, evoucher = voucher events). */
    final List<Map<String, String>> history = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();            // mobile -> verification code
    final Set<String> reminders = new HashSet<>();                // username|novoucher
    final Map<String, Set<String>> codeUsers = new HashMap<>();   // voucher code -> usernames
    final Map<String, Integer> plays = new HashMap<>();           // username|idgames|yyyyMMdd -> losing prize plays
    final Set<String> gameWinners = new HashSet<>();              // username|idgames
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<Map<String, String>> bookings = new ArrayList<>();
    final List<Map<String, String>> momReservations = new ArrayList<>();
    final List<Map<String, String>> visits = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();          // path -> uploaded image
    final Random random = new Random();
    int seq = 1000;

    static Store load() throws IOException {
        Store s = new Store();
        s.parse(readSeed());
        s.init();
        return s;
    }

    private static String readSeed() throws IOException {
        String prop = System.getProperty("mallstub.data");
        List<Path> candidates = new ArrayList<>();
        if (prop != null && !prop.isEmpty()) candidates.add(Paths.get(prop));
        candidates.add(Paths.get("stubs", "mallstub", "seed.tsv"));
        candidates.add(Paths.get("mallstub", "seed.tsv"));
        for (Path p : candidates) {
            if (Files.isRegularFile(p)) return Files.readString(p, StandardCharsets.UTF_8);
        }
        try (InputStream in = Store.class.getResourceAsStream("seed.tsv")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        throw new IOException("mallstub: seed.tsv not found (set -Dmallstub.data=<file>; tried " + candidates + ")");
    }

    private void parse(String text) {
        List<String> cols = null;
        List<Map<String, String>> rows = null;
        for (String line : text.split("\r?\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (line.startsWith("@")) {
                cols = new ArrayList<>(Arrays.asList(cells).subList(1, cells.length));
                rows = new ArrayList<>();
                tables.put(cells[0].substring(1), rows);
                continue;
            }
            if (rows == null) continue;
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < cols.size(); i++) {
                String v = i < cells.length ? cells[i].trim() : "";
                if (v.equals("-")) v = "";
                row.put(cols.get(i), v.replace("\\n", "\n").replace("\\t", "\t"));
            }
            rows.add(row);
        }
        for (Map<String, String> r : table("settings")) settings.put(r.get("key"), r.get("value"));
    }

    private void init() {
        for (Map<String, String> r : table("members")) {
            Member m = new Member();
            m.username = r.get("username");
            m.mobile = r.get("mobile");
            m.pinMd5 = r.get("pin_md5");
            m.name = r.get("name");
            m.email = r.get("email");
            m.points = num(r.get("points"));
            m.cardDesc = r.get("card_desc");
            m.expiry = r.get("expiry");
            m.validId = r.get("valid_idcard");
            m.luckydip = num(r.get("luckydip"));
            m.shake = "Y".equals(r.get("shake"));
            members.add(m);
        }
        for (Map<String, String> o : table("offers")) o.put("total", o.get("quota"));
    }

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, String> find(String table, String col, String value) {
        for (Map<String, String> r : table(table)) if (r.get(col).equals(value)) return r;
        return null;
    }

    String setting(String key) {
        return settings.getOrDefault(key, "");
    }

    // ---- members

    Member byMobile(String mobile) {
        String m = normaliseMobile(mobile);
        for (Member x : members) if (x.mobile.equals(m)) return x;
        return null;
    }

    Member byUsername(String username) {
        for (Member x : members) if (x.username.equals(username)) return x;
        return null;
    }

    /** cardno is username + mobile; usernames all have the same length, so the prefix decides
     *  (this keeps working after a mobile change, while the app still holds the old cardno). */
    Member byCardno(String cardno) {
        if (cardno == null || cardno.isEmpty()) return null;
        for (Member x : members) if (cardno.equals(x.username + x.mobile)) return x;
        for (Member x : members) if (cardno.startsWith(x.username)) return x;
        return null;
    }

    Member createMember(String mobile, String name, String email, String pinMd5) {
        int max = 100000;
        String prefix = setting("username_prefix");
        for (Member x : members) {
            if (x.username.startsWith(prefix)) max = Math.max(max, num(x.username.substring(prefix.length())));
        }
        Member m = new Member();
        m.username = prefix + (max + 1);
        m.mobile = normaliseMobile(mobile);
        m.name = name;
        m.email = email;
        m.pinMd5 = pinMd5;
        m.points = num(setting("new_points"));
        m.cardDesc = setting("new_card_desc");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, Math.max(1, num(setting("new_validity_months"))));
        m.expiry = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        m.validId = "N";
        members.add(m);
        return m;
    }

    static String normaliseMobile(String s) {
        if (s == null) return "";
        String m = s.replace("+", "").replace(" ", "").replace("-", "").trim();
        if (m.startsWith("0")) m = "62" + m.substring(1);
        if (m.startsWith("8")) m = "62" + m;
        return m;
    }

    /** The daily security code: md5(x + salt + yyyyMMdd). Yesterday and tomorrow are accepted
     *  so a call made around midnight still passes. */
    boolean securityOk(String x, String code) {
        if (x == null || code == null) return false;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        for (int i = 0; i < 3; i++) {
            if (Out.md5(x + setting("salt") + f.format(c.getTime())).equalsIgnoreCase(code.trim())) return true;
            c.add(Calendar.DATE, 1);
        }
        return false;
    }

    // ---- vouchers and history

    Owned grant(Member m, String source, String nama, int nilai, String howtouse, String remark, int validDays, String imageId) {
        for (Owned o : owned) {
            if (o.username.equals(m.username) && o.source.equals(source) && o.left > 0) {
                o.left++;
                o.total++;
                log(m, "evoucher", "Mendapat " + nama);
                return o;
            }
        }
        Owned o = new Owned();
        o.novoucher = String.format("VC%08d", ++seq);
        o.username = m.username;
        o.source = source;
        o.nama = nama;
        o.nilai = nilai;
        o.howtouse = howtouse;
        o.remark = remark;
        o.imageId = imageId;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, Math.max(1, validDays));
        o.expiry = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime()) + " 23:59:59";
        o.total = 1;
        o.left = 1;
        owned.add(o);
        log(m, "evoucher", "Mendapat " + nama);
        return o;
    }

    void log(Member m, String kind, String text) {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("username", m.username);
        h.put("kind", kind);
        h.put("createtime", now());
        h.put("text", text);
        history.add(h);
    }

    static String now() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
