/*
 * Abstract callback for a raw network request: success yields the response stream and header map,
 * failure an error code and exception.
 */
package com.torsano.lib.core.callback;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 网络请求回调
 * 
 */
public abstract class ExNetRequestCallback {

	/**
	 * Error codes that onError can receive.
	 */
	public final static int REQUEST_TIMEOUT = 408;
	public final static int REQUEST_UNAVAILABLE = 600;
	public final static int REQUEST_FAIL = -1;
	public final static int REQUEST_ERROR = 1;

	public abstract void onSuccess(InputStream responseBody, HashMap<String, String> responseHeaders);

	public abstract void onError(int error, Exception e);

}
