/*
 * Request result callback with a string body; ExBaseTabFragment.request turns each result into a
 * handler message.
 */
package com.torsano.lib.core.callback;

/**
 * 网络请求回调
 * 
 */
public abstract class ExRequestCallback {

	public abstract void requestResult(int what, String result, int code);
	
}
