/*
 * 替身：代替框架中的 WebUtil，只含本模块调用的方法。
 */
package com.bralemex.framework.util;

import com.bralemex.framework.security.model.ISecurityUser;

import javax.servlet.http.HttpSession;

public class WebUtil {

	/**
	 * 登录用户在session中的属性名
	 */
	public static final String CURRENT_USER = "CURRENT_USER";

	public static ISecurityUser getCurrentUser(HttpSession session) {
		return (ISecurityUser) session.getAttribute(CURRENT_USER);
	}
}
