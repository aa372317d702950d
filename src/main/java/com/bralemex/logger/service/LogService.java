/*
 * Service facade that records operate logs for the current request user and forwards log queries
 * to the two DAOs. Login-log queries reuse the operate-log filter queries with a fixed op list of
 * the login and logout labels, so one table serves both views. Last-login results get their
 * display time strings filled from the stored dates before they are returned.
 */
package com.bralemex.logger.service;

import com.bralemex.framework.context.RequestContext;
import com.bralemex.framework.security.model.ISecurityUser;
import com.bralemex.framework.util.FrameUtil;
import com.bralemex.logger.dao.LastLoginLogDAO;
import com.bralemex.logger.dao.OperateLogDAO;
import com.bralemex.logger.model.LastLoginLog;
import com.bralemex.logger.model.OperateLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 日志信息业务类实现，用户用于查询服务相关业务功能
 */
@Service("logService")
public class LogService {
	
	@Autowired
	private OperateLogDAO operateLogDAO;
	
	@Autowired
	private LastLoginLogDAO lastLoginLogDAO;

	/**
	 * 插入操作日志记录
	 * @param op 操作
	 * @param name 信息
	 * @param memo 备注
	 */
	public void insertLog(String op, String name, String memo) {
		// Requires a user bound in the RequestContext. The user's name and caption are copied onto
		// the log, and no time is set here.
		ISecurityUser user = RequestContext.getInstance().getCurrentUser();
		OperateLog log = new OperateLog();
		log.setUserName(user.getName());
		log.setUserCaption(user.getCaption());
		log.setOp(op);
		log.setName(name);
		log.setMemo(memo);
		
		insertLog(log);		
	}
	
	public void insertLog(OperateLog log) {
		operateLogDAO.insertLog(log);
	}
	
	/**
	 * type is matched as the exact op value. Ordering and paging are passed unchanged to
	 * queryLogs.
	 */
	public List<OperateLog> queryOperateLogs(
			String userName, String type, Date begin, Date end, String orderby, 
			String opUserId, int offset, int limit) {
		
		return operateLogDAO.queryLogs(
				userName, type, begin, end, orderby, opUserId, offset, limit);
	}
	
	public int queryOperateLogsCount(
			String userName, String type, Date begin, Date end, String opUserId) {
		return operateLogDAO.queryLogsCount(
					userName, type, begin, end, opUserId);
	}
	
	public List<OperateLog> queryLoginLogs(
			String userName, String type,
			Date begin, Date end, String orderby, 
			String opUserId, int offset, int limit) {
		
		return operateLogDAO.queryFilterOpLogs(
				userName, type, begin, end, orderby, opUserId, buildLoginTypeList(),
				offset, limit);
	}
	
	public int queryLoginLogsCount(String userName, String type,
			Date begin, Date end, String opUserId) {
		return operateLogDAO.queryFilterOpLogsCount(
					userName, type, begin, end, opUserId, buildLoginTypeList());
	}
	
	/**
	 * These labels must equal the op values that LoginLogService.dbLog writes for login and
	 * logout, or the login-log queries match nothing.
	 */
	private List<String> buildLoginTypeList() {
		List<String> list = new ArrayList<String>();
		list.add("登录");
		list.add("退出");
		return list;
	}

	public List<String> getOperates() {
		return operateLogDAO.getOperates();
	}
	
	public List<LastLoginLog> queryAllLastLoginLog(
			int offset, int pageSize) {
		return setLastLoginLogTimeStr(
				lastLoginLogDAO.queryAll(offset, pageSize));
	}
	
	public List<LastLoginLog> queryLastLoginLogByLoginTime(
			Date begin, Date end, int offset, int pageSize) {
		return setLastLoginLogTimeStr(
				lastLoginLogDAO.queryByLoginTime(begin, end, offset, pageSize));
	}
	
	public List<LastLoginLog> queryLastLoginLogByLogoutTime(
			Date begin, Date end, int offset, int pageSize) {
		return setLastLoginLogTimeStr(
				lastLoginLogDAO.queryByLogoutTime(begin, end, offset, pageSize));
	}
	
	public LastLoginLog getLastLoginLogByUserName(String userName) {
		return setLastLoginLogTimeStr(
				lastLoginLogDAO.getByUserName(userName));
	}

	/**
	 * Fills the string fields in place and returns the same object. A null log, meaning a user
	 * with no record, is returned as null.
	 */
	private LastLoginLog setLastLoginLogTimeStr(LastLoginLog log) {
		// 用户尚无登录记录
		if (log == null) {
			return null;
		}
		if (log.getLoginTime() != null) {
			log.setLoginTimeStr(FrameUtil.datetime2Str(log.getLoginTime()));
		}
		if (log.getLogoutTime() != null) {
			log.setLogoutTimeStr(FrameUtil.datetime2Str(log.getLogoutTime()));
		}
		return log;
	}
	
	/**
	 * Changes each element in place and returns the same list instance.
	 */
	private List<LastLoginLog> setLastLoginLogTimeStr(List<LastLoginLog> logs) {
		for (LastLoginLog log : logs) {
			setLastLoginLogTimeStr(log);
		}
		return logs;
	}
}
