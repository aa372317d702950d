/*
 * Implements the framework login-log hook. It writes each event to the operate-log table and, for
 * login or logout events, updates the per-user latest-login record through
 * LastLoginLogDAO.saveLog. addLog hands every argument to dbLog, which does both writes in that
 * order.
 */
package com.bralemex.logger.service;

import com.bralemex.framework.log.ILoginLogService;
import com.bralemex.framework.util.FrameUtil;
import com.bralemex.logger.dao.LastLoginLogDAO;
import com.bralemex.logger.dao.OperateLogDAO;
import com.bralemex.logger.model.LastLoginLog;
import com.bralemex.logger.model.OperateLog;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 登陆信息日志服务接口实现
 */
public class LoginLogService implements ILoginLogService {
	
	@Autowired
	private OperateLogDAO operateLogDAO;
	
	@Autowired
	private LastLoginLogDAO lastLoginLogDAO;

	@Override
	public void addLog(String userId, String userName, String userCaption,
			Date time, String ip, String type, String memo) {

		dbLog(userId, userName, userCaption, time, ip, type, memo);
		
	}
	
	/**
	 * 控制台显示日志
	 * @param userId
	 * @param userName
	 * @param userCaption
	 * @param time
	 * @param ip
	 * @param type
	 * @param memo
	 */
	private void consoleLog(String userId, String userName, String userCaption,
			Date time, String ip, String type, String memo) {
		System.out.print(userId);
		if ("登录".equals(type)) {
			System.out.print(" login at ");
		} else {
			System.out.print(" logout at ");
		}
		System.out.print(FrameUtil.datetime2Str(time));
		System.out.print("\tip=" + ip + "\n");
	}

	/**
	 * 数据库保存登陆信息
	 * @param userId
	 * @param userName
	 * @param userCaption
	 * @param time
	 * @param ip
	 * @param type
	 * @param memo
	 */
	private void dbLog(String userId, String userName, String userCaption,
			Date time, String ip, String type, String memo) {
		
		// 操作日志
		OperateLog log = new OperateLog();
		log.setUserName(userName);
		log.setUserCaption(userCaption);
		// The IP is stored as the memo and the event type as the op. LogService's login-log filter
		// matches on that op value.
		log.setMemo(ip);
		log.setTime(time);
		log.setOp(type);
		operateLogDAO.insertLog(log);
		
		// 登录登出日志
		if ("登录".equals(type)) {
			saveLastLogin(userName, ip);
		} else if ("退出".equals(type)) {
			saveLastLogout(userName, ip);
		}
		
	}

	private void saveLastLogin(String userName, String ip) {
		LastLoginLog lastLoginLog = new LastLoginLog();
		lastLoginLog.setUserName(userName);
		// The latest-login time comes from the clock at this point, not from the event time passed
		// in, so it can differ slightly from the operate-log time.
		lastLoginLog.setLoginTime(new Date());
		lastLoginLog.setLoginIp(ip);
		lastLoginLogDAO.saveLog(lastLoginLog);
	}

	private void saveLastLogout(String userName, String ip) {
		LastLoginLog lastLoginLog = new LastLoginLog();
		lastLoginLog.setUserName(userName);
		lastLoginLog.setLogoutTime(new Date());
		lastLoginLog.setLogoutIp(ip);
		lastLoginLogDAO.saveLog(lastLoginLog);
	}
}
