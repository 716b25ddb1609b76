/*
 * Exception log entry stored in the shared p_log table under the EXCEPTION_LOG discriminator,
 * adding the failing class name. Saving skips entries whose username is the system user.
 * listExceptionLog builds a criteria query from optional filters and returns a page with the
 * highest id first.
 */
package com.zenvoto.gtip.module.log.domain;

import com.zenvoto.gtip.component.DateRange;
import com.zenvoto.gtip.component.Page;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.persistence.domain.Domain;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Entity
@DiscriminatorValue("EXCEPTION_LOG")
@Domain(name="错误日志")
public class ExceptionLog extends Log implements Serializable{
	
	private String className;

	@Column(name="class_name")
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public void save() {
		String username=getUsername();
		// Unlike OperationLog.save, a null or blank username is not filtered out here; only
		// User.isSysUsername decides.
		if (!User.isSysUsername(username)) {
			super.save();
		}
	}
	
	/**
	 * 查询日志信息
	 * @param username - 用户名
	 * @param className - 错误的类名称
	 * @param dateRange - 日期范围
	 * @param page - 分页
	 * @return 日志信息
	 */
	@Transactional
	public static List<ExceptionLog> listExceptionLog(String username,String className,DateRange dateRange,Page page) {
		// Each filter is added only when it is given, so with no filters every exception log is
		// listed, paged, highest id first.
		DetachedCriteria criteria=DetachedCriteria.forClass(ExceptionLog.class);
		if (StringUtils.hasText(username)) {
			criteria.add(Restrictions.eq("username", username));
		}
		if (StringUtils.hasText(className)) {
			criteria.add(Restrictions.eq("className", className));
		}
		// An uninitialised range is treated the same as no range.
		if (dateRange != null && !dateRange.isUnInitialize()) {
			criteria.add(dateRange.toCriterion("date"));
		}
		
		return listByCriteria(criteria,page,Order.desc("id"));
	}
	
}
