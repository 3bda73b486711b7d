// Stands in for the mall's back end: the PHP API (/api/v*/...php), the HTML pages the app's
// WebViews open, the magazines, and placeholder images for every image URL handed out.
package mallstub;

import mallstub.MallStub.Req;
import mallstub.MallStub.Resp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Web {

    private final Store s;

    Web(Store s) {
        this.s = s;
    }

    Resp get(String path, Req r) {
        switch (path) {
            case "/api/v6/about.php":
                return Out.jsonResp("about", List.of(Out.row("title", s.setting("about_title"),
                        "content", s.setting("about_content"), "thumbnail", media("about", "1"))));
            case "/api/v3/contact.php":
                return Out.jsonResp("contact", List.of(Out.row("address", s.setting("contact_address"))));
            case "/api/v5/category.php": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> c : s.table("categories")) {
                    rows.add(Out.row("keyid", c.get("keyid"), "category", c.get("category"), "thumbnail", media("category", c.get("keyid"))));
                }
                return Out.jsonResp("category", rows);
            }
            case "/api/v5/directory.php": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> t : s.table("tenants")) {
                    rows.add(Out.row("keyid", t.get("keyid"), "category", t.get("category"), "floor", t.get("floor"),
                            "store_number", t.get("store_number"), "phone", t.get("phone"), "banner", media("tenant", t.get("keyid")),
                            "description", t.get("description"), "name", t.get("name"), "whatsapp", t.get("whatsapp"),
                            "ecatalogue", fill(t.get("ecatalogue"))));
                }
                return Out.jsonResp("directory", rows);
            }
            case "/api/v7/home.php": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> b : s.table("banners")) {
                    Map<String, String> e = s.find("events", "keyid", b.get("event"));
                    if (e == null) continue;
                    rows.add(Out.row("mobile", media("banner", e.get("keyid")),
                            "url", s.setting("web") + "/whatson/" + e.get("keyid") + "-" + slug(e.get("title"))));
                }
                return Out.jsonResp("homebanner", rows);
            }
            case "/api/v8/scxapi.php":
                if (r.get("api").equals("scxcategories")) {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> c : s.table("scxcategories")) {
                        rows.add(Out.row("thumbnail", media("scxcategory", c.get("id")), "category", c.get("category"), "id", c.get("id")));
                    }
                    return Out.jsonResp("scxcategories", rows);
                }
                if (r.get("api").equals("scxpromotion")) return articles("promotion", "promotions", "promotion", r.get("category"));
                return notFound(path);
            case "/api/v1/whatsnew.php": return articles("whatsnew", "whatsnew", "whatsnew", "");
            case "/api/v2/whatson.php": return articles("whatson", "events", "event", "");
            case "/api/v12/magazines.php": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> m : s.table("magazines")) {
                    rows.add(Out.row("keyid", m.get("keyid"), "title", m.get("title"), "thumbnail", media("magazine", m.get("keyid")),
                            "file", m.get("file"), "url", s.setting("web") + "/media/files/magazines/" + m.get("file")));
                }
                return Out.jsonResp("magazines", rows);
            }
            case "/magazines":
            case "/magazines/": {
                StringBuilder b = new StringBuilder("<ul>");
                for (Map<String, String> m : s.table("magazines")) {
                    b.append("<li><a href=\"").append(s.setting("web")).append("/media/files/magazines/").append(Out.xml(m.get("file")))
                            .append("\">").append(Out.xml(m.get("title"))).append("</a></li>");
                }
                return html("e-Magazine", b.append("</ul>").toString());
            }
            default:
                break;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (lower.endsWith(".htm") || lower.endsWith(".html")) return page(last.substring(0, last.lastIndexOf('.')));
        if (path.startsWith("/whatson/")) {
            Map<String, String> e = s.find("events", "keyid", last.split("-")[0]);
            return e == null ? notFound(path) : html(e.get("title"), "<p>" + Out.xml(e.get("content")) + "</p>");
        }
        if (path.startsWith("/catalogue/")) {
            Map<String, String> t = s.find("tenants", "keyid", last);
            return t == null ? notFound(path) : html("Katalog " + t.get("name"), "<p>" + Out.xml(t.get("description")) + "</p>");
        }
        if (lower.endsWith(".pdf")) return new Resp(200, "application/pdf", pdf(last));
        for (String ext : new String[]{"png", "jpg", "jpeg", "gif"}) {
            if (lower.endsWith("." + ext)) {
                String format = ext.equals("jpeg") ? "jpg" : ext;
                byte[] up = s.uploads.get(path);
                if (up != null) return new Resp(200, "image/jpeg", up);
                String dir = path.substring(0, path.lastIndexOf('/'));
                String kind = dir.substring(dir.lastIndexOf('/') + 1);
                return new Resp(200, Out.type(format), Out.placeholder(kind, last, word(kind, last.substring(0, last.lastIndexOf('.'))), format));
            }
        }
        return notFound(path);
    }

    /** The member card (and profile photo): /ws_scx/card/member/<username>.jpg */
    Resp card(String file) {
        String username = file.endsWith(".jpg") ? file.substring(0, file.length() - 4) : file;
        Store.Member m = s.byUsername(username);
        if (m == null) return notFound("/ws_scx/card/member/" + file);
        return new Resp(200, "image/jpeg", Out.card(m));
    }

    /** The table's articles; with a category (SCX promotions of one SCX category) only that category's. */
    private Resp articles(String key, String table, String kind, String category) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> a : s.table(table)) {
            if (!category.isEmpty() && !category.equals(a.get("category"))) continue;
            rows.add(Out.row("keyid", a.get("keyid"), "thumbnail", media(kind, a.get("keyid")), "title", a.get("title"),
                    "content", a.get("content")));
        }
        return Out.jsonResp(key, rows);
    }

    private Resp page(String name) {
        boolean en = name.endsWith("_english");
        Map<String, String> p = s.find("pages", "name", en ? name.substring(0, name.length() - "_english".length()) : name);
        if (p == null) return notFound(name);
        String body = Out.xml(p.get(en ? "body_en" : "body_id")).replace("\n", "<br>");
        return html(p.get(en ? "title_en" : "title_id"), "<p>" + body + "</p>");
    }

    /** What a placeholder shows: the category's name, the menu's name (its file's), else the kind and the item. */
    private String word(String kind, String id) {
        Map<String, String> c = kind.equals("category") ? s.find("categories", "keyid", id)
                : kind.equals("scxcategory") ? s.find("scxcategories", "id", id) : null;
        if (c != null) return c.get("category");
        return (kind.equals("menu") ? id.replace('-', ' ') : kind + " " + id).toUpperCase(Locale.ROOT);
    }

    private String media(String kind, String id) {
        return s.setting("web") + "/media/" + kind + "/" + id + ".png";
    }

    private String fill(String v) {
        return v.replace("{web}", s.setting("web")).replace("{scx}", s.setting("scx"));
    }

    private static String slug(String t) {
        return t.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private static Resp html(String title, String body) {
        return Resp.text(Out.HTML, "<!-- stand-in for the mall's back end -->\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + Out.xml(title) + "</title></head><body><h1>"
                + Out.xml(title) + "</h1>" + body + "</body></html>");
    }

    private static Resp notFound(String what) {
        return new Resp(404, Out.HTML, ("<html><body>Not found: " + Out.xml(what) + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF naming the file. */
    private static byte[] pdf(String name) {
        String text = "(" + name.replaceAll("[()\\\\]", "") + ") Tj";
        String stream = "BT /F1 18 Tf 72 720 Td " + text + " ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
