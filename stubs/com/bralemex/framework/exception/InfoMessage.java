/*
 * 替身：代替框架中的提示信息异常，消息为信息代码。
 */
package com.bralemex.framework.exception;

public class InfoMessage extends RuntimeException {

	public InfoMessage(String code) {
		super(code);
	}
}
