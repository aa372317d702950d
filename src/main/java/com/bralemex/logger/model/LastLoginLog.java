/*
 * Persists the latest login and logout of each user in t_last_login_log, with the time and client
 * IP of each. The unique user name column keeps the table to one row per user, so a later login or
 * logout must change that row rather than add one. The named queries fetch all rows, the rows
 * whose login or logout time falls in a range, or one user's row. Callers fill the two text fields
 * after loading, and the service test checks that they match the formatted dates.
 */
package com.bralemex.logger.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 用户最近一次登录、退出日志，每个用户一条
 */
@Entity
@Table(name = "t_last_login_log")
@NamedQueries({
	// Each ? is a positional parameter, bound in order from the values the DAO is given. between
	// includes both ends, and the lists come newest first.
	@NamedQuery(name = "LastLoginLog.getAll", query = "from LastLoginLog order by loginTime desc"),
	@NamedQuery(name = "LastLoginLog.getByLoginTime", query = "from LastLoginLog where loginTime between ? and ? order by loginTime desc"),
	@NamedQuery(name = "LastLoginLog.getByLogoutTime", query = "from LastLoginLog where logoutTime between ? and ? order by logoutTime desc"),
	@NamedQuery(name = "LastLoginLog.getByUserName", query = "from LastLoginLog where userName = ?")
})
public class LastLoginLog {

	@Id
	@GeneratedValue
	@Column(name = "f_id")
	private Long id;

	@Column(name = "f_user_name", unique = true)
	private String userName;

	@Column(name = "f_login_time")
	private Date loginTime;

	@Column(name = "f_login_ip")
	private String loginIp;

	@Column(name = "f_logout_time")
	private Date logoutTime;

	@Column(name = "f_logout_ip")
	private String logoutIp;

	/**
	 * 登录时间文本，不保存
	 */
	@Transient
	private String loginTimeStr;

	/**
	 * 退出时间文本，不保存
	 */
	@Transient
	private String logoutTimeStr;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public Date getLogoutTime() {
		return logoutTime;
	}

	public void setLogoutTime(Date logoutTime) {
		this.logoutTime = logoutTime;
	}

	public String getLogoutIp() {
		return logoutIp;
	}

	public void setLogoutIp(String logoutIp) {
		this.logoutIp = logoutIp;
	}

	public String getLoginTimeStr() {
		return loginTimeStr;
	}

	public void setLoginTimeStr(String loginTimeStr) {
		this.loginTimeStr = loginTimeStr;
	}

	public String getLogoutTimeStr() {
		return logoutTimeStr;
	}

	public void setLogoutTimeStr(String logoutTimeStr) {
		this.logoutTimeStr = logoutTimeStr;
	}
}
