// Stands in for the mall's back end (PHP API and ASMX web service): the answer formats it
// speaks (raw JSON, the ASMX string envelope, vw_data XML) and its placeholder images.
package mallstub;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the answers as `MallStub.Resp` values with their content types: a JSON object holding one
 * array of rows made by `row()` with every value a string, an XML envelope around one escaped
 * string, or a `NewDataSet` document of `vw_data` rows. It also draws placeholder images and
 * member cards with Java2D, colouring them from the hash codes of the kind and item and falling
 * back to a disc or no text when fonts fail, then encodes them through `ImageIO`.
 */
final class Out {

    static final String JSON = "application/json; charset=utf-8";
    static final String XML = "text/xml; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";
    static final String DECL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private Out() {
    }

    /** A row of string fields, in order: row("k1", v1, "k2", v2, ...). */
    static Map<String, String> row(Object... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        return m;
    }

    /** {"key":[{...},{...}]} with every value a JSON string. */
    static String json(String key, List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("{\"").append(esc(key)).append("\":[");
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) b.append(',');
            b.append('{');
            int j = 0;
            for (Map.Entry<String, String> e : rows.get(i).entrySet()) {
                if (j++ > 0) b.append(',');
                b.append('"').append(esc(e.getKey())).append("\":\"").append(esc(e.getValue())).append('"');
            }
            b.append('}');
        }
        return b.append("]}").toString();
    }

    static String json(String key, Map<String, String> one) {
        List<Map<String, String>> l = new ArrayList<>();
        l.add(one);
        return json(key, l);
    }

    /** {"data":[{"result":"..."}]} */
    static MallStub.Resp result(String result) {
        return MallStub.Resp.text(JSON, json("data", row("result", result)));
    }

    static MallStub.Resp jsonResp(String key, List<Map<String, String>> rows) {
        return MallStub.Resp.text(JSON, json(key, rows));
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '/': b.append("/"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.toString();
    }

    /** The ASMX string envelope: the content starts at index 75; "" gives the self-closing form. */
    static MallStub.Resp asmx(String content) {
        String body = content == null || content.isEmpty()
                ? DECL + "\n<string xmlns=\"http://tempuri.org/\" />"
                : DECL + "\n<string xmlns=\"http://tempuri.org/\">" + xml(content) + "</string>";
        return MallStub.Resp.text(XML, body);
    }

    /** A DataSet-like document whose vw_data rows sit under the root (no DOCTYPE). */
    static MallStub.Resp vwData(List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder(DECL).append("\n<NewDataSet xmlns=\"http://tempuri.org/\">");
        for (Map<String, String> r : rows) {
            b.append("\n  <vw_data>");
            for (Map.Entry<String, String> e : r.entrySet()) {
                b.append('<').append(e.getKey()).append('>').append(xml(e.getValue())).append("</").append(e.getKey()).append('>');
            }
            b.append("</vw_data>");
        }
        return MallStub.Resp.text(XML, b.append("\n</NewDataSet>").toString());
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- images

    /** A colour per kind of image (the folder name), a shade per item. */
    static Color colour(String kind, String id) {
        float hue = (Math.abs(kind.hashCode()) % 360) / 360f;
        float bright = 0.55f + (Math.abs(id.hashCode()) % 30) / 100f;
        return Color.getHSBColor(hue, 0.6f, bright);
    }

    /** A solid placeholder: background of the kind's colour with the word that says what it shows, format png/jpg/gif. */
    static byte[] placeholder(String kind, String id, String word, String format) {
        int w = 480, h = 270;
        BufferedImage img = new BufferedImage(w, h, format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colour(kind, id));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        try {
            int size = 72;
            do {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size -= 4));
            } while (g.getFontMetrics().stringWidth(word) > w - 40 && size > 12);
            g.drawString(word, (w - g.getFontMetrics().stringWidth(word)) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 8);
        } catch (RuntimeException | Error e) {
            g.fillOval(w / 2 - 60, h / 2 - 60, 120, 120); // no fonts on this machine: a light disc instead
        }
        g.dispose();
        return encode(img, format);
    }

    /** The member card: the card type's colour, the member's photo (or a disc whose colour
     *  follows the photo version), name and username. */
    static byte[] card(Store.Member m) {
        int w = 640, h = 400;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colour("card", m.cardDesc));
        g.fillRect(0, 0, w, h);
        BufferedImage photo = null;
        if (m.photo != null) {
            try {
                photo = ImageIO.read(new ByteArrayInputStream(m.photo));
            } catch (IOException | RuntimeException e) {
                photo = null;
            }
        }
        if (photo != null) {
            g.drawImage(photo, 40, 80, 200, 240, null);
        } else {
            g.setColor(colour("photo", m.username + "#" + m.photoVersion));
            g.fillOval(40, 100, 200, 200);
        }
        g.setColor(Color.WHITE);
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
            g.drawString(m.name, 270, 180);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
            g.drawString(m.username, 270, 230);
            g.drawString(m.cardDesc, 270, 270);
        } catch (RuntimeException | Error e) {
            // no fonts on this machine: the card stays without text
        }
        g.dispose();
        return encode(img, "jpg");
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            if (!ImageIO.write(img, format.equals("jpg") ? "jpeg" : format, o)) throw new IOException("no writer for " + format);
            return o.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String type(String format) {
        switch (format) {
            case "jpg": return "image/jpeg";
            case "gif": return "image/gif";
            default: return "image/png";
        }
    }
}
