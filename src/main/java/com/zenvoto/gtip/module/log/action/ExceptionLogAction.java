/*
 * Action for browsing exception logs. list turns optional username, class-name and date-range
 * filters into one page of results, and show loads a single log by idx. Each returns a result
 * name, and the getters expose the loaded data to the view. Permission annotations guard both
 * methods, and show names list's code as its supportedCode.
 */
package com.zenvoto.gtip.module.log.action;

import com.zenvoto.gtip.component.DateRange;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.log.domain.ExceptionLog;
import com.zenvoto.gtip.module.rbac.support.annotation.Permission;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.List;

@Action
public class ExceptionLogAction extends BaseAction {
	
	/**
	 * Filter fields are filled through the setters; a null or blank value adds no restriction to
	 * the query.
	 */
	private DateRange dateRange;
	private String className;
	private String username;
	
	private List<ExceptionLog> exceptionLogList;
	private ExceptionLog exceptionLog;
	
	
	public ExceptionLog getExceptionLog() {
		return exceptionLog;
	}

	public DateRange getDateRange() {
		return dateRange;
	}

	public void setDateRange(DateRange dateRange) {
		this.dateRange = dateRange;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public List<ExceptionLog> getExceptionLogList() {
		return exceptionLogList;
	}

	@Permission(code="010301",name="查看出错日志")
	public String list() {
		createPage();
		// A null range skips sorting and later means no date filter at all.
		if (dateRange != null) {
			dateRange.sortDate();
		}
		
		exceptionLogList=ExceptionLog.listExceptionLog(username, className, dateRange, page);
		
		return "list";
	}
	
	@Permission(code="010302",name="查看出错详细信息",supportedCode="010301")
	public String show() {
		// idx comes from BaseAction; an unknown id fails with the localized
		// "exceptionlog.nonexist" text.
		exceptionLog=ExceptionLog.get(ExceptionLog.class, idx);
		Asserts.assertTrue(exceptionLog!=null, getText("exceptionlog.nonexist"));
		return "show";
	}

}
