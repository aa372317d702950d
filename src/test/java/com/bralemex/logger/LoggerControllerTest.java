/*
 * Drives the /logger endpoints through MockMvc. They cover the online session list and count,
 * login and operate log queries with their row counts, date parsing errors, the peak-session
 * chart, the current user's last login log, the list of operation names and two test pages. Data
 * comes either from signing users in and out over /login and /logout, or from operateLog, which
 * inserts operate logs with fixed times. Each test keys its data to its own user names or compares
 * counts before and after, so rows left by other tests do not change its result.
 */
package com.bralemex.logger;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.bralemex.framework.util.FrameUtil;
import com.bralemex.logger.model.OperateLog;
import com.bralemex.logger.service.LogService;
import com.bralemex.logger.service.SessionLogService;
import com.bralemex.session.SessionListener;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * /logger 下的各个请求
 */
public class LoggerControllerTest extends AbstractLoggerTest {

	@Autowired
	private LogService logService;

	@Autowired
	private SessionLogService sessionLogService;

	/**
	 * The mock container does not call this listener, so tests call sessionCreated and
	 * sessionDestroyed themselves to add or remove a session.
	 */
	private final SessionListener listener = new SessionListener();

	/**
	 * Inserts through LogService rather than over HTTP. The caption equals the name, the name text
	 * is left unset, and the time is parsed from text such as 2016-01-01 10:00:00.
	 */
	private void operateLog(String userName, String op, String time, String memo) throws Exception {
		OperateLog log = new OperateLog();
		log.setUserName(userName);
		log.setUserCaption(userName);
		log.setOp(op);
		log.setMemo(memo);
		log.setTime(FrameUtil.str2Datetime(time));
		logService.insertLog(log);
	}

	/**
	 * Fails the test unless the answer is 200, then returns the body as text.
	 */
	private String body(String url, MockHttpSession session) throws Exception {
		return mvc.perform(get(url).session(session)).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
	}

	@Test
	public void sessionListShowsSignedInSessions() throws Exception {
		MockHttpSession session = signIn("zhao");
		listener.sessionCreated(new HttpSessionEvent(session));
		try {
			mvc.perform(get("/logger/get_session_list?page=1&limit=1000"))
					.andExpect(content().string(containsString("{\"id\":\"" + session.getId() + "\",\"ip\":\"127.0.0.1\",\"userId\":\"")))
					.andExpect(content().string(containsString("\"userName\":\"zhao\",\"userCaption\":\"zhao名\",\"time\":\"20")));
		} finally {
			// Removing the session in finally keeps the session count right for later tests, even
			// if an assertion fails.
			listener.sessionDestroyed(new HttpSessionEvent(session));
		}
	}

	@Test
	public void sessionRowsFollowTheListener() throws Exception {
		// The count is read first because sessions from other tests may still be listed. Creating
		// one session adds 1, and destroying it returns the count to where it started.
		int rows = Integer.parseInt(body("/logger/get_session_rows", new MockHttpSession()));
		MockHttpSession session = new MockHttpSession();
		listener.sessionCreated(new HttpSessionEvent(session));
		assertEquals(String.valueOf(rows + 1), body("/logger/get_session_rows", session));
		listener.sessionDestroyed(new HttpSessionEvent(session));
		assertEquals(String.valueOf(rows), body("/logger/get_session_rows", session));
	}

