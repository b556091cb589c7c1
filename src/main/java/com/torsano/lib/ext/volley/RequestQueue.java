/*
 * Runs each added request on a pool of four daemon threads. The network performs the request, the
 * request parses the result, and the delivery posts success or failure. The queue is unbounded, so
 * requests beyond four wait instead of being rejected. Every exception from these steps becomes a
 * VolleyError or subclass before it reaches postError, so callers see failures only through their
 * listeners.
 */
package com.torsano.lib.ext.volley;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 请求队列：网络线程执行请求，结果经ResponseDelivery分发
 */
public class RequestQueue {

    /** 网络线程数 */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private final Network mNetwork;
    private final ResponseDelivery mDelivery;
    private final ThreadPoolExecutor mDispatchers;

    public RequestQueue(Network network, ResponseDelivery delivery) {
        mNetwork = network;
        mDelivery = delivery;
        // Idle threads end after a minute, so queues that a screen made and dropped hold no threads.
        mDispatchers = new ThreadPoolExecutor(DEFAULT_NETWORK_THREAD_POOL_SIZE, DEFAULT_NETWORK_THREAD_POOL_SIZE,
                60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "Volley-NetworkDispatcher");
                // Daemon threads do not keep the JVM alive on their own.
                t.setDaemon(true);
                return t;
            }
        });
        mDispatchers.allowCoreThreadTimeOut(true);
    }

    /**
     * 添加请求到队列
     */
    public <T> Request<T> add(final Request<T> request) {
        mDispatchers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkResponse networkResponse = mNetwork.performRequest(request);
                    // Parsing also runs on the network thread, so a slow parser holds one of the
                    // four threads.
                    Response<T> response = request.parseNetworkResponse(networkResponse);
                    mDelivery.postResponse(request, response);
                } catch (VolleyError error) {
                    mDelivery.postError(request, error);
                } catch (OutOfMemoryError e) {
                    mDelivery.postError(request, new OOMError(e));
                } catch (Exception e) {
                    mDelivery.postError(request, new VolleyError(e));
                }
            }
        });
        // Returns the same request at once; the outcome arrives later through the delivery.
        return request;
    }
}
