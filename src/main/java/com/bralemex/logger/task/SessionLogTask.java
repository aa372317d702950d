/*
 * Takes a snapshot of the online-session count on each execute call. It stamps a new SessionLog
 * with the current time and the size of ApplicationSessionContext's session collection, then
 * stores it through sessionLogService and logs it at debug level.
 */
package com.bralemex.logger.task;

import com.bralemex.framework.context.ApplicationSessionContext;
import com.bralemex.logger.model.SessionLog;
import com.bralemex.logger.service.SessionLogService;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class SessionLogTask {
	private Logger log = Logger.getLogger(this.getClass());

	@Autowired
	private SessionLogService sessionLogService;

	public void execute() {
		SessionLog slog = new SessionLog();
		slog.setTime(new Date());
		slog.setCount(ApplicationSessionContext.getInstance().getAllSession().size());

		sessionLogService.insertSessionLog(slog);

		log.debug("session online:" + slog);
	}
}
