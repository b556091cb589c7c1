/*
 * Holds shared constants: the extra keys for a user's id and name, the authentication state codes,
 * and the search type codes.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

public class Constants {
	public static final String EXTRA_CALL_TO_PERSON_USER_ID = "extra.user.id";
	public static final String EXTRA_CALL_TO_PERSON_USER_NAME = "extra.user.name";

	/**
	 * 识别认证
	 */
	public static final int AUTH_V_AUTH_DEFAULT = -1;// 默认
	public static final int AUTH_V_AUTH = 0;// 未认证
	public static final int AUTH_V_AUTHED = 1;// 已认证
	public static final int AUTH_V_AUTHING = 2;// 认证中

	/**
	 * Search kinds are plain int codes, compared by value.
	 */
	public interface SearchType {
		int GLOBALSEARCH = 103;// 全局搜索
		int SEARCHUSER = 104;// 搜索用户
		int SEARCHUGC = 105;// 搜索UGC
		int SEARCHHOT = 106;// 搜索热词
	}

}
