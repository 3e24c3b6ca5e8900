/*
 * Backend stand-in: a stand-in of the bike-rental backend for local runs and tests (the real service commands
 * bikes, signs members in and bills them; it can't be had here). One small HTTP/1.1 server (JDK httpserver):
 * https on ${backend.ip}:443; plain http on ${backend.ip}:80 serves only the test-only paths (/__...) and refuses the
 * rest with 403, as a TLS-only service would. All host names the app uses map to that address
 * (stubs/hosts); the host is ignored, requests are routed by path. State lives in memory, seeded from every
 * data/*.json (their top-level keys merged into one object; arrays under the same key are joined).
 *
 * System properties: backend.ip (default 127.0.0.1), backend.keystore (PKCS12, password "changeit"; no https
 * without it), backend.data (seed dir, default stubs/backend/data), backend.out (default target: backend.log,
 * outbox.txt, files/ served as GET /files/...).
 *
 * Areas: each XxxApi.java is `final class XxxApi { static void register(Backend b) }`, loaded by name in main()
 * (a missing one is skipped). A handler returns a String (sent as is) or a JsonElement. Handlers run one at a
 * time (synchronized on the Backend), so they may change `state` freely.
 *
 * For tests only: GET /__state (the whole state), GET /__outbox (outbox lines "to<TAB>text", e.g. SMS codes),
 * POST /__set with `path` (dot path, array elements by index, e.g. version.version or members.0.tokenexpired)
 * and `value` (JSON) sets one state value, POST /__reset reloads the seed data and clears the outbox.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    static final String APP = "/android/appmember/";
    static final String[] AREAS = {"HomeApi", "LoginApi", "UserApi", "RideApi", "WalletApi", "RecordsApi", "HelpApi"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** Bikes and zones within this distance (metres) of the sent position are "in range". */
    static final double RANGE = 3000;
    private static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;\\s]+)");

    interface Handler { Object handle(Req r) throws Exception; }

    static final class Req {
        String path;
        String host;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String session;
        String p(String name) { return params.get(name); }
    }

    JsonObject state = new JsonObject();
    private final Map<String, Handler> routes = new HashMap<>();
    private final File dataDir;
    private final File outDir;

    Backend(File dataDir, File outDir) throws IOException {
        this.dataDir = dataDir;
        this.outDir = outDir;
        new File(outDir, "files").mkdirs();
        load();
        post("/__state", r -> state.deepCopy());
        post("/__outbox", r -> outboxFile().exists() ? new String(Files.readAllBytes(outboxFile().toPath()), StandardCharsets.UTF_8) : "");
        post("/__set", r -> {
            set(r.p("path"), JsonParser.parseString(r.p("value")));
            return ok(new JsonPrimitive(r.p("path")));
        });
        post("/__reset", r -> {
            load();
            outboxFile().delete();
            return ok(new JsonPrimitive("reset"));
        });
    }

    /** Reads every *.json of the data dir into one state object. */
    void load() throws IOException {
        JsonObject s = new JsonObject();
        File[] list = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (list == null) throw new IOException("no data dir " + dataDir);
        Arrays.sort(list);
        for (File f : list) {
            try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                    JsonElement old = s.get(e.getKey());
                    if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) {
                        old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                    } else {
                        s.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        state = s;
    }

    private void set(String path, JsonElement value) {
        String[] keys = path.split("\\.");
        JsonElement at = state;
        for (int i = 0; i < keys.length - 1; i++) {
            at = at.isJsonArray() ? at.getAsJsonArray().get(Integer.parseInt(keys[i])) : at.getAsJsonObject().get(keys[i]);
        }
        String last = keys[keys.length - 1];
        if (at.isJsonArray()) {
            at.getAsJsonArray().set(Integer.parseInt(last), value);
        } else {
            at.getAsJsonObject().add(last, value);
        }
    }

    /** Registers a handler for a path (host ignored); answers POST and GET. */
    void post(String path, Handler h) {
        routes.put(path, h);
    }

    static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.add("result", result);
        return o;
    }

    static JsonObject fail(String msg, String errorcode) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("msg", msg);
        if (errorcode != null) o.addProperty("errorcode", errorcode);
        return o;
    }

    static JsonObject tokenFail() {
        return fail("请重新登录", "50001");
    }

    /** Sets msg on an answer (status "1" unless it has one). */
    static JsonObject msg(JsonObject o, String msg) {
        if (!o.has("status")) o.addProperty("status", "1");
        o.addProperty("msg", msg);
        return o;
    }

    /** An answer of the older API: code_id ("ss" done, "ee"/"e1".."e3" refused) and msg when given. */
    static JsonObject codeId(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code_id", code);
        if (msg != null) o.addProperty("msg", msg);
        return o;
    }

    /** Page `page` (from 1; below 1: all) of `pageSize` rows: {total, rows}. */
    static JsonObject page(JsonArray all, Req r) {
        int page = Integer.parseInt(r.p("page"));
        int size = Integer.parseInt(r.p("pageSize"));
        JsonArray rows = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            if (page < 1 || (i >= (page - 1) * size && i < page * size)) rows.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", all.size());
        result.add("rows", rows);
        return ok(result);
    }

    /** The member whose token is the sent one (and not expired); membername must match when sent. */
    JsonObject memberOf(Req r) {
        String token = r.p("token");
        String name = r.p("membername");
        if (token == null || token.isEmpty()) return null;
        JsonObject m = find("members", "token", token);
        if (m == null || (m.has("tokenexpired") && m.get("tokenexpired").getAsBoolean())) return null;
        if (name != null && !name.isEmpty() && !name.equals(str(m, "membername"))) return null;
        return m;
    }

    /** First object of the state array `list` whose field `key` equals value, else null. */
    JsonObject find(String list, String key, String value) {
        JsonArray a = state.getAsJsonArray(list);
        if (a == null || value == null) return null;
        for (JsonElement e : a) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The member's rows of the state array `list`, newest (last added) first. */
    JsonArray mine(JsonObject m, String list) {
        JsonArray a = state.getAsJsonArray(list);
        JsonArray out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) {
            if (str(a.get(i).getAsJsonObject(), "membername").equals(str(m, "membername"))) out.add(a.get(i));
        }
        return out;
    }

    /** The sent lat/lng as {lat, lng}, or null when they are no numbers. */
    static double[] position(Req r) {
        try {
            return new double[] {Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Bikes neither rented nor disabled within RANGE of at (lat, lng). */
    List<JsonObject> bikesNear(double[] at) {
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("bikes")) {
            JsonObject bike = e.getAsJsonObject();
            if (!"1".equals(str(bike, "rented")) && !"1".equals(str(bike, "disabled"))
                    && distance(at[0], at[1], bike) <= RANGE) {
                near.add(bike);
            }
        }
        return near;
    }

    /** Metres between (lat, lng) and an object with lat/lng fields (haversine). */
    static double distance(double lat, double lng, JsonObject to) {
        double la = Math.toRadians(to.get("lat").getAsDouble() - lat);
        double lo = Math.toRadians(to.get("lng").getAsDouble() - lng);
        double a = Math.sin(la / 2) * Math.sin(la / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(to.get("lat").getAsDouble())) * Math.sin(lo / 2) * Math.sin(lo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** A field as a string ("" when missing or null). */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    /** A time as the backend writes it (TIME). */
    static String time(long millis) {
        return new SimpleDateFormat(TIME).format(new Date(millis));
    }

    static long millis(String time) throws ParseException {
        return new SimpleDateFormat(TIME).parse(time).getTime();
    }

    synchronized void log(String line) {
        append(new File(outDir, "backend.log"), now() + " " + line);
    }

    synchronized void outbox(String to, String text) {
        append(outboxFile(), to + "\t" + text);
        log("outbox " + to + ": " + text);
    }

    private File outboxFile() {
        return new File(outDir, "outbox.txt");
    }

    private static void append(File f, String line) {
        try {
            Files.write(f.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println(line);
        }
    }

    String baseUrl() {
        return "https://app.example";
    }

    /** Keeps a file the server then serves; returns its URL (baseUrl()/files/name). */
    String saveFile(String name, byte[] data) throws IOException {
        Files.write(new File(outDir, "files/" + name).toPath(), data);
        return baseUrl() + "/files/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        Matcher m = SESSION.matcher(cookies == null ? "" : String.join(";", cookies));
        if (m.find()) {
            r.session = m.group(1);
        } else {
            r.session = UUID.randomUUID().toString().replace("-", "");
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.session + "; Path=/");
        }
        int code = 200;
        byte[] out;
        String contentType = "application/json;charset=UTF-8";
        Handler h = routes.get(r.path);
        try {
            if (!(ex instanceof HttpsExchange) && !r.path.startsWith("/__")) {
                code = 403;
                out = ("https only: " + r.path).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain;charset=UTF-8";
            } else if (r.path.startsWith("/files/")) {
                File f = new File(outDir, r.path.substring(1));
                code = f.isFile() ? 200 : 404;
                out = code == 200 ? Files.readAllBytes(f.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
                String guess = Files.probeContentType(f.toPath());
                contentType = guess != null ? guess : "application/octet-stream";
            } else if (h == null) {
                code = 404;
                out = ("not found: " + r.path).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain;charset=UTF-8";
            } else {
                String text;
                synchronized (this) {
                    Object o = h.handle(r);
                    text = o instanceof JsonElement ? GSON.toJson((JsonElement) o) : String.valueOf(o);
                }
                if (!text.startsWith("{") && !text.startsWith("[")) contentType = "text/plain;charset=UTF-8";
                out = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = e.toString().getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain;charset=UTF-8";
            e.printStackTrace();
        }
        String shown = r.path.startsWith("/files/") || r.path.equals("/__state") ? out.length + " bytes"
                : new String(out, 0, Math.min(out.length, 400), StandardCharsets.UTF_8);
        log(ex.getRequestMethod() + " " + r.host + r.path + " " + r.params
                + (r.files.isEmpty() ? "" : " files=" + r.files.keySet()) + " -> " + code + " " + shown);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go to params, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), data);
                } else {
                    r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    void start(String ip, String keystore) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        startServer(http);
        if (keystore != null) {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            startServer(https);
        }
        log("listening on " + ip + (keystore != null ? " :80 :443" : " :80 (no keystore, no https)"));
    }

    private void startServer(HttpServer s) {
        s.createContext("/", this::serve);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
    }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend(new File(System.getProperty("backend.data", "stubs/backend/data")),
                new File(System.getProperty("backend.out", "target")));
        for (String area : AREAS) {
            try {
                Method m = Class.forName(area).getDeclaredMethod("register", Backend.class);
                m.setAccessible(true);
                m.invoke(null, b);
                b.log("area " + area + " registered");
            } catch (ClassNotFoundException e) {
                b.log("area " + area + " missing, skipped");
            }
        }
        b.start(System.getProperty("backend.ip", "127.0.0.1"), System.getProperty("backend.keystore"));
    }
}
