/*
 * 替身：代替框架中的 RequestContext，取当前请求的登录用户。
 */
package com.bralemex.framework.context;

import com.bralemex.framework.security.model.ISecurityUser;
import com.bralemex.framework.util.WebUtil;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestContext {

	private static final RequestContext instance = new RequestContext();

	public static RequestContext getInstance() {
		return instance;
	}

	public ISecurityUser getCurrentUser() {
		ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
		return WebUtil.getCurrentUser(attrs.getRequest().getSession());
	}
}
