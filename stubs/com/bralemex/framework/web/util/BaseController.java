/*
 * 替身：代替框架中的控制器基类。
 */
package com.bralemex.framework.web.util;

import com.bralemex.framework.exception.ErrorMessage;
import com.bralemex.framework.exception.InfoMessage;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

public class BaseController {
	protected Logger log = Logger.getLogger(this.getClass());

	/**
	 * 信息、错误异常以其代码回应
	 */
	@ExceptionHandler({ InfoMessage.class, ErrorMessage.class })
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ResponseBody
	public String handleMessage(RuntimeException e) {
		return e.getMessage();
	}
}
