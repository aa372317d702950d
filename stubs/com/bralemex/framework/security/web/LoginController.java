/*
 * 替身：代替框架的登录服务（登录服务不在本项目中重建）。
 * /login 无需密码即可登录（新用户存入用户表），/logout 退出；两者都通过 ILoginLogService 记录日志。
 */
package com.bralemex.framework.security.web;

import com.bralemex.dao.hibernate.BaseDAO;
import com.bralemex.framework.log.ILoginLogService;
import com.bralemex.framework.security.model.ISecurityUser;
import com.bralemex.framework.security.model.User;
import com.bralemex.framework.util.WebUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class LoginController {

	@Autowired
	private BaseDAO baseDAO;

	@Autowired
	private ILoginLogService loginLogService;

	@RequestMapping(value = "/login")
	@ResponseBody
	public ISecurityUser login(@RequestParam("userName") String userName,
			@RequestParam(value = "caption", required = false) String caption, HttpServletRequest request) {
		User user = (User) baseDAO.findUniqueByNameQuery("User.getByName", new Object[]{userName});
		if (user == null) {
			user = new User();
			user.setName(userName);
			user.setCaption(caption);
			baseDAO.save(user);
		}
		Date now = new Date();
		HttpSession session = request.getSession();
		session.setAttribute(WebUtil.CURRENT_USER, user);
		session.setAttribute("IP", request.getRemoteAddr());
		session.setAttribute("USERID", user.getId());
		session.setAttribute("USERNAME", user.getName());
		session.setAttribute("USERTEXT", user.getCaption());
		session.setAttribute("LOGINTIME", now);
		loginLogService.addLog(user.getId(), user.getName(), user.getCaption(), now, request.getRemoteAddr(), "登录", null);
		return user;
	}

	@RequestMapping(value = "/logout")
	@ResponseBody
	public String logout(HttpServletRequest request, HttpSession session) {
		ISecurityUser user = WebUtil.getCurrentUser(session);
		if (user != null) {
			loginLogService.addLog(user.getId(), user.getName(), user.getCaption(), new Date(), request.getRemoteAddr(), "退出", null);
		}
		session.invalidate();
		return "logout";
	}
}
