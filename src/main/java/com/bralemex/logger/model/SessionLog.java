/*
 * Records how many sessions were online at one moment, with one row per sample in t_session_log.
 * Its named queries return the samples in a time range oldest first, or count them.
 */
package com.bralemex.logger.model;

import com.bralemex.framework.util.FrameUtil;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * 某一时刻在线的session数
 */
@Entity
@Table(name = "t_session_log")
@NamedQueries({
	@NamedQuery(name = "SessionLog.getLogByTime", query = "from SessionLog where time between ? and ? order by time"),
	@NamedQuery(name = "SessionLog.getLogByTimeRows", query = "select count(*) from SessionLog where time between ? and ?")
})
public class SessionLog {

	@Id
	@GeneratedValue
	@Column(name = "f_id")
	private Long id;

	@Column(name = "f_time")
	private Date time;

	@Column(name = "f_count")
	private int count;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		// Joins the formatted time and the count; a sample with count 3 gives text ending in
		// ,count=3.
		return "time=" + FrameUtil.datetime2Str(time) + ",count=" + count;
	}
}
