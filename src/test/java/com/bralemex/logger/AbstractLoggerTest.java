/*
 * Base for the integration tests. It loads applicationContext.xml as a web context, rebuilds
 * MockMvc before every test, and offers helpers to sign a user in over /login and to build unsaved
 * SessionLog samples.
 */
package com.bralemex.logger;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.bralemex.logger.model.SessionLog;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 使用应用本身的Spring配置（内存H2数据库）的测试基类
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class AbstractLoggerTest {

	@Autowired
	private WebApplicationContext context;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		// Without UTF-8, the mock response decodes its body as ISO-8859-1, so expected Chinese
		// text such as 退出 would not match.
		mvc = MockMvcBuilders.webAppContextSetup(context).defaultResponseCharacterEncoding(StandardCharsets.UTF_8).build();
	}

	/**
	 * 通过登录替身登录，返回其session
	 */
	protected MockHttpSession signIn(String userName) throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The caption is the name plus 名, so zhao is shown as zhao名, which later assertions
		// expect. The returned session keeps what /login stored in it, so later requests made with
		// it act as that user.
		mvc.perform(get("/login").param("userName", userName).param("caption", userName + "名").session(session))
				.andExpect(status().isOk());
		return session;
	}

	protected static SessionLog sessionLog(Date time, int count) {
		SessionLog log = new SessionLog();
		log.setTime(time);
		log.setCount(count);
		return log;
	}
}
