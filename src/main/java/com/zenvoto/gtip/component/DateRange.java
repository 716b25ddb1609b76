/*
 * Holds an optional start and end date and turns them into a Hibernate restriction on a date
 * property, counting the end date as a whole day.
 */
package com.zenvoto.gtip.component;

import com.zenvoto.gtip.util.DateRangeUtils;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * 日期范围，startDate、endDate均可为空
 *
 */
public class DateRange {

	private Date startDate;
	private Date endDate;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * 保证startDate小于等于endDate
	 */
	public void sortDate() {
		if (startDate != null && endDate != null) {
			DateRangeUtils.swapDate(startDate, endDate);
		}
	}

	/**
	 * 是否未设定任何日期
	 *
	 * @return 开始与结束日期都为空时为true
	 */
	public boolean isUnInitialize() {
		return startDate == null && endDate == null;
	}

	/**
	 * 转换为属性的查询条件
	 *
	 * @param propertyPath 日期属性路径
	 * @return 查询条件
	 */
	public Criterion toCriterion(String propertyPath) {
		// Assumes startDate is set when endDate is null; isUnInitialize tells callers when both
		// are empty.
		if (endDate == null) {
			return Restrictions.ge(propertyPath, startDate);
		}
		// 结束日期整天计入
		Criterion beforeEnd = Restrictions.lt(propertyPath, DateUtils.addDays(endDate, 1));
		if (startDate == null) {
			return beforeEnd;
		}
		return Restrictions.and(Restrictions.ge(propertyPath, startDate), beforeEnd);
	}
}
