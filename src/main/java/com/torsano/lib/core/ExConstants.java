/*
 * Result codes that ExBaseTabFragment's handler switches on; any code but SUCCESS or SUCCESS_CACHE
 * counts as an error.
 */
package com.torsano.lib.core;

/**
 * Ex 常数
 * 
 */
public class ExConstants {

	public static class Code {
		public static final int SUCCESS = 0;
		public static final int SUCCESS_CACHE = 2;
		public static final int FAIL = -1;
		public static final int TRUE = 0;
		public static final int FALSE = 1;
	}

    public static class Content {

    }
}
