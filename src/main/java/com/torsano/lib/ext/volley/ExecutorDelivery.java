/*
 * Hands request outcomes to the thread of the given Handler. Each post queues one Runnable, which
 * calls deliverResponse on success or deliverError otherwise, then runs the optional follow-up
 * runnable.
 */
package com.torsano.lib.ext.volley;

import android.os.Handler;

/**
 * 通过Handler把响应/错误分发到其线程(主线程)
 */
public class ExecutorDelivery implements ResponseDelivery {

    private final Handler mHandler;

    public ExecutorDelivery(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
        mHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // Callers pair a request with a response of its own type. The wildcards hide that
                // pairing, hence the unchecked cast.
                if (response.isSuccess()) {
                    ((Request<Object>) request).deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // Errors go through the same path as failed responses, so listeners always run on the
        // handler's thread.
        postResponse(request, Response.error(error), null);
    }
}
