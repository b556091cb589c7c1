// Stand-in for the Qiniu upload host (qiniu_upload_host of servers.properties): takes the form upload (multipart
// POST: token, key, x:* params, file) and the block upload (/mkblk, /bput, /mkfile) of the Qiniu Android SDK and
// keeps the file, which the image host (imgHost of the app config, the main server) serves back at GET /<key>.
// It listens on its own port with a plain socket because the SDK takes a reply as Qiniu's only with a header
// spelled exactly "X-Reqid", and the JDK's HttpServer rewrites header names to "X-reqid".
package backend;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.CRC32;

final class Uploads {

    private final Backend backend;
    private final Store store;
    private final ServerSocket socket;

    Uploads(Backend backend, int port, ExecutorService executor) throws IOException {
        this.backend = backend;
        this.store = backend.store;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    executor.execute(() -> connection(s));
                } catch (IOException | RuntimeException e) {
                    // closed by stop(), or refused by the stopped executor
                }
            }
        });
    }

    String host() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** One request per connection (the reply closes it). */
    private void connection(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            OutputStream out = c.getOutputStream();
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = headers.containsKey("content-length")
                    ? in.readNBytes(Integer.parseInt(headers.get("content-length"))) : chunked(in, headers);
            Object[] reply;
            synchronized (store) {
                reply = request.length < 2 || !"POST".equals(request[0]) ? error(405, "method not allowed")
                        : handle(request[1].split("\\?")[0], headers, body);
            }
            byte[] json = Backend.GSON.toJson(reply[1]).getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + reply[0] + " " + (((int) reply[0]) == 200 ? "OK" : "Error") + "\r\n"
                    + "X-Reqid: " + Long.toHexString(System.nanoTime()) + "\r\n"
                    + "Content-Type: application/json\r\n"
                    + "Content-Length: " + json.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(json);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** {http status, JSON reply} */
    private Object[] handle(String path, Map<String, String> headers, byte[] body) {
        if (path.startsWith("/mkblk/") || path.startsWith("/bput/")) return block(path, headers, body);
        if (path.startsWith("/mkfile/")) return mkfile(path, headers, body);
        return form(headers, body);
    }

    /** Form upload: one multipart POST to the host root. */
    private Object[] form(Map<String, String> headers, byte[] in) {
        String type = String.valueOf(headers.get("content-type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) return error(400, "multipart form expected");
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        String mime = "application/octet-stream";
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(in, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < in.length && in[start] == '-' && in[start + 1] == '-') break;
            int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(in, sep, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(in, headEnd + 4, Math.max(headEnd + 4, next - 2)); // CRLF before the boundary
            String name = attribute(head, "name");
            if (head.contains("filename=")) {
                file = content;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) mime = line.substring(13).trim();
                }
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        // The token is only looked up in the store's set of issued tokens. Qiniu instead checks
        // the signed upload token itself, including the put policy's scope and deadline.
        if (!store.uploadTokens.contains(fields.get("token"))) return error(401, "bad token");
        // A form without a key field is refused here. Qiniu accepts such a form and names the file
        // after the put policy's saveKey or the file's hash.
        if (file == null || fields.get("key") == null) return error(400, "file or key missing");
        return done(fields.get("key"), mime, file, fields);
    }

    /** /mkblk/<blockSize> (first chunk, new ctx) and /bput/<ctx>/<offset> (next chunk of that block). */
    private Object[] block(String path, Map<String, String> headers, byte[] in) {
        if (!tokenOk(headers)) return error(401, "bad token");
        String ctx;
        if (path.startsWith("/mkblk/")) {
            ctx = store.id(24);
            store.blocks.put(ctx, new ByteArrayOutputStream());
        } else {
            ctx = path.split("/")[2];
        }
        ByteArrayOutputStream block = store.blocks.get(ctx);
        if (block == null) return error(701, "unknown ctx");
        block.writeBytes(in);
        CRC32 crc = new CRC32();
        crc.update(in);
        JsonObject o = new JsonObject();
        o.addProperty("ctx", ctx);
        o.addProperty("checksum", Backend.md5(in));
        o.addProperty("crc32", crc.getValue());
        o.addProperty("offset", block.size());
        o.addProperty("host", host());
        return new Object[]{200, o};
    }

    /** /mkfile/<size>[/key/<b64>][/mimeType/<b64>][/x:name/<b64>]..., body = the block ctxs joined by ",". */
    private Object[] mkfile(String path, Map<String, String> headers, byte[] in) {
        if (!tokenOk(headers)) return error(401, "bad token");
        String[] parts = path.split("/");
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 3; i + 1 < parts.length; i += 2) {
            fields.put(parts[i], new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (String ctx : new String(in, StandardCharsets.UTF_8).split(",")) {
            ByteArrayOutputStream block = store.blocks.remove(ctx.trim());
            if (block == null) return error(701, "unknown ctx");
            file.writeBytes(block.toByteArray());
        }
        String key = fields.containsKey("key") ? fields.get("key") : Backend.md5(file.toByteArray());
        String mime = fields.containsKey("mimeType") ? fields.get("mimeType") : "application/octet-stream";
        return done(key, mime, file.toByteArray(), fields);
    }

    /** Keeps the file and answers {key, hash, x:* params echoed} as the SDK reads it. */
    private Object[] done(String key, String mime, byte[] bytes, Map<String, String> fields) {
        if ("application/octet-stream".equals(mime) && key.endsWith(".webp")) mime = "image/webp";
        store.uploads.put(key, new Store.Upload(bytes, mime));
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", Backend.md5(bytes));
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getKey().startsWith("x:")) o.addProperty(e.getKey(), e.getValue());
        }
        return new Object[]{200, o};
    }

    private boolean tokenOk(Map<String, String> headers) {
        String auth = headers.get("authorization");
        // As with the form upload, the "UpToken " header value is only matched against the store's
        // set. Qiniu verifies its signature and put policy.
        return auth != null && auth.startsWith("UpToken ") && store.uploadTokens.contains(auth.substring(8).trim());
    }

    private static Object[] error(int http, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return new Object[]{http, o};
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') sb.append((char) b);
        }
        return sb.toString();
    }

    private static byte[] chunked(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!"chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) return out.toByteArray();
        for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
             size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
            out.writeBytes(in.readNBytes(size));
            line(in);
        }
        line(in);
        return out.toByteArray();
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 3;
        int to = head.indexOf('"', from);
        return to < 0 ? null : head.substring(from, to);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
