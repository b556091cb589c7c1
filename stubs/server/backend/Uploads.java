// Stand-in for the Qiniu upload host (qiniu_upload_host of servers.properties) and the image host (imgHost of the
// app config): takes the form upload (multipart POST: token, key, x:* params, file) and the block upload
// (/mkblk, /bput, /mkfile) of the Qiniu Android SDK, keeps the file and serves it back at GET /<key>.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

final class Uploads {

    static void serve(Backend b, HttpExchange ex, String path, byte[] in) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        if ("GET".equals(method) || "HEAD".equals(method)) {
            Store.Upload file = b.store.uploads.get(URLDecoder.decode(path.substring(1), StandardCharsets.UTF_8));
            if (file == null) {
                Backend.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                Backend.send(ex, 200, file.mimeType, "HEAD".equals(method) ? null : file.bytes);
            }
            return;
        }
        if (!"POST".equals(method)) {
            fail(ex, 405, "method not allowed");
        } else if (path.startsWith("/mkblk/") || path.startsWith("/bput/")) {
            block(b, ex, path, in);
        } else if (path.startsWith("/mkfile/")) {
            mkfile(b, ex, path, in);
        } else {
            form(b, ex, in);
        }
    }

    /** Form upload: one multipart POST to the host root. */
    private static void form(Backend b, HttpExchange ex, byte[] in) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            fail(ex, 400, "multipart form expected");
            return;
        }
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
            int end = next - 2; // the CRLF before the boundary
            byte[] content = Arrays.copyOfRange(in, headEnd + 4, Math.max(headEnd + 4, end));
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
        if (!b.store.uploadTokens.contains(fields.get("token"))) {
            fail(ex, 401, "bad token");
        } else if (file == null || fields.get("key") == null) {
            fail(ex, 400, "file or key missing");
        } else {
            done(b, ex, fields.get("key"), mime, file, fields);
        }
    }

    /** /mkblk/<blockSize> (first chunk, new ctx) and /bput/<ctx>/<offset> (next chunk of that block). */
    private static void block(Backend b, HttpExchange ex, String path, byte[] in) throws IOException {
        if (!tokenOk(b, ex)) {
            fail(ex, 401, "bad token");
            return;
        }
        String ctx;
        if (path.startsWith("/mkblk/")) {
            ctx = b.store.id(24);
            b.store.blocks.put(ctx, new ByteArrayOutputStream());
        } else {
            ctx = path.split("/")[2];
        }
        ByteArrayOutputStream block = b.store.blocks.get(ctx);
        if (block == null) {
            fail(ex, 701, "unknown ctx");
            return;
        }
        block.write(in);
        CRC32 crc = new CRC32();
        crc.update(in);
        JsonObject o = new JsonObject();
        o.addProperty("ctx", ctx);
        o.addProperty("checksum", Backend.md5(in));
        o.addProperty("crc32", crc.getValue());
        o.addProperty("offset", block.size());
        o.addProperty("host", b.host);
        json(ex, 200, o);
    }

    /** /mkfile/<size>[/key/<b64>][/mimeType/<b64>][/x:name/<b64>]..., body = the block ctxs joined by ",". */
    private static void mkfile(Backend b, HttpExchange ex, String path, byte[] in) throws IOException {
        if (!tokenOk(b, ex)) {
            fail(ex, 401, "bad token");
            return;
        }
        String[] parts = path.split("/");
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 3; i + 1 < parts.length; i += 2) {
            fields.put(parts[i], new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (String ctx : new String(in, StandardCharsets.UTF_8).split(",")) {
            ByteArrayOutputStream block = b.store.blocks.remove(ctx.trim());
            if (block == null) {
                fail(ex, 701, "unknown ctx");
                return;
            }
            block.writeTo(file);
        }
        String key = fields.containsKey("key") ? fields.get("key") : Backend.md5(file.toByteArray());
        String mime = fields.containsKey("mimeType") ? fields.get("mimeType") : "application/octet-stream";
        done(b, ex, key, mime, file.toByteArray(), fields);
    }

    /** Keeps the file and answers {key, hash, x:* params echoed} as the SDK reads it. */
    private static void done(Backend b, HttpExchange ex, String key, String mime, byte[] bytes,
                             Map<String, String> fields) throws IOException {
        if ("application/octet-stream".equals(mime) && key.endsWith(".webp")) mime = "image/webp";
        b.store.uploads.put(key, new Store.Upload(bytes, mime));
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", Backend.md5(bytes));
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getKey().startsWith("x:")) o.addProperty(e.getKey(), e.getValue());
        }
        json(ex, 200, o);
    }

    private static boolean tokenOk(Backend b, HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("UpToken ") && b.store.uploadTokens.contains(auth.substring(8).trim());
    }

    private static void fail(HttpExchange ex, int http, String error) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        json(ex, http, o);
    }

    /** The SDK takes a reply as Qiniu's only with an X-Reqid header. */
    private static void json(HttpExchange ex, int http, JsonObject o) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        Backend.send(ex, http, "application/json", Backend.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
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
