/*
 * Keeps one latest login and logout record per user name, and reads those records back through
 * named queries on the shared BaseDAO. saveLog first looks up the stored record with
 * getByUserName, so a new row is inserted only for a user who has none yet. Later calls merge the
 * incoming record's filled fields into the stored one. The query methods pass offset and page size
 * straight through for paging.
 */
package com.bralemex.logger.dao;

import com.bralemex.dao.hibernate.BaseDAO;
import com.bralemex.framework.util.FrameUtil;
import com.bralemex.logger.model.LastLoginLog;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 最近登陆，退出日志DAO
 */
@Component("lastLoginLogDAO")
public class LastLoginLogDAO {
	
	@Autowired
	private BaseDAO baseDAO;
	
	/**
	 * 保存最新登陆日志，如果与当前日志已存在则更新
	 * @param lastLoginLog
	 */
	public void saveLog(LastLoginLog lastLoginLog) {
		// A null result means the user has no record yet, so the incoming object is saved
		// unchanged.
		LastLoginLog savedLog = getByUserName(lastLoginLog.getUserName());
		if (savedLog == null) {
			baseDAO.save(lastLoginLog);
		} else {
			// Only non-null times and non-empty IPs overwrite the stored values. A logout record
			// from LoginLogService carries only logout fields, so it keeps the stored login time
			// and IP, and the same holds the other way round.
			if (lastLoginLog.getLoginTime() != null) {
				savedLog.setLoginTime(lastLoginLog.getLoginTime());
			}
			if (lastLoginLog.getLogoutTime() != null) {
				savedLog.setLogoutTime(lastLoginLog.getLogoutTime());
			}
			if (!FrameUtil.isEmpty(lastLoginLog.getLoginIp())) {
				savedLog.setLoginIp(lastLoginLog.getLoginIp());
			}
			if (!FrameUtil.isEmpty(lastLoginLog.getLogoutIp())) {
				savedLog.setLogoutIp(lastLoginLog.getLogoutIp());
			}
			baseDAO.update(savedLog);
		}
	}
	
	/**
	 * 查询所有的最新登陆日志
	 * @return
	 */
	public List<LastLoginLog> queryAll(int offset, int pageSize) {
		return baseDAO.findListByNameQueryPage("LastLoginLog.getAll", offset, pageSize, new Object[0]);
	}

	/**
	 * 根据登陆时间段查询最新登录日志
	 * @param begin
	 * @param end
	 * @param offset
	 * @param pageSize
	 * @return
	 */
	public List<LastLoginLog> queryByLoginTime(Date begin, Date end, int offset, int pageSize) {
		return baseDAO.findListByNameQueryPage("LastLoginLog.getByLoginTime", offset, pageSize, new Object[]{begin, end});
	}
	
	/**
	 * 根据登出时间段查询最新登录日志
	 * @param begin
	 * @param end
	 * @param offset
	 * @param pageSize
	 * @return
	 */
	public List<LastLoginLog> queryByLogoutTime(Date begin, Date end, int offset, int pageSize) {
		return baseDAO.findListByNameQueryPage("LastLoginLog.getByLogoutTime", offset, pageSize, new Object[]{begin, end});
	}
	
	/**
	 * 找到某个用户的最新登陆日志
	 * @param userName
	 * @return
	 */
	public LastLoginLog getByUserName(String userName) {
		return (LastLoginLog) baseDAO.findUniqueByNameQuery(
				"LastLoginLog.getByUserName", new Object[]{userName});
	}
}
