/*
 * Builds HQL queries over operate logs and runs them either as a page or as a row count. Every
 * query is limited to the user names from the BaseDAO operator filter for opUserId. Each list
 * method has a count twin that builds the same where clause without ordering, so a page and its
 * total match. buildQueryInfo appends optional conditions and fills the positional parameter list
 * in the same order as the '?' marks. It must therefore run after the fixed prefix and before any
 * order by. The filter variants also add an 'op in (...)' list of quoted literals.
 */
package com.bralemex.logger.dao;

import com.bralemex.dao.hibernate.BaseDAO;
import com.bralemex.framework.util.FrameUtil;
import com.bralemex.logger.model.OperateLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 操作日志数据访问类
 */
@Component("operateLogDAO")
public class OperateLogDAO {
	
	@Autowired
	private BaseDAO baseDAO;
	
	/**
	 * 插入操作日志
	 * @param log
	 */
	public void insertLog(OperateLog log) {
		baseDAO.save(log);
	}
	
	/**
	 * 查询操作日志信息
	 * @param userName
	 * @param op
	 * @param begin
	 * @param end
	 * @param orderby
	 * @param opUserId
	 * @param offset
	 * @param limit
	 * @return
	 */
	public List<OperateLog> queryLogs(String userName, String op,
			Date begin, Date end, String orderby, 
			String opUserId, int offset, int limit) {
		
		List<Object> params = new ArrayList<Object>();
		
		StringBuffer hql = new StringBuffer();
		hql.append("from OperateLog o where ");
		hql.append(" userName in (");
		// The fragment returned by BaseDAO is placed verbatim inside 'userName in (...)', and it
		// adds no entries to params.
		hql.append(baseDAO.buildOpUserFilterHqlPart(opUserId, "name"));
		hql.append(")");
		
		this.buildQueryInfo(userName, op, begin, end, params, hql);
		
		// orderby is appended as raw HQL text, for example 'o.time desc', and is not bound as a
		// parameter.
		if (!FrameUtil.isEmpty(orderby)) {
			hql.append(" order by ").append(orderby);
		}
		return baseDAO.findHQLObjectPage(hql.toString(), offset, limit, params.toArray());
	}
	
	public int queryLogsCount(String userName, String op,
			Date begin, Date end, String opUserId) {
		
		List<Object> params = new ArrayList<Object>();
		
		StringBuffer hql = new StringBuffer("select count(*) from OperateLog o where ");
		hql.append(" userName in (");
		hql.append(baseDAO.buildOpUserFilterHqlPart(opUserId, "name"));
		hql.append(")");
		
		this.buildQueryInfo(userName, op, begin, end, params, hql);
		
		return baseDAO.findIntRowCountByhql(hql.toString(), params.toArray());
	}

	/**
	 * Each non-empty criterion adds one 'and' clause and pushes its value at the same moment,
	 * which keeps params aligned with the '?' marks. For example, userName 'ad' plus begin gives '
	 * and o.userName like ? and o.time > ?' with params ['%ad%', begin]. Both time bounds are
	 * exclusive.
	 */
	private void buildQueryInfo(String userName, String op, Date begin,
			Date end, List<Object> params, StringBuffer hql) {
		if(!FrameUtil.isEmpty(userName)) {
			hql.append(" and o.userName like ?");
			params.add("%" + userName + "%");
		}
		if(!FrameUtil.isEmpty(op)) {
			hql.append(" and o.op = ?");
			params.add(op);
		}
		if(begin != null) {
			hql.append(" and o.time > ?");
			params.add(begin);
		}
		if(end != null) {
			hql.append(" and o.time < ?");
			params.add(end);
		}
	}
	
	/**
	 * 查询指定操作的登录日志记录
	 * @param userName
	 * @param op
	 * @param begin
	 * @param end
	 * @param orderby
	 * @param opUserId
	 * @param filterOp
	 * @param offset
	 * @param limit
	 * @return
	 */
	public List<OperateLog> queryFilterOpLogs(String userName, String op, 
			Date begin, Date end, String orderby, String opUserId, 
			List<String> filterOp, int offset, int limit) {
		
		List<Object> params = new ArrayList<Object>();
		String filter = buildFilterStr(filterOp);
		
		StringBuffer hql = new StringBuffer();
		hql.append("from OperateLog o where");
		hql.append(" userName in (");
		hql.append(baseDAO.buildOpUserFilterHqlPart(opUserId, "name"));
		hql.append(") and op in (");
		hql.append(filter);
		hql.append(")");
		
		this.buildQueryInfo(userName, op, begin, end, params, hql);
		
		if (!FrameUtil.isEmpty(orderby)) {
			hql.append(" order by ").append(orderby);
		}
		
		return baseDAO.findHQLObjectPage(hql.toString(), offset, limit, params.toArray());
	}
	
	public int queryFilterOpLogsCount(String userName, String op,
			Date begin, Date end, String opUserId, List<String> filterOp) {
		
		String filter = buildFilterStr(filterOp);
		List<Object> params = new ArrayList<Object>();
		
		StringBuffer hql = new StringBuffer("select count(*) from OperateLog o where");
		hql.append(" userName in (");
		hql.append(baseDAO.buildOpUserFilterHqlPart(opUserId, "name"));
		hql.append(") and op in (");
		hql.append(filter);
		hql.append(")");
		
		this.buildQueryInfo(userName, op, begin, end, params, hql);

		return baseDAO.findIntRowCountByhql(hql.toString(), params.toArray());
	}

	/**
	 * Quotes each entry and joins them with commas, then cuts off the trailing comma, so [a, b]
	 * becomes 'a','b'. An empty list returns an empty string.
	 */
	private String buildFilterStr(List<String> filterOp) {
		StringBuffer sb = new StringBuffer();
		for (String op : filterOp) {
			sb.append("'").append(op).append("',");
		}
		if (sb.length() > 0) {
			return sb.substring(0, sb.length() - 1);
		}
		return "";
	}
	
	/**
	 * 获取所有日志的操作名
	 * @return
	 */
	public List<String> getOperates() {
		// Native SQL on the table and column rather than the entity, returning each distinct raw
		// op value sorted ascending.
		String sql = "select distinct f_op from t_operate_log o order by o.f_op";
		return baseDAO.findSQLObject(sql, new Object[0]);
	}
}
