/*
 * Calls the log services, the session log DAO and both tasks directly, using /login and /logout
 * only to create login data. It checks that login and logout write operate logs and keep one
 * last-login row per user, and that insertLog takes its user from the request session. It also
 * checks that the time text is filled, that the tasks sample and prune session counts, and which
 * dates the two main methods print.
 */
package com.bralemex.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.bralemex.framework.context.ApplicationSessionContext;
import com.bralemex.framework.util.FrameUtil;
import com.bralemex.framework.util.WebUtil;
import com.bralemex.logger.dao.SessionLogDAO;
import com.bralemex.logger.model.LastLoginLog;
import com.bralemex.logger.model.OperateLog;
import com.bralemex.logger.model.SessionLog;
import com.bralemex.logger.service.LogService;
import com.bralemex.logger.service.SessionLogService;
import com.bralemex.logger.task.ClearSessionLogTask;
import com.bralemex.logger.task.SessionLogTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * 登录日志、操作日志、最近登录日志和session数日志的服务与任务
 */
public class LoggerServiceTest extends AbstractLoggerTest {
	/**
	 * These are in milliseconds: a minute is 60,000 and a day is 86,400,000.
	 */
	private static final long minute = 60 * 1000L, day = 24 * 60 * minute;

	@Autowired
	private LogService logService;

	@Autowired
	private SessionLogService sessionLogService;

	@Autowired
	private SessionLogDAO sessionLogDAO;

	@Autowired
	private SessionLogTask sessionLogTask;

	@Autowired
	private ClearSessionLogTask clearSessionLogTask;

	/** 测试框架为当前线程提供的请求session */
	@Autowired
	private MockHttpSession requestSession;

	@Test
	public void signInAndOutWriteOperateLogsAndOneLastLoginLog() throws Exception {
		MockHttpSession session = signIn("wang");
		mvc.perform(get("/logout").session(session));
		signIn("wang");

		// Passing -1 for offset and page size asks for every row. In time order the three rows are
		// login, logout, login, so index 1 is the logout, whose memo holds the IP.
		List<OperateLog> logs = logService.queryLoginLogs("wang", null, null, null, "time", null, -1, -1);
		assertEquals(3, logs.size());
		assertEquals("退出", logs.get(1).getOp());
		assertEquals("127.0.0.1", logs.get(1).getMemo());

		LastLoginLog last = logService.getLastLoginLogByUserName("wang");
		// The second login came after the logout, so the single row has a login time later than
		// its logout time.
		assertTrue(last.getLoginTime().after(last.getLogoutTime()));
		assertEquals("127.0.0.1", last.getLogoutIp());
		int count = 0;
		for (LastLoginLog log : logService.queryAllLastLoginLog(-1, -1)) {
			count += "wang".equals(log.getUserName()) ? 1 : 0;
		}
		assertEquals(1, count);
	}

	@Test
	public void insertLogRecordsCurrentUser() throws Exception {
		// Copies the signed-in user into the session bound to this test's thread, so insertLog
		// finds a current user without an HTTP request.
		requestSession.setAttribute(WebUtil.CURRENT_USER, signIn("feng").getAttribute(WebUtil.CURRENT_USER));
		logService.insertLog("导出", "报表", "备注");

		List<OperateLog> logs = logService.queryOperateLogs("feng", "导出", null, null, null, null, -1, -1);
		assertEquals(1, logs.size());
		assertEquals("feng名", logs.get(0).getUserCaption());
		assertEquals("报表", logs.get(0).getName());
		assertNotNull(logs.get(0).getTime());
	}

	@Test
	public void lastLoginLogQueriesCarryTimeText() throws Exception {
		// begin and end lie a minute either side of the login and logout, so both range queries
		// must find chen, while a range starting at end must not.
		Date begin = new Date(System.currentTimeMillis() - minute);
		mvc.perform(get("/logout").session(signIn("chen")));
		Date end = new Date(System.currentTimeMillis() + minute);

		LastLoginLog last = logService.getLastLoginLogByUserName("chen");
		assertEquals(FrameUtil.datetime2Str(last.getLoginTime()), last.getLoginTimeStr());
		assertEquals(FrameUtil.datetime2Str(last.getLogoutTime()), last.getLogoutTimeStr());
		assertTrue(containsUser(logService.queryAllLastLoginLog(0, 1000), "chen"));
		assertTrue(containsUser(logService.queryLastLoginLogByLoginTime(begin, end, 0, 1000), "chen"));
		assertTrue(containsUser(logService.queryLastLoginLogByLogoutTime(begin, end, 0, 1000), "chen"));
		assertTrue(!containsUser(logService.queryLastLoginLogByLogoutTime(end, new Date(end.getTime() + minute), 0, 1000), "chen"));
	}

	/**
	 * Looks only at the first row for the user, and counts it only if its login time text is set.
	 */
	private static boolean containsUser(List<LastLoginLog> logs, String userName) {
		for (LastLoginLog log : logs) {
			if (userName.equals(log.getUserName())) {
				return log.getLoginTimeStr() != null;
			}
		}
		return false;
	}

	@Test
	public void sessionLogTaskRecordsLiveSessions() {
		Date begin = new Date();
		sessionLogTask.execute();
		List<SessionLog> logs = sessionLogDAO.getLogBetween(begin, new Date());
		// Compares the newest sample written since begin with the number of sessions online now.
		assertEquals(ApplicationSessionContext.getInstance().getAllSession().size(), logs.get(logs.size() - 1).getCount());
	}

	@Test
	public void clearSessionLogTaskDeletesLogsOlderThanSaveDay() {
		long now = System.currentTimeMillis();
		// The samples are 151 and 149 days old, one on each side of the 150-day point that the
		// task's main prints, so only the count 2 sample is left.
		sessionLogService.insertSessionLog(sessionLog(new Date(now - 151 * day), 1));
		sessionLogService.insertSessionLog(sessionLog(new Date(now - 149 * day), 2));
		clearSessionLogTask.execute();

		List<SessionLog> logs = sessionLogDAO.getLogBetween(new Date(now - 200 * day), new Date(now - 100 * day));
		assertEquals(1, logs.size());
		assertEquals(2, logs.get(0).getCount());
	}

	@Test
	public void mainsPrintDates() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped to catch what the two main methods print, and it is restored in
		// finally even if one of them throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			ClearSessionLogTask.main(new String[0]);
			SessionLogService.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString("UTF-8").split("\\R");
		long now = System.currentTimeMillis();
		// The first line uses Date.toString's layout and must fall 150 days before now, give or
		// take an hour and a minute.
		Date clear = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(lines[0]);
		assertTrue(Math.abs(now - 150 * day - clear.getTime()) < day / 24 + minute);
		Date begin = FrameUtil.str2Datetime(lines[1]);
		// The second main prints two datetimes 30 minutes apart, the first within a minute of now.
		assertEquals(30 * minute, FrameUtil.str2Datetime(lines[2]).getTime() - begin.getTime());
		assertTrue(Math.abs(now - begin.getTime()) < minute);
	}
}
