// Stand-in for the app's backend server: REST under /rest/v1.0/ and the image host (uploaded files at GET /<key>),
// on the JDK's HttpServer at 127.0.0.1; the Qiniu upload host (Uploads) listens on port + 1.
// URL = host + "/rest/v1.0/" + action path + deviceId + "?" + query; reply = {serviceCode, result{status, message},
// data}, status 1 = success, else the app shows the message.
// Tests: Backend.start(18080) / stop(), Backend.lastCode(phone) for the SMS or voice code "sent",
// Backend.store() for the data it now holds. By hand: java -cp ... backend.Backend (ports 18080 and 18081).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    public static final String REST = "/rest/v1.0/";
    /** SSContants.Global.APP_KEY, the key of the body signature (see base.SSBaseNet.getSign). */
    static final String APP_KEY = "YOUR_APP_KEY";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static volatile Backend current;

    private final HttpServer server;
    private final ExecutorService executor;
    final Store store = new Store();
    final Router router = new Router();
    /** http://127.0.0.1:<port>, the host the app-config reply hands out. */
    final String host;
    private final Uploads uploads;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        Accounts.register(router);
        Home.register(router);
        Circle.register(router);
        Events.register(router);
        Users.register(router);
        Messages.register(router);
        Community.register(router);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        try {
            uploads = new Uploads(this, port == 0 ? 0 : port + 1, executor);
        } catch (IOException e) {
            server.start(); // an HttpServer that never started keeps its port on stop()
            server.stop(0);
            executor.shutdownNow();
            throw e;
        }
    }

    /** Starts a fresh server (fresh data) on 127.0.0.1:port and the upload host on port + 1; 0 takes free ports. */
    public static synchronized Backend start(int port) {
        if (current != null) current.stop();
        try {
            Backend b = new Backend(port);
            b.server.start();
            current = b;
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on " + port, e);
        }
    }

    public synchronized void stop() {
        server.stop(0);
        uploads.stop();
        executor.shutdownNow();
        if (current == this) current = null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:<port + 1>, the host for qiniu_upload_host. */
    public String uploadHost() {
        return uploads.host();
    }

    /** The data of the running server. */
    public static Store store() {
        return current.store;
    }

    /** The last SMS / voice code the stand-in "sent" to this phone, or null. */
    public static String lastCode(String phone) {
        synchronized (current.store) {
            return current.store.lastCodes.get(phone);
        }
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in backend on " + b.host + REST + ", Qiniu upload host " + b.uploadHost());
    }

    // ---- dispatch -------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith(REST)) {
                rest(ex, path.substring(REST.length()), in);
            } else {
                file(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void rest(HttpExchange ex, String rest, byte[] in) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        Route route = router.find(method, rest);
        if (route == null) {
            reply(ex, 404, 0, "未知接口: " + method + " " + rest, null);
            return;
        }
        List<String> segs = new ArrayList<>();
        for (String s : rest.substring(route.prefix.length()).split("/", -1)) {
            segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
        }
        String deviceId = segs.remove(segs.size() - 1);
        Req r = new Req(this, method, segs, deviceId, query(ex.getRequestURI().getRawQuery()), new JsonObject());
        try {
            String text = new String(in, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement body;
                try {
                    body = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    throw new Fail("请求数据格式错误");
                }
                if (!body.isJsonObject() || !(route.unsigned || signOk(body.getAsJsonObject()))) throw new Fail("签名错误");
                r = new Req(this, method, segs, deviceId, r.query, body.getAsJsonObject());
            }
            Object data;
            synchronized (store) {
                data = route.handler.handle(r);
            }
            if (data instanceof Raw) {
                Raw raw = (Raw) data;
                send(ex, raw.http, raw.type, raw.bytes);
                return;
            }
            reply(ex, 200, 1, "", data == null ? new JsonObject() : GSON.toJsonTree(data));
        } catch (Fail f) {
            reply(ex, 200, 0, f.getMessage(), new JsonObject());
        }
    }

    /** GET /<key>: a file uploaded through the Qiniu SDK (or a seeded image); the query (size suffix) is ignored. */
    private void file(HttpExchange ex, String path) throws IOException {
        Store.Upload file;
        synchronized (store) {
            file = store.uploads.get(URLDecoder.decode(path.substring(1), StandardCharsets.UTF_8));
        }
        String method = ex.getRequestMethod().toUpperCase();
        if (file == null || !("GET".equals(method) || "HEAD".equals(method))) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, file.mimeType, "HEAD".equals(method) ? null : file.bytes);
        }
    }

    private void reply(HttpExchange ex, int http, int status, String message, JsonElement data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("message", message);
        JsonObject env = new JsonObject();
        env.addProperty("serviceCode", 200);
        env.add("result", result);
        env.add("data", data);
        send(ex, http, "application/json; charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int http, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = bytes == null || bytes.length == 0;
        ex.sendResponseHeaders(http, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The rule of base.SSBaseNet.getSign: sorted top-level keys but sign, key=value&..., then key=APP_KEY, MD5. */
    static boolean signOk(JsonObject body) {
        JsonElement got = body.get("sign");
        if (got == null || !got.isJsonPrimitive()) return false;
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!"sign".equals(e.getKey()) && !e.getValue().isJsonNull()) keys.add(e.getKey());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            JsonElement v = body.get(k);
            sb.append(k).append('=')
                    .append(v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? v.getAsString() : v.toString())
                    .append('&');
        }
        sb.append("key=").append(APP_KEY);
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8)).equals(got.getAsString());
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- routing --------------------------------------------------------------------------------

    /** An action's work: returns the reply's data, or throws Fail with the message the user sees. */
    interface Handler {
        Object handle(Req r) throws Fail;
    }

    static final class Route {
        final String method, prefix;
        final Handler handler;
        /** the app posts this action's body without a signature */
        boolean unsigned;

        Route(String method, String prefix, Handler handler) {
            this.method = method;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    /** Routes by the action path prefixes (SSContants.Action values up to the first placeholder). */
    static final class Router {
        private final List<Route> routes = new ArrayList<>();

        void get(String prefix, Handler h) {
            routes.add(new Route("GET", prefix, h));
        }

        void post(String prefix, Handler h) {
            routes.add(new Route("POST", prefix, h));
        }

        /** A POST whose body the app sends as plain JSON, without the sign field. */
        void postUnsigned(String prefix, Handler h) {
            post(prefix, h);
            routes.get(routes.size() - 1).unsigned = true;
        }

        void put(String prefix, Handler h) {
            routes.add(new Route("PUT", prefix, h));
        }

        void delete(String prefix, Handler h) {
            routes.add(new Route("DELETE", prefix, h));
        }

        /** The longest matching prefix wins (app/community/search/ before app/community/). */
        Route find(String method, String rest) {
            Route best = null;
            for (Route r : routes) {
                if (r.method.equals(method) && rest.startsWith(r.prefix)
                        && (best == null || r.prefix.length() > best.prefix.length())) best = r;
            }
            return best;
        }
    }

    /** Refusal of an action: status 0 with this message. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    /** A reply that is not the JSON envelope (e.g. the market zip download). */
    static final class Raw {
        final int http;
        final String type;
        final byte[] bytes;

        Raw(int http, String type, byte[] bytes) {
            this.http = http;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: path segments after the prefix (deviceId split off), query, JSON body. */
    static final class Req {
        final Backend backend;
        final Store store;
        final String method, deviceId;
        final List<String> segs;
        final Map<String, String> query;
        final JsonObject body;

        Req(Backend backend, String method, List<String> segs, String deviceId, Map<String, String> query, JsonObject body) {
            this.backend = backend;
            this.store = backend.store;
            this.method = method;
            this.segs = segs;
            this.deviceId = deviceId;
            this.query = query;
            this.body = body;
        }

        /** Path segment i ("" when absent). */
        String seg(int i) {
            return i < segs.size() ? segs.get(i) : "";
        }

        double segDouble(int i) {
            try {
                return Double.parseDouble(seg(i));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Body string field ("" when absent). */
        String str(String key) {
            JsonElement v = body.get(key);
            return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user of the token in the last path segment (the <token>/ that ends token-taking actions). */
        Store.User user() throws Fail {
            Store.User u = segs.isEmpty() ? null : store.userByToken(segs.get(segs.size() - 1));
            if (u == null) throw new Fail("登录已失效，请重新登录");
            return u;
        }
    }
}
