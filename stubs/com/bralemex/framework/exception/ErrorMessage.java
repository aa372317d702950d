/*
 * 替身：代替框架中的错误信息异常，消息为错误代码。
 */
package com.bralemex.framework.exception;

public class ErrorMessage extends RuntimeException {

	public ErrorMessage(String code, Throwable cause) {
		super(code, cause);
	}
}
