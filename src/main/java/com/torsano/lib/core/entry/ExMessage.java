package com.torsano.lib.core.entry;

import android.os.Bundle;

/**
 * EventBus通知
 * 
 */
public class ExMessage {

	/**
	 * what 事件ID（自定义）
	 */
	public int what;

	/**
	 * arg1 整形参数
	 */
	public int arg1;

	/**
	 * action 动作
	 */
	public String action;

	/**
	 * arg 整形参数
	 */
	public int arg;

	/**
	 * obj 自定义object
	 */
	public Object obj;

	/**
	 * tip 显示内容
	 */
	public String tip;

	/**
	 * bundle bundle参数
	 */
	public Bundle bundle;

	/**
	 * 构造函数
	 */
	public ExMessage() {
		super();
	}

	public ExMessage(int what){
		this.what = what;
	}

	public ExMessage(String action){
		this.action = action;
	}

	/**
	 * Sets arg, not arg1. bundle stays null.
	 */
	public ExMessage(int what, String action, int arg, Object obj, String tip) {
		this.what = what;
		this.action = action;
		this.arg = arg;
		this.obj = obj;
		this.tip = tip;
	}

	/**
	 * Returns a new instance on every call, with 0 and null fields, so callers can change it
	 * freely.
	 */
	public static ExMessage getDefaultMessage(){
		return new ExMessage();
	};
}
