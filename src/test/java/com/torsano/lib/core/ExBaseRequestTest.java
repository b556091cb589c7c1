/*
 * Drives one ExBaseRequest subclass through a first GET, a repeat GET served from cache, a GET
 * after the cache time-out, a POST with a body and a server error, all against a loopback
 * HttpServer that is started before each test and stopped after it. The server counts GET hits, so
 * a network answer can be told from a cached one. It echoes the method, Content-Type and body on
 * /post paths and answers 500 on any other path. Each callback result is recorded as a
 * "what|code|result|onMain" string, and await idles the paused main looper until the expected
 * number of results has arrived.
 */
package com.torsano.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torsano.lib.core.callback.ExRequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** ExBaseRequest over the framework's Volley, ExCacheLru and a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExBaseRequestTest {

    private HttpServer server;
    private String host;
    /**
     * Numbers the /get replies, so {"n":1} is the first network answer and {"n":2} the second, and
     * lets the cache steps prove that no request went out.
     */
    private final AtomicInteger getHits = new AtomicInteger();
    /** Results as the screens' callbacks see them: what, code, result, on the main thread or not. */
    private final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole request body is read so that the /post branch can echo it back.
            in.transferTo(body);
            String reply;
            int status = 200;
            if (path.startsWith("/get")) {
                reply = "{\"n\":" + getHits.incrementAndGet() + "}";
            } else if (path.startsWith("/post")) {
                reply = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body;
            } else {
                status = 500;
                reply = "boom";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is taken from the encoded bytes, not from the string's characters, so
            // multi-byte UTF-8 replies are framed correctly.
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        // Port 0 in the address lets the system choose a free port; it is read back here to build
        // the base URL.
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getPostCacheAndError() throws Exception {
        ExBaseRequest request = new ExBaseRequest(RuntimeEnvironment.getApplication()) {
            @Override
            protected String getGroupKey(String url, Map<String, String> params) {
                // As SSBaseRequest: the group comes from the "cacheGroupKey" parameter.
                return params.containsKey("cacheGroupKey") ? params.get("cacheGroupKey") : "";
            }

            @Override
            protected long getCacheTimeOut() {
                // A 1.5 s time-out: the third GET comes at least 1800 ms after the cache was
                // filled (300 ms plus 1500 ms of sleeping), so it falls after the time-out.
                return 1500;
            }

            @Override
            protected Map<String, String> getRequestHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected void onSuccess(int method, int what, String requestUrl, long requestTime, String result) {
            }

            @Override
            protected void onError(int method, int what, String requestUrl, long requestTime, String errorMsg, int errorCode) {
            }
        };
        ExRequestCallback callback = new ExRequestCallback() {
            @Override
            public void requestResult(int what, String result, int code) {
                // The last field records whether the callback ran on the main looper; every
                // assertion expects true.
                results.add(what + "|" + code + "|" + result + "|" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("cacheGroupKey", "feed");
        // GET as requestGet(url, what, false, true): nothing cached yet, so the network answers.
        request.request(0, host + "/get", params, null, 1, false, true, callback);
        await(1);
        assertEquals("1|0|{\"n\":1}|true", results.get(0));

        // Again within the time-out: the cached copy answers and no request is sent.
        request.request(0, host + "/get", params, null, 1, false, true, callback);
        // The check runs without await, so the cached answer, with code 2, must already have been
        // delivered while request(...) ran.
        assertEquals("1|2|{\"n\":1}|true", results.get(1));
        // Waits and idles so that any network call that went out anyway would show up as a third
        // result or a second hit and fail the next two checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertEquals(1, getHits.get());

        // After the time-out: the cached copy first, then the network.
        Thread.sleep(1500);
        request.request(0, host + "/get", params, null, 1, false, true, callback);
        // The stale copy is still delivered at once with code 2. The fresh network answer follows
        // with code 0 and n=2.
        assertEquals("1|2|{\"n\":1}|true", results.get(2));
        await(4);
        assertEquals("1|0|{\"n\":2}|true", results.get(3));

        // POST by body as requestPostByBody(url, body, what, true).
        request.request(1, host + "/post", new HashMap<String, String>(), "{\"a\":\"hi\"}", 2, true, false, callback);
        await(5);
        // The echo shows the POST method, the Content-Type supplied by getRequestHeaders and the
        // body unchanged.
        assertEquals("2|0|POST application/json {\"a\":\"hi\"}|true", results.get(4));

        // An HTTP error reaches the callback with its status code.
        request.request(0, host + "/err", new HashMap<String, String>(), null, 3, true, false, callback);
        await(6);
        // Only the "what" and the 500 status are checked, along with the thread flag below; the
        // message between them is not checked.
        assertTrue(results.get(5), results.get(5).startsWith("3|500|"));
        assertTrue(results.get(5).endsWith("|true"));
    }

    /** Idles the paused main looper until {@code count} results have arrived. */
    private void await(int count) throws InterruptedException {
        // A 10 s deadline keeps a callback that never comes from hanging the test. The assertion
        // after the loop then fails and reports the results gathered so far.
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(results.toString(), count, results.size());
    }
}
