/*
 * Stores session-count log rows and reads or deletes them by time through the shared BaseDAO.
 * getLogBetween and getLogBetweenRows use paired named queries, so a caller can check the row
 * count before loading the rows.
 */
package com.bralemex.logger.dao;

import com.bralemex.dao.hibernate.BaseDAO;
import com.bralemex.logger.model.SessionLog;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * session数日志数据访问类
 */
@Component("sessionDAO")
public class SessionLogDAO {
	
	@Autowired
	private BaseDAO baseDAO;
	
	public void insert(SessionLog log) {
		baseDAO.save(log);
	}
	
	/**
	 * 获取指定时间段的日志信息
	 * @param begin
	 * @param end
	 * @return
	 */
	public List<SessionLog> getLogBetween(Date begin, Date end) {
		return baseDAO.findListByNameQuery("SessionLog.getLogByTime", new Object[]{begin, end});
	}
	
	/**
	 * 获取指定时间段的日志总数
	 * @param begin
	 * @param end
	 * @return
	 */
	public int getLogBetweenRows(Date begin, Date end) {
		return baseDAO.findIntRowCountByNameQuery("SessionLog.getLogByTimeRows", new Object[]{begin, end});
	}
	
	/**
	 * 删除小于指定时间的记录
	 * @param date
	 */
	public void clearByDate(Date date) {
		// Bulk HQL delete that removes rows strictly earlier than date. A row stamped exactly at
		// date is kept.
		String hql = "delete from SessionLog where time < ?";
		baseDAO.executeUpdateHql(hql, new Object[]{date});
	}
}
