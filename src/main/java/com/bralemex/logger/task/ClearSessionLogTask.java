/*
 * Passes a cutoff date, saveDay days before now, to sessionLogService.deleteSessionLog and then
 * logs that cutoff. saveDay must be set before execute runs, and the service is field-injected, so
 * main can only exercise getClearDate.
 */
package com.bralemex.logger.task;

import com.bralemex.framework.util.FrameUtil;
import com.bralemex.logger.service.SessionLogService;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ClearSessionLogTask {
	private Logger log = Logger.getLogger(this.getClass());

	private int saveDay;

	@Autowired
	private SessionLogService sessionLogService;

	public int getSaveDay() {
		return saveDay;
	}

	public void setSaveDay(int saveDay) {
		this.saveDay = saveDay;
	}

	public void execute() {
		Date date = getClearDate();
		sessionLogService.deleteSessionLog(date);
		
		log.info("清除之前的SessionLog，日期=" + FrameUtil.datetime2Str(date));
	}

	public Date getClearDate(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Counts back saveDay calendar days from the current moment. For example, saveDay 150
		// gives a point 150 days ago at the same time of day, and saveDay 0 gives the current
		// time.
		calendar.add(Calendar.DAY_OF_MONTH, -saveDay);
		return calendar.getTime();
	}
	public static void main(String[] args) {
		ClearSessionLogTask task = new ClearSessionLogTask();
		task.setSaveDay(150);
		System.out.println(task.getClearDate());
	}
}
