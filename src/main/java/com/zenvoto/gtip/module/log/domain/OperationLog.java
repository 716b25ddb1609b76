/*
 * Operation log entity stored in p_log under OPERATION_LOG, adding a category code whose display
 * name comes from an injected LogCategoryLoader. save stores only entries with a non-blank
 * username that is not the system user. Both public list methods share one criteria builder. One
 * filters by an exact username; the other matches the current user plus every user whose path
 * starts with that user's self path, with results paged and the highest id first.
 */
package com.zenvoto.gtip.module.log.domain;

import com.zenvoto.gtip.component.DateRange;
import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.Page;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.log.helper.LogCategoryLoader;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.persistence.domain.Domain;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Entity
@DiscriminatorValue("OPERATION_LOG")
@Domain(name="操作日志")
public class OperationLog extends Log implements Serializable{
	
	private String category;
	/**
	 * getCategoryName returns null until a loader has been set through the setter.
	 */
	private LogCategoryLoader logCategoryLoader;
	
	public void setLogCategoryLoader(LogCategoryLoader logCategoryLoader) {
		this.logCategoryLoader = logCategoryLoader;
	}

	@Basic
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Transient
	public String getCategoryName() { //所属模块，例如人员管理
		// Without a loader the result is null, not the raw category code.
		if (this.logCategoryLoader==null) return null;
		return this.logCategoryLoader.getCategory(category);
	}

	@Transactional
	@Override
	public void save() {
		String username=getUsername();
		// Entries with a blank username, as created when nobody is logged in, and entries from the
		// system user are dropped without any error.
		if (StringUtils.hasText(username)) {
			if (!User.isSysUsername(username)) {
				super.save();
			}
		}
	}
	
	/**
	 * 查询日志信息(只查询由当前用户下的日志)
	 * @param user - 当前用户信息
	 * @param category - 模块
	 * @param dateRange - 时间范围
	 * @param page - 分页
	 * @return 日志信息
	 */
	@Transactional
	public static List<OperationLog> listOperationLogBelowUser(User user,String category,DateRange dateRange,Page page) {
		// The user's own name is passed as username, so the builder's OR covers both the user's
		// own entries and those of subordinates.
		Asserts.assertTrue(user!=null, Message.createMessage("查询当前用户下所有日志信息,当前用户必须存在"));
		assert user != null;
		return listOperationLogByBelowUserOrUsername(user.getUsername(), user,category,dateRange, page);
	}
	
	/**
	 * 查询日志信息
	 * @param username - 用户名
	 * @param category - 模块
	 * @param dateRange - 时间范围
	 * @param page - 分页
	 * @return 日志信息
	 */
	@Transactional
	public static List<OperationLog> listOperationLog(String username,String category,DateRange dateRange,Page page) {
		// user is null, so the builder takes its exact-username branch only.
		return listOperationLogByBelowUserOrUsername(username,null, category,dateRange, page);
	}
	
	/**
	 * 按用户名或当前用户下属用户查询日志信息
	 * @param username - 当前操作人员的用户名
	 * @param user - 当前用户的信息(如果两者都存在，取并集)
	 * @param category - 模块
	 * @param dateRange - 时间范围
	 * @param page - 分页
	 * @return 日志信息
	 */
	private static List<OperationLog> listOperationLogByBelowUserOrUsername(String username,User user,String category,DateRange dateRange,Page page) {
		DetachedCriteria criteria=DetachedCriteria.forClass(OperationLog.class,"operationLog");
		if (StringUtils.hasText(category)) {
			criteria.add(Restrictions.eq("operationLog.category", category));
		}
		if (dateRange != null && !dateRange.isUnInitialize()) {
			criteria.add(dateRange.toCriterion("operationLog.date"));
		}
		// For the system username no user restriction is added, so every log matching category and
		// date is returned.
		if (!User.isSysUsername(username)) {
			if (user != null) {
				// Correlated subquery: a log qualifies when a User with the log's username has a
				// path starting with the current user's self path. For example, a self path
				// "/1/5/" would match "/1/5/" and "/1/5/9/" but not "/1/6/".
				DetachedCriteria subCriteria = DetachedCriteria.forClass(User.class)
						.setProjection(Projections.id())
						.add(Restrictions.eqProperty("username","operationLog.username"))
						.add(Restrictions.like("path", user.getSelfPath(), MatchMode.START));
				// The OR keeps the current user's own entries even where the path prefix would not
				// match them.
				criteria.add(Restrictions.or(
						Restrictions.eq("operationLog.username",username),
								Subqueries.exists(subCriteria)));
			}else {
				criteria.add(Restrictions.eq("operationLog.username",username));  //只添加了当前的用户名
			}
		}
		
		// listByCriteria applies the page and orders by id, newest first.
		return listByCriteria(criteria,page,Order.desc("operationLog.id"));
	}
	
}