	@Test
	public void loginLogsAreFilteredOrderedAndPaged() throws Exception {
		MockHttpSession session = signIn("qiana");
		mvc.perform(get("/logout").session(signIn("qianb")));
		operateLog("qiana", "导出", "2016-01-01 10:00:00", "");
		operateLog("qianghost", "登录", "2016-01-01 10:00:00", "");

		// Four login or logout rows match qian: qiana's login, qianb's login and logout, and
		// qianghost's login. qianghost never signed in, so no user row exists for it and it is not
		// counted. 导出 is not a login or logout, which leaves 3 rows, newest first.
		String all = body("/logger/query_login_logs?userName=qian&page=1&limit=10&orderby=strTime desc", session);
		assertEquals(3, all.split("\"op\"").length - 1);
		assertTrue(all.startsWith("[{\"userName\":\"qianb\",\"userCaption\":\"qianb名\",\"op\":\"退出\""));
		// Page 2 with 1 row per page gives the second login row, and the type filter keeps 退出 out.
		mvc.perform(get("/logger/query_login_logs?userName=qian&type=登录&begin=2000-01-01 00:00&end=2100-01-01 00:00&page=2&limit=1").session(session))
				.andExpect(content().string(containsString("\"strTime\":\"20"))).andExpect(content().string(not(containsString("退出"))));
		mvc.perform(get("/logger/query_login_logs?userName=qian&begin=2100-01-01 00:00&page=1&limit=10").session(session))
				.andExpect(content().string("[]"));
	}

	@Test
	public void loginLogRowsCountTheSameFilters() throws Exception {
		MockHttpSession session = signIn("sun");
		mvc.perform(get("/logout").session(signIn("sun")));
		// sun has two logins and one logout, so there are 3 rows, or 2 once the type is 登录.
		assertEquals("3", body("/logger/get_login_logs_rows?userName=sun", session));
		assertEquals("2", body("/logger/get_login_logs_rows?userName=sun&type=登录&end=2100-01-01 00:00", session));
	}

	@Test
	public void malformedDatesAreRefused() throws Exception {
		MockHttpSession session = signIn("badDate");
		// The list endpoints need page and limit, while the row counts do not. Each one answers
		// 400 with the error code as its body.
		for (String url : new String[] { "query_login_logs?page=1&limit=1&begin=x", "get_login_logs_rows?end=x",
				"query_operate_logs?page=1&limit=1&end=x", "get_operate_logs_rows?begin=x" }) {
			mvc.perform(get("/logger/" + url).session(session)).andExpect(status().isBadRequest())
					.andExpect(content().string("data_type_translate_error"));
		}
	}

	@Test
	public void operateLogsAreFilteredOrderedAndPaged() throws Exception {
		MockHttpSession session = signIn("li");
		operateLog("li", "删除", "2016-02-01 10:00:00", "m1");
		operateLog("li", "删除", "2016-02-01 11:00:00", "m2");
		operateLog("li", "新增", "2016-02-01 11:00:00", "m3");
		operateLog("li", "删除", "2016-02-01 12:00:00", "m4");

		// Of m1 to m4, the op filter drops m3 and the end bound drops m4 at 12:00. That leaves m2
		// then m1 in descending time, so page 1 holds m2 and page 2 holds m1.
		String url = "/logger/query_operate_logs?userName=li&op=删除&begin=2016-02-01 09:00&end=2016-02-01 12:00&orderby=strTime desc";
		mvc.perform(get(url + "&page=1&limit=1").session(session))
				.andExpect(content().string(containsString("\"memo\":\"m2\",\"time\":")))
				.andExpect(content().string(containsString("\"strTime\":\"2016-02-01 11:00:00\"")));
		assertEquals(1, body(url + "&page=2&limit=1", session).split("\"memo\":\"m1\"").length - 1);
	}

	@Test
	public void operateLogRowsCountTheSameFilters() throws Exception {
		MockHttpSession session = signIn("zhou");
		operateLog("zhou", "删除", "2016-03-01 10:00:00", "");
		operateLog("zhou", "新增", "2016-03-01 11:00:00", "");
		assertEquals("1", body("/logger/get_operate_logs_rows?userName=zhou&op=新增", session));
		assertEquals("2", body("/logger/get_operate_logs_rows?userName=zhou&begin=2016-03-01 09:00&end=2016-03-01 12:00", session));
	}

