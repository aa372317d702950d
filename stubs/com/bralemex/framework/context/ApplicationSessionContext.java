/*
 * 替身：代替框架中的 ApplicationSessionContext，保存所有在线的session。
 */
package com.bralemex.framework.context;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

public class ApplicationSessionContext {

	private static final ApplicationSessionContext instance = new ApplicationSessionContext();

	private final Map<String, HttpSession> sessions = new ConcurrentHashMap<String, HttpSession>();

	public static ApplicationSessionContext getInstance() {
		return instance;
	}

	public void addSession(HttpSession session) {
		sessions.put(session.getId(), session);
	}

	public void removeSession(String id) {
		sessions.remove(id);
	}

	public Collection<HttpSession> getAllSession() {
		return sessions.values();
	}
}
