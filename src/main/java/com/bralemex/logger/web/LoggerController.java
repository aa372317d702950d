/*
 * Serves the logger's web endpoints under /logger: paged JSON listings and row counts for online
 * sessions, login logs and operate logs, the current user's last login, the operate list, and a
 * session-chart page. Online sessions are read straight from ApplicationSessionContext and paged
 * in memory. Log queries go to LogService with the current user's id and an offset computed from
 * 1-based page numbers. Each of the three paged listings has a count endpoint taking the same
 * filters, so a client can size its pager. Two test endpoints write fixed-window query results as
 * raw HTML tables.
 */
package com.bralemex.logger.web;

import com.bralemex.framework.context.ApplicationSessionContext;
import com.bralemex.framework.exception.ErrorMessage;
import com.bralemex.framework.security.model.ISecurityUser;
import com.bralemex.framework.util.FrameUtil;
import com.bralemex.framework.util.WebUtil;
import com.bralemex.framework.web.util.BaseController;
import com.bralemex.logger.bean.SessionInfo;
import com.bralemex.logger.model.LastLoginLog;
import com.bralemex.logger.model.OperateLog;
import com.bralemex.logger.model.SessionLog;
import com.bralemex.logger.service.LogService;
import com.bralemex.logger.service.SessionLogService;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.servlet.ServletUtilities;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/logger")
public class LoggerController extends BaseController {
	/**
	 * View returned by getMaxSessionChart whether the chart succeeded or failed.
	 */
	private final static String jsp_max_session = "/WEB-INF/jsp/logger/maxsession.jsp";

	@Autowired
	private LogService logService;

	@Autowired
	private SessionLogService sessionLogService;