	@Test
	public void maxSessionChartIsDrawnOrItsErrorShown() throws Exception {
		sessionLogService.insertSessionLog(sessionLog(FrameUtil.str2Datetime("2015-01-01 10:05:00"), 3));
		// A good request includes the page and leaves the chart image in java.io.tmpdir under the
		// request's fileName attribute, sized 1000 by 500 pixels.
		MvcResult result = mvc.perform(get("/logger/query_max_session_chart?begin=2015-01-01 10:00&end=2015-01-01 11:00&interval=10"))
				.andExpect(content().string(containsString("<map"))).andReturn();
		assertEquals("/WEB-INF/jsp/logger/maxsession.jsp", result.getResponse().getIncludedUrl());
		String fileName = (String) result.getRequest().getAttribute("fileName");
		BufferedImage image = ImageIO.read(new File(System.getProperty("java.io.tmpdir"), fileName));
		assertEquals(1000, image.getWidth());
		assertEquals(500, image.getHeight());

		// Errors forward to the same page with an error attribute instead of failing the request.
		// A begin without a time gives data_type_translate_error, and an interval of 0 gives
		// interval_is_not_positive.
		mvc.perform(get("/logger/query_max_session_chart?begin=2015-01-01"))
				.andExpect(forwardedUrl("/WEB-INF/jsp/logger/maxsession.jsp"))
				.andExpect(request().attribute("error", "data_type_translate_error"));
		mvc.perform(get("/logger/query_max_session_chart?begin=2015-01-01 10:00&end=2015-01-01 11:00&interval=0"))
				.andExpect(request().attribute("error", "interval_is_not_positive"));
	}

	@Test
	public void currentUserLastLoginLogHasTimeText() throws Exception {
		MockHttpSession session = signIn("wu");
		mvc.perform(get("/logger/get_current_user_last_login_log").session(session))
				.andExpect(content().string(containsString("\"userName\":\"wu\",\"loginTime\":")))
				.andExpect(content().string(containsString("\"loginIp\":\"127.0.0.1\"")))
				.andExpect(content().string(containsString("\"loginTimeStr\":\"20")));
	}

	@Test
	public void logOperatesAreDistinct() throws Exception {
		operateLog("zheng", "审核", "2016-04-01 10:00:00", "");
		operateLog("zheng", "审核", "2016-04-01 11:00:00", "");
		String ops = body("/logger/get_log_operates", new MockHttpSession());
		assertEquals(1, ops.split("\"审核\"").length - 1);
	}

	@Test
	public void testPageListsOperateLogsOfDeUsers() throws Exception {
		MockHttpSession session = signIn("demo");
		operateLog("demo", "修改", "2014-08-07 09:00:00", "inside");
		operateLog("demo", "修改", "2014-08-07 10:00:00", "outside");
		// Only the 09:00 row shows, with name, caption, memo and time as table cells; the 10:00
		// row must not appear.
		mvc.perform(get("/logger/test").session(session))
				.andExpect(content().string(containsString("<td>demo</td><td>demo</td><td>inside</td><td>2014-08-07 09:00:00")))
				.andExpect(content().string(not(containsString("outside"))));
	}

	/** 每段的峰值包括紧接上一段结束之后的记录 */
	@Test
	public void testSessionShowsPeakJustAfterIntervalEnd() throws Exception {
		sessionLogService.insertSessionLog(sessionLog(FrameUtil.str2Datetime("2014-08-08 15:36:00"), 1));
		sessionLogService.insertSessionLog(sessionLog(FrameUtil.str2Datetime("2014-08-08 15:41:00"), 9));
		sessionLogService.insertSessionLog(sessionLog(FrameUtil.str2Datetime("2014-08-08 15:42:00"), 2));
		// Rows are labelled by the start of each five-minute segment. The 15:36 sample gives 1 for
		// 15:35, while 15:41 and 15:42 give the larger of 9 and 2 for 15:40.
		mvc.perform(get("/logger/test_session"))
				.andExpect(content().string(containsString("<tr><td>2014-08-08 15:35</td><td>1</td></tr><tr><td>2014-08-08 15:40</td><td>9</td></tr>")));
	}
}
