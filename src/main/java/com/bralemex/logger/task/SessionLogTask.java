package com.bralemex.logger.task;

import com.bralemex.framework.context.ApplicationSessionContext;
import com.bralemex.logger.model.SessionLog;
import com.bralemex.logger.service.SessionLogService;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class SessionLogTask {
	private Logger log = Logger.getLogger(this.getClass());

	@Autowired
	private SessionLogService sessionLogService;

	public void execute() {
		Collection<HttpSession> sessions = ApplicationSessionContext.getInstance().getAllSession();
		int count = sessions.size();

		SessionLog slog = new SessionLog();
		slog.setTime(new Date());
		slog.setCount(count);

		sessionLogService.insertSessionLog(slog);

		log.debug(new StringBuilder("session online:").append(slog.toString()).toString());
	}
}
