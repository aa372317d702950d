/*
 * Holds one online session as the session list returns it: the HTTP session id, the client IP, the
 * signed-in user's id, name and caption, and the login time already turned into text. It only
 * stores these values and hands them back.
 */
package com.bralemex.logger.bean;

/**
 * 在线session信息
 */
public class SessionInfo {

	private String id;

	private String ip;

	private String userId;

	private String userName;

	private String userCaption;

	/**
	 * 登录时间文本
	 */
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserCaption() {
		return userCaption;
	}

	public void setUserCaption(String userCaption) {
		this.userCaption = userCaption;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