	@RequestMapping(value = "test")
	public void test(HttpServletResponse response, HttpSession session) {
		// On a parse or write failure the stack trace is printed and nothing is written, so the
		// client gets an empty response.
		try {
			ISecurityUser user = WebUtil.getCurrentUser(session);

			// Uses a fixed time window and fixed filter values, scoped to the current user's id.
			List<OperateLog> list = logService.queryOperateLogs("de", "", FrameUtil.str2Datetime("2014-08-07 08:35:00"),
					FrameUtil.str2Datetime("2014-08-07 09:40:00"), "", user.getId(),-1,-1);

			StringBuffer sb = new StringBuffer();
			sb.append("<html><head><meta charset=utf-8></head><body><table>");
			for (OperateLog log : list) {
				sb.append("<tr>");
				sb.append("<td>").append(log.getUserName()).append("</td>");
				sb.append("<td>").append(log.getUserCaption()).append("</td>");
				sb.append("<td>").append(log.getMemo()).append("</td>");
				sb.append("<td>").append(log.getTime()).append("</td>");
				sb.append("</tr>");
			}

			sb.append("</table></body></html>");
			response.getWriter().println(sb.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@RequestMapping(value = "test_session")
	public void testSession(HttpServletResponse response) {
		try {
			// Passes a fixed time window and 5 as the third argument, and prints each row's time
			// to the minute beside its count.
			List<SessionLog> list = sessionLogService.queryMaxSessions(FrameUtil.str2Datetime("2014-08-08 15:35:00"), FrameUtil.str2Datetime("2014-08-08 16:08:00"),5);

			StringBuffer sb = new StringBuffer();
			sb.append("<html><head><meta charset=utf-8></head><body><table>");
			for (SessionLog log : list) {
				sb.append("<tr>");
				sb.append("<td>").append(FrameUtil.date2Str(log.getTime(),"yyyy-MM-dd HH:mm")).append("</td>");
				sb.append("<td>").append(log.getCount()).append("</td>");
				sb.append("</tr>");
			}

			sb.append("</table></body></html>");
			response.getWriter().println(sb.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@RequestMapping(value = "get_session_list")
	@ResponseBody
	public List<SessionInfo> getSessionList(int page, int limit) {
		// Copied into an ArrayList so the sessions can be accessed by index while paging.
		List<HttpSession> sessions = new ArrayList<HttpSession>(ApplicationSessionContext.getInstance().getAllSession());

		List<SessionInfo> list = new ArrayList<SessionInfo>();

		int size = sessions.size();
		// Worked example with 25 sessions: page 3 and limit 10 give offset 20 and endIndex 30,
		// which is clipped to 25, so 5 entries come back. Page 0 gives a negative offset and an
		// empty list, and so does an offset equal to size, because the loop never runs.
		int offset = (page - 1) * limit;
		if (offset > size || offset < 0) {
			return list;
		} else {
			int endIndex = offset + limit;
			if (endIndex > size) {
				endIndex = size;
			}

			for (int i = offset; i < endIndex; i++) {
				HttpSession s = sessions.get(i);
				SessionInfo info = new SessionInfo();

				info.setId(s.getId());
				try {
					// Each attribute is optional, and an absent one leaves that SessionInfo field
					// unset. The casts expect String values and a Date for LOGINTIME.
					if (s.getAttribute("IP") != null) {
						info.setIp((String) s.getAttribute("IP"));
					}
					if (s.getAttribute("USERID") != null) {
						info.setUserId((String) s.getAttribute("USERID"));
					}
					if (s.getAttribute("USERNAME") != null) {
						info.setUserName((String) s.getAttribute("USERNAME"));
					}
					if (s.getAttribute("USERTEXT") != null) {
						info.setUserCaption((String) s.getAttribute("USERTEXT"));
					}
					if (s.getAttribute("LOGINTIME") != null) {
						info.setTime(FrameUtil.datetime2Str((Date) s.getAttribute("LOGINTIME")));
					}

					list.add(info);
				} catch (Exception ex) {
					// sessions that fail to read (e.g. invalidated) are skipped
				}
			}
		}

		return list;
	}

	@RequestMapping(value = "get_session_rows", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public int getSessionCount() {
		return ApplicationSessionContext.getInstance().getAllSession().size();
	}

	@RequestMapping(value = "query_login_logs")
	@ResponseBody
	public List<OperateLog> queryLoginLogs(@RequestParam(value = "userName", required = false) String userName, @RequestParam(value = "type", required = false) String type,
			@RequestParam(value = "begin", required = false) String begin, @RequestParam(value = "end", required = false) String end, @RequestParam(value = "orderby", required = false) String orderby, HttpSession session, int page, int limit) {
		ISecurityUser user = WebUtil.getCurrentUser(session);

		Date _begin = null;
		Date _end = null;
		try {
			// Both bounds are optional minute-precision strings, and an empty one stays null. A
			// malformed value is logged and rethrown as an ErrorMessage keyed
			// data_type_translate_error.
			if (!FrameUtil.isEmpty(begin)) {
				_begin = FrameUtil.str2Date(begin, "yyyy-MM-dd HH:mm");
			}
			if (!FrameUtil.isEmpty(end)) {
				_end = FrameUtil.str2Date(end, "yyyy-MM-dd HH:mm");
			}
		} catch (ParseException e) {
			log.error(e);
			throw new ErrorMessage("data_type_translate_error", e);
		}

		if (!FrameUtil.isEmpty(orderby)) {
			// The client sorts by the display field strTime, which is filled in below, so every
			// occurrence is rewritten to the stored time field. For example, "strTime desc"
			// becomes "time desc".
			orderby = orderby.replaceAll("strTime", "time");
		}

		// Page numbers start at 1, so page 1 with limit 20 gives offset 0 and page 3 gives offset
		// 40.
		int offset = (page - 1) * limit;

		List<OperateLog> list = logService.queryLoginLogs(userName, type, _begin, _end, orderby, user.getId(), offset, limit);

		// Adds the formatted time to each returned row so the JSON carries a readable timestamp
		// beside the raw one.
		for (OperateLog log : list) {
			log.setStrTime(FrameUtil.datetime2Str(log.getTime()));
		}
		return list;
	}

	/**
	 * Applies the same user, type, date and current-user filters as queryLoginLogs, without
	 * sorting or paging, so the total matches the paged list.
	 */
	@RequestMapping(value = "get_login_logs_rows", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public int queryLoginLogsCount(HttpSession session, @RequestParam(value = "userName", required = false) String userName, @RequestParam(value = "type", required = false) String type,
			@RequestParam(value = "begin", required = false) String begin, @RequestParam(value = "end", required = false) String end) {
		ISecurityUser user = WebUtil.getCurrentUser(session);

		Date _begin = null;
		Date _end = null;
		try {
			if (!FrameUtil.isEmpty(begin)) {
				_begin = FrameUtil.str2Date(begin, "yyyy-MM-dd HH:mm");
			}
			if (!FrameUtil.isEmpty(end)) {
				_end = FrameUtil.str2Date(end, "yyyy-MM-dd HH:mm");
			}
		} catch (ParseException e) {
			log.error(e);
			throw new ErrorMessage("data_type_translate_error", e);
		}

		return logService.queryLoginLogsCount(userName, type, _begin, _end, user.getId());
	}

	/**
	 * Mirrors queryLoginLogs, but filters on op instead of type and calls the operate-log query.
	 */
	@RequestMapping(value = "query_operate_logs")
	@ResponseBody
	public List<OperateLog> queryOperateLogs(@RequestParam(value = "userName", required = false) String userName, @RequestParam(value = "op", required = false) String op,
			@RequestParam(value = "begin", required = false) String begin, @RequestParam(value = "end", required = false) String end, @RequestParam(value = "orderby", required = false) String orderby, HttpSession session, int page, int limit) {
		ISecurityUser user = WebUtil.getCurrentUser(session);

		Date _begin = null;
		Date _end = null;
		try {
			if (!FrameUtil.isEmpty(begin)) {
				_begin = FrameUtil.str2Date(begin, "yyyy-MM-dd HH:mm");
			}
			if (!FrameUtil.isEmpty(end)) {
				_end = FrameUtil.str2Date(end, "yyyy-MM-dd HH:mm");
			}
		} catch (ParseException e) {
			log.error(e);
			throw new ErrorMessage("data_type_translate_error", e);
		}
		if (!FrameUtil.isEmpty(orderby)) {
			orderby = orderby.replaceAll("strTime", "time");
		}

		int offset = (page - 1) * limit;

		List<OperateLog> list = logService.queryOperateLogs(userName, op, _begin, _end, orderby, user.getId(), offset, limit);

		for (OperateLog log : list) {
			log.setStrTime(FrameUtil.datetime2Str(log.getTime()));
		}
		return list;
	}

	/**
	 * Total matching queryOperateLogs' filters, without sorting or paging.
	 */
	@RequestMapping(value = "get_operate_logs_rows", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public int queryOperateLogsCount(HttpSession session, @RequestParam(value = "userName", required = false) String userName, @RequestParam(value = "op", required = false) String op,
			@RequestParam(value = "begin", required = false) String begin, @RequestParam(value = "end", required = false) String end) {
		ISecurityUser user = WebUtil.getCurrentUser(session);

		Date _begin = null;
		Date _end = null;
		try {
			if (!FrameUtil.isEmpty(begin)) {
				_begin = FrameUtil.str2Date(begin, "yyyy-MM-dd HH:mm");
			}
			if (!FrameUtil.isEmpty(end)) {
				_end = FrameUtil.str2Date(end, "yyyy-MM-dd HH:mm");
			}
		} catch (ParseException e) {
			log.error(e);
			throw new ErrorMessage("data_type_translate_error", e);
		}

		return logService.queryOperateLogsCount(userName, op, _begin, _end, user.getId());
	}

	@RequestMapping(value = "query_max_session_chart")
	public String getMaxSessionChart(@RequestParam(value = "begin", required = false) String begin, @RequestParam(value = "end", required = false) String end,
			@RequestParam(value = "interval", required = false) String interval, HttpServletRequest request, HttpServletResponse response) {
		try {
			Date _begin = null;
			Date _end = null;
			try {
				// A missing end defaults to now.
				if (!FrameUtil.isEmpty(end)) {
					_end = FrameUtil.str2Date(end, "yyyy-MM-dd HH:mm");
				} else {
					_end = new Date();
				}

				if (!FrameUtil.isEmpty(begin)) {
					_begin = FrameUtil.str2Date(begin, "yyyy-MM-dd HH:mm");
				} else {
					// A missing begin defaults to one hour before end, so an end of 10:30 yields a
					// begin of 09:30.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(_end);
					calendar.add(Calendar.HOUR, -1);
					_begin = calendar.getTime();
				}
			} catch (ParseException e) {
				// Unlike in the other handlers, this ErrorMessage is caught by the outer catch and
				// ends up as the page's error attribute.
				throw new ErrorMessage("data_type_translate_error", e);
			}

			// Defaults to 30. A non-numeric value throws NumberFormatException, which the outer
			// catch turns into the error attribute.
			int _interval = 30;
			if (!FrameUtil.isEmpty(interval)) {
				_interval = Integer.parseInt(interval);
			}

			// The view gets the raw begin and end strings, which are null when the defaults above
			// were used, along with the interval actually applied.
			request.setAttribute("begin", begin);
			request.setAttribute("end", end);
			request.setAttribute("interval", _interval);

			JFreeChart chart = sessionLogService.getMaxSessionChart(_begin, _end, _interval);

			final ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
			try {
				// Saves the chart as a 1000x500 PNG in a temporary file registered with the HTTP
				// session, so the JSP can reference it by fileName. info collects the chart's
				// entities for the image map.
				String fileName = ServletUtilities.saveChartAsPNG(chart, 1000, 500, info, request.getSession());
				request.setAttribute("fileName", fileName);

				// Writes an HTML image map named after the file to the response, without overLIB
				// tooltips, before the JSP view renders.
				ChartUtilities.writeImageMap(response.getWriter(), fileName, info, false);
				response.getWriter().flush();

			} catch (IOException e) {
				throw new ErrorMessage("generate_chart_error", e);
			}
		} catch (Exception e) {
			log.error(e);
			request.setAttribute("error", e.getMessage());
		}
		return jsp_max_session;
	}

	@RequestMapping(value = "get_current_user_last_login_log")
	@ResponseBody
	public LastLoginLog getCurrentUserLastLoginLog(HttpSession session) {
		ISecurityUser user = WebUtil.getCurrentUser(session);
		// Looked up by the current user's name, whereas the paged queries use the user's id.
		return logService.getLastLoginLogByUserName(user.getName());
	}

	@RequestMapping(value = "get_log_operates")
	@ResponseBody
	public List<String> getOperates() {
		return logService.getOperates();
	}
}
