/*
 * Stores and purges session-count samples and turns a time range into peak counts per interval,
 * which can be drawn as a JFreeChart line chart. queryMaxSessions checks its inputs and refuses
 * ranges with more than max_selected_rows rows. It then loads the samples and walks them once,
 * bucket by bucket. getMaxSessionChart builds a dataset from those peaks, labelled by day and
 * hour:minute.
 */
package com.bralemex.logger.service;

import com.bralemex.framework.exception.InfoMessage;
import com.bralemex.framework.util.FrameUtil;
import com.bralemex.logger.dao.SessionLogDAO;
import com.bralemex.logger.model.SessionLog;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * session数日志业务逻辑处理类
 */
@Service("sessionLogService")
public class SessionLogService {
	
	/**
	 * 查询记录最大不能超过1万条
	 */
	private static final int max_selected_rows = 10000;
	
	@Autowired
	private SessionLogDAO dao;
	
	/**
	 * 插入记录
	 * @param log
	 */
	public void insertSessionLog(SessionLog log) {
		dao.insert(log);
	}
	
	/**
	 * 删除指定时间之前的记录
	 * @param date
	 */
	public void deleteSessionLog(Date date) {
		dao.clearByDate(date);
	}
	
	/**
	 * 查询指定时间段内，指定间隔时间内的session峰值
	 * @param begin
	 * @param end
	 * @param interval
	 * @return
	 */
	public List<SessionLog> queryMaxSessions(Date begin, Date end, int interval) {
		if (begin == null || end == null) {
			throw new InfoMessage("begin_or_end_is_null");
		}
		if (interval <= 0) {
			throw new InfoMessage("interval_is_not_positive");
		}
		
		// The count is checked before loading, so an oversized range never pulls its rows into
		// memory.
		int rows = dao.getLogBetweenRows(begin, end);
		if (rows > max_selected_rows) {
			throw new InfoMessage("select_rows_too_more");
		}
		
		List<SessionLog> list = new ArrayList<SessionLog>();
		
		// 先获取输入时间内的数据
		List<SessionLog> originalList = dao.getLogBetween(begin, end);
		
		// 计算分段
		int size = originalList.size();
		// Single forward pass: index only advances, so each sample lands in exactly one bucket.
		// This depends on the samples arriving in ascending time order.
		Calendar cursor = Calendar.getInstance();
		cursor.setTime(begin);
		int index = 0;
		do {
			SessionLog slog = new SessionLog();
			slog.setTime(cursor.getTime());
			// Each bucket runs from its start to start plus interval minutes, including the end. A
			// sample exactly on the boundary goes to the earlier bucket, because only after(_end)
			// stops the scan. With begin 10:00 and interval 5, the first bucket takes samples up
			// to 10:05 inclusive and the next starts at 10:05.
			cursor.add(Calendar.MINUTE, interval);
			Date _end = cursor.getTime();
			
			int max = 0;
			while (index < size) {
				SessionLog curLog = originalList.get(index);
				if (curLog.getTime().after(_end)) {
					break;
				}
				index++;
				max = Math.max(max, curLog.getCount());
			}
			
			// A bucket with no samples reports 0.
			slog.setCount(max);
			list.add(slog);
			
		} while (index < size && cursor.getTime().before(end));
		
		
		return list;
	}
	
	/**
	 * 绘制最大在线session统计图
	 * @param begin
	 * @param end
	 * @param interval
	 * @return
	 */
	public JFreeChart getMaxSessionChart(Date begin, Date end, int interval) {
		List<SessionLog> list = queryMaxSessions(begin, end, interval);
		
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (SessionLog slog : list) {
			// There is a single unnamed series, and each bucket start becomes a category label
			// such as '05日14:30'.
			dataset.addValue(slog.getCount(), "", FrameUtil.date2Str(slog.getTime(), "dd日HH:mm"));
		}
		// No axis labels and a vertical orientation; the booleans turn off the legend and turn on
		// tooltips and URLs.
		JFreeChart chart = ChartFactory.createLineChart("最大在线Session", "", "", dataset, PlotOrientation.VERTICAL, false, true, true);
		
		Font font = new Font("宋体", Font.BOLD, 20);
		TextTitle tt = chart.getTitle();
		tt.setFont(font);
		CategoryPlot plot = chart.getCategoryPlot();
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setLabelFont(new Font("黑体", Font.BOLD, 14));
		domainAxis.setTickLabelFont(new Font("宋体", Font.BOLD, 12));
		ValueAxis rangeAxis = plot.getRangeAxis();
		rangeAxis.setLabelFont(new Font("黑体", Font.BOLD, 15));
		
		return chart;
	}
	
	/**
	 * Prints the current time and the time 30 minutes later through FrameUtil.datetime2Str,
	 * without touching the service.
	 */
	public static void main(String[] args) {
		
		Calendar begin = Calendar.getInstance();
		
		Calendar end = Calendar.getInstance();
		
		end.add(Calendar.MINUTE, 30);
		
		System.out.println(FrameUtil.datetime2Str(begin.getTime()));
		System.out.println(FrameUtil.datetime2Str(end.getTime()));
	}
}
