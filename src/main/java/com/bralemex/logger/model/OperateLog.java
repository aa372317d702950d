/*
 * Persists one user action per row in t_operate_log, with the acting user's name and caption, the
 * action, a detail text, a memo and the time. Unlike LastLoginLog, the user name is not unique, so
 * a user gets a new row for every action, logins and logouts included.
 */
package com.bralemex.logger.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 操作日志，登录、退出也记为操作
 */
@Entity
@Table(name = "t_operate_log")
public class OperateLog {

	@Id
	@GeneratedValue
	@Column(name = "f_id")
	private Long id;

	@Column(name = "f_user_name")
	private String userName;

	@Column(name = "f_user_caption")
	private String userCaption;

	/**
	 * 操作
	 */
	@Column(name = "f_op")
	private String op;

	/**
	 * 信息
	 */
	@Column(name = "f_name")
	private String name;

	/**
	 * 备注，登录、退出时为IP
	 */
	@Column(name = "f_memo")
	private String memo;

	/**
	 * 操作时间，未设置时为创建时间
	 */
	@Column(name = "f_time")
	private Date time = new Date();

	/**
	 * 时间文本，不保存
	 */
	@Transient
	private String strTime;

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

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * The default time is set only when the object is built, so passing null here replaces it with
	 * null.
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
}
