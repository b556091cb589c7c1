/*
 * Request result callback delivering the body as raw bytes with its id and code.
 */
package com.torsano.lib.core.callback;

/**
 * 网络请求回调
 * 
 */
public abstract class ExPbRequestCallback {

	public abstract void requestResult(int what, byte[] result, int code);
}
