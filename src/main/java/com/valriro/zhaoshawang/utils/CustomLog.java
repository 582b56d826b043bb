/*
 * Logging front with error, verbose, debug, info and warm levels, each with and without an
 * exception. Every body is empty, so calls produce no output, but callers still build their
 * message strings.
 */
package com.valriro.zhaoshawang.utils;

public class CustomLog {

	/** 锁定LOG */
	private static final boolean LOCK_LOG = false;
	
	/**Error */
	public static void error(String tag, String msg) {
	}

	/**Error,带异常*/
	public static void error(String tag, String msg, Exception e) {
	}

	/**verbose */
	public static void verbose(String tag, String msg) {
	}

	/**verbose,带异常 */
	public static void verbose(String tag, String msg, Exception e) {
	}

	/**debug */
	public static void debug(String tag, String msg) {
	}

	/**debug,带异常 */
	public static void debug(String tag, String msg, Exception e) {
	}

	/**info */
	public static void info(String tag, String msg) {
	}

	/**info,带异常 */
	public static void info(String tag, String msg, Exception e) {
	}

	/**warm */
	public static void warm(String tag, String msg) {
	}

	/**warm,带异常 */
	public static void warm(String tag, String msg, Exception e) {
	}
}
