/*
 * Sends one request through HttpURLConnection and retries it according to the request's
 * RetryPolicy. performRequest loops over open. open configures a fresh connection from the request
 * (timeout, method, headers, body), reads the status, headers and body into a NetworkResponse, and
 * disconnects in a finally block. A 2xx response is returned. A socket timeout or a 401/403 is
 * handed to the retry policy, and if that call returns, the loop tries again. Any other
 * IOException becomes a NoConnectionError, and any other status a ServerError.
 */
package com.torsano.lib.ext.volley.toolbox;

import com.torsano.lib.ext.volley.AuthFailureError;
import com.torsano.lib.ext.volley.Network;
import com.torsano.lib.ext.volley.NetworkResponse;
import com.torsano.lib.ext.volley.NoConnectionError;
import com.torsano.lib.ext.volley.Request;
import com.torsano.lib.ext.volley.ServerError;
import com.torsano.lib.ext.volley.TimeoutError;
import com.torsano.lib.ext.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * 基于HttpURLConnection的网络实现，按请求的RetryPolicy重试
 */
public class BasicNetwork implements Network {

    /**
     * Indexed by request.getMethod(): 0 is GET, 1 POST, 2 PUT and 3 DELETE; open falls back to GET
     * for any other value.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // The loop ends only by returning a 2xx response or by an exception, so it keeps going for
        // as long as the retry policy returns normally.
        while (true) {
            NetworkResponse response = null;
            try {
                // SocketTimeoutException is a subclass of IOException, so its catch must come
                // first or timeouts would become NoConnectionError without a retry; an
                // AuthFailureError thrown inside open is not caught here and leaves performRequest
                // as it is.
                response = open(request);
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new TimeoutError());
                continue;
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
            int code = response.statusCode;
            if (code >= 200 && code <= 299) {
                return response;
            }
            // As in Volley: 401/403 are retried per the policy, every other status is a ServerError.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                request.getRetryPolicy().retry(new AuthFailureError(response));
                continue;
            }
            // Every status outside 200..299 other than 401 and 403, including 3xx and 5xx, ends
            // here without a retry.
            throw new ServerError(response);
        }
    }

    /**
     * 执行一次HTTP请求
     */
    private NetworkResponse open(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // Read on every attempt, so a policy that changes its timeout between retries affects
            // the next connection.
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            int method = request.getMethod();
            // For example, method 3 sends DELETE and method -1 sends GET.
            connection.setRequestMethod(method >= 0 && method < METHODS.length ? METHODS[method] : "GET");
            Map<String, String> headers = request.getHeaders();
            boolean hasContentType = false;
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                    // Matched case-insensitively, so a caller's "content-type" header also
                    // suppresses the default Content-Type below.
                    hasContentType |= "Content-Type".equalsIgnoreCase(header.getKey());
                }
            }
            // Only POST and PUT carry a body, as in Volley.
            byte[] body = (method == Request.Method.POST || method == Request.Method.PUT) ? request.getBody() : null;
            // An empty array still counts as a body: the Content-Type is set and zero bytes are
            // written.
            if (body != null) {
                connection.setDoOutput(true);
                if (!hasContentType) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // -1 means no valid HTTP status line was read; the IOException becomes a
            // NoConnectionError in performRequest.
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // Keys are case-insensitive, so lookups such as "Content-Encoding" or "Cache-Control"
            // match whatever case the server sent.
            Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The null key holds the status line, and only the first value of a repeated
                // header is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            // For 4xx and 5xx the body comes from the error stream, which may be null; data then
            // stays an empty array rather than null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = new byte[0];
            if (in != null) {
                // A caller that sets Accept-Encoding itself gets the gzip body; it is unpacked here.
                if ("gzip".equalsIgnoreCase(responseHeaders.get("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                in.close();
                data = bytes.toByteArray();
            }
            return new NetworkResponse(code, data, responseHeaders);
        } finally {
            // Runs after success or failure, so each attempt releases its own connection.
            connection.disconnect();
        }
    }
}
