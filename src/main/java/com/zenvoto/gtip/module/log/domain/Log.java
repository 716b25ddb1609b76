/*
 * Base log entity for single-table inheritance: every log kind lives in p_log, log_type names the
 * subclass, and plain logs are stored as LOG. Hibernate's @Immutable keeps rows from being updated
 * after insert. The common fields are the user name, a timestamp, a large optional data body and a
 * short infor text, and both texts are cut to their column lengths by the setters. The static
 * factories build unsaved OperationLog and ExceptionLog instances stamped with the current time
 * and the logged-in user's name, and callers must save them.
 */
package com.zenvoto.gtip.module.log.domain;

import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Immutable;

/**
 * 日志
 */
@Entity
@Table(name="p_log")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="log_type",discriminatorType=DiscriminatorType.STRING,length=100)
@DiscriminatorValue("LOG")
@Immutable
@Domain(name="日志")
public class Log extends BaseDomain implements Serializable{
	
	private String username;
	private Date date;
	private String data;
	private String infor;
	
	@Column
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Column(name="f_date")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Data is a lazily loaded LOB sized for 5000 characters, matching the cut in setData.
	 */
	@Lob
	@Column(name="f_data",length=5000)
	@Basic(fetch=FetchType.LAZY)
	public String getData() {
		return data;
	}

	public void setData(String data) {
		// Truncation keeps the first 5000 characters, so a 6000-character text stores characters 0
		// to 4999; null passes through unchanged.
		if (data!=null && data.length()>5000) {
			data=data.substring(0,5000); //限制大小
		}
		this.data = data;
	}

	@Column(length=500)
	public String getInfor() {
		return infor;
	}

	public void setInfor(String infor) {
		// Same rule for infor at its 500-character column length.
		if (infor!=null && infor.length()>500) {
			infor=infor.substring(0, 500); //限制大小
		}
		this.infor = infor;
	}

	/**
	 * 创建操作日志
	 * @param categoryName - 所处模块，例如人员模块
	 * @param infor - 操作信息
	 * @return 操作信息
	 */
	public static OperationLog createOperationLog(String categoryName,String infor) {
		return createOperationLog(categoryName, infor, null);
	}
	
	/**
	 * 创建操作日志
	 * @param categoryName - 所处模块，例如人员模块
	 * @param infor - 操作信息
	 * @param data - 操作数据
	 * @return 操作信息
	 */
	public static OperationLog createOperationLog(String categoryName,String infor,String data) {
		// The truncating setters run here, so long infor or data is already cut; nothing is saved
		// by this method.
		OperationLog operationLog=new OperationLog();
		operationLog.setInfor(infor);
		operationLog.setData(data);
		operationLog.setDate(new Date());
		operationLog.setCategory(categoryName);
		User user=UserHelper.getCurrentLoginUser();
		// Without a logged-in user the username stays null, and OperationLog.save then drops the
		// entry.
		if (user!=null) {
			operationLog.setUsername(user.getUsername());
		}
		return operationLog;
	}
	
	/**
	 * 生成错误信息
	 * @param className - 错误类名称
	 * @param infor - 操作信息
	 * @param data - 操作数据
	 * @return 错误信息
	 */
	public static ExceptionLog createExceptionLog(String className,String infor,String data) {
		ExceptionLog exceptionLog=new ExceptionLog();
		exceptionLog.setClassName(className);
		exceptionLog.setInfor(infor);
		exceptionLog.setData(data);
		exceptionLog.setDate(new Date());
		User user=UserHelper.getCurrentLoginUser();
		// Without a logged-in user the username stays null; ExceptionLog.save still decides only
		// by User.isSysUsername.
		if (user!=null) {
			exceptionLog.setUsername(user.getUsername());
		}
		return exceptionLog;
	}
	
}
