/*
 * 替身：代替框架中的登录日志服务接口，框架在用户登录、退出时调用。
 */
package com.bralemex.framework.log;

import java.util.Date;

public interface ILoginLogService {

	void addLog(String userId, String userName, String userCaption,
			Date time, String ip, String type, String memo);
}
