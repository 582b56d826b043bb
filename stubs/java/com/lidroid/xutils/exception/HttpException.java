// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException), not served by any registry.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private int exceptionCode;

	/** An HTTP status the server answered with. */
	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	/** A failure before any status (code 0). */
	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
