/*
 * 替身：代替本模块所依赖的框架中的 BaseDAO（框架源码不在本项目中），只含本模块调用的方法。
 */
package com.bralemex.dao.hibernate;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基于Hibernate的通用数据访问类，每次调用在一个事务中执行；
 * 参数数组的值依次绑定到语句中的 ? 上
 */
@Component("baseDAO")
@Transactional
public class BaseDAO {

	@Autowired
	private SessionFactory sessionFactory;

	private Session session() {
		return sessionFactory.getCurrentSession();
	}

	private static <Q extends Query> Q bind(Q query, Object[] values) {
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		return query;
	}

	/**
	 * 分页，offset或pageSize为负数时不分页
	 */
	private static List page(Query query, int offset, int pageSize) {
		if (offset >= 0 && pageSize >= 0) {
			query.setFirstResult(offset).setMaxResults(pageSize);
		}
		return query.list();
	}

	public void save(Object entity) {
		session().save(entity);
	}

	public void update(Object entity) {
		session().update(entity);
	}

	public List findListByNameQuery(String queryName, Object[] values) {
		return bind(session().getNamedQuery(queryName), values).list();
	}

	public List findListByNameQueryPage(String queryName, int offset, int pageSize, Object[] values) {
		return page(bind(session().getNamedQuery(queryName), values), offset, pageSize);
	}

	public Object findUniqueByNameQuery(String queryName, Object[] values) {
		return bind(session().getNamedQuery(queryName), values).uniqueResult();
	}

	public List findHQLObjectPage(String hql, int offset, int pageSize, Object[] values) {
		return page(bind(session().createQuery(hql), values), offset, pageSize);
	}

	public int findIntRowCountByhql(String hql, Object[] values) {
		return ((Number) bind(session().createQuery(hql), values).uniqueResult()).intValue();
	}

	public int findIntRowCountByNameQuery(String queryName, Object[] values) {
		return ((Number) findUniqueByNameQuery(queryName, values)).intValue();
	}

	public List findSQLObject(String sql, Object[] values) {
		return bind(session().createNativeQuery(sql), values).list();
	}

	public int executeUpdateHql(String hql, Object[] values) {
		return bind(session().createQuery(hql), values).executeUpdate();
	}

	/**
	 * 操作用户可以查看其日志的用户的某个属性的HQL子查询；
	 * 替身中没有角色和部门，因此为用户表中的所有用户
	 * @param opUserId 操作用户id
	 * @param field 用户的属性
	 * @return
	 */
	public String buildOpUserFilterHqlPart(String opUserId, String field) {
		return "select u." + field + " from User u";
	}
}
