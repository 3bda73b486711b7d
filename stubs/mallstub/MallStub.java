// Stands in for the mall's back end (PHP API and ASMX web service): an HTTP server on
// 127.0.0.1:80 that answers every call the app makes, on every host name the app uses
// (they resolve here through stubs/hosts given to the JVM as -Djdk.net.hosts.file).
package mallstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MallStub {

    /** System property set once the stand-in runs in this JVM (shared by all class loaders). */
    public static final String RUNNING = "mallstub.running";

    private static HttpServer server;
    private static Store store;

    private MallStub() {
    }

    /** Starts the stand-in on 127.0.0.1:80 (or -Dmallstub.addr, -Dmallstub.port) and blocks. */
    public static void main(String[] args) throws Exception {
        int port = port();
        start(port);
        System.out.println("mallstub: listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Starts the stand-in in-process once per JVM. Safe to call from several class loaders:
     *  the flag is a system property, and a port already taken counts as "already running". */
    public static synchronized void startOnce() {
        synchronized (System.class) {
            if (System.getProperty(RUNNING) != null) return;
            try {
                start(port());
            } catch (BindException e) {
                // another class loader (or process) already serves the port
            } catch (IOException e) {
                throw new IllegalStateException("mallstub: cannot start", e);
            }
            System.setProperty(RUNNING, "true");
        }
    }

    /** The visits the app has posted (path_history_json): member, note and time, for the tests to check. */
    public static List<Map<String, String>> visits() {
        synchronized (store) {
            return new ArrayList<>(store.visits);
        }
    }

    static int port() {
        return Integer.parseInt(System.getProperty("mallstub.port", "80"));
    }

    static void start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Store store = Store.load();
        MallStub.store = store;
        Scx scx = new Scx(store);
        Web web = new Web(store);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("mallstub.addr", "127.0.0.1")), port), 50);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "mallstub");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", ex -> handle(ex, store, scx, web));
        // The dispatcher thread inherits the daemon flag of the thread that starts the server:
        // start it from a daemon thread so the stand-in never keeps a test JVM alive.
        Thread starter = new Thread(s::start, "mallstub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    /** One request: method, path, host, and the query and form fields merged. */
    static final class Req {
        String method, path, host, rawQuery;
        final Map<String, String> p = new LinkedHashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        /** Base URL of the host the request came in on, e.g. http://api.mall.example. */
        String base() {
            return "http://" + (host == null || host.isEmpty() ? "localhost" : host);
        }
    }

    /** An answer: status, content type and body. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp text(String type, String body) {
            return new Resp(200, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex, Store store, Scx scx, Web web) throws IOException {
        Resp out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceFirst(":80$", "");
            parse(r.rawQuery, StandardCharsets.UTF_8, r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (ctype == null || ctype.contains("x-www-form-urlencoded"))) {
                Charset cs = ctype != null && ctype.toUpperCase().contains("UTF-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
                parse(new String(body, StandardCharsets.ISO_8859_1), cs, r.p);
            }
            r.path = URLDecoder.decode(r.path.replace("+", "%2B"), StandardCharsets.UTF_8);
            synchronized (store) {
                out = route(r, scx, web);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = Resp.text("text/plain; charset=utf-8", "mallstub error: " + e);
            out = new Resp(500, out.type, out.body);
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(out.status, head ? -1 : (out.body.length == 0 ? -1 : out.body.length));
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(out.body);
        }
    }

    private static Resp route(Req r, Scx scx, Web web) {
        String path = r.path;
        if (path.startsWith("/ws_scx/sc_scx.asmx/")) return scx.op(path.substring("/ws_scx/sc_scx.asmx/".length()), r);
        if (path.equals("/ws_scx/sc_scx.asmx")) return scx.op(r.get("op"), r);
        if (path.startsWith("/ws_scx/card/member/")) return web.card(path.substring("/ws_scx/card/member/".length()));
        return web.get(path, r);
    }

    static void parse(String s, Charset cs, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }
}
