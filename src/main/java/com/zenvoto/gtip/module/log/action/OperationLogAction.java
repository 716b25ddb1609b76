/*
 * Action for browsing operation logs. list applies category and date filters. With no username it
 * shows the current user's own logs plus those of users below them; with a username it shows that
 * user's logs only. show loads one log by idx, and both methods are guarded by Permission codes.
 */
package com.zenvoto.gtip.module.log.action;

import com.zenvoto.gtip.component.DateRange;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.log.domain.OperationLog;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.annotation.Permission;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.List;

import org.springframework.util.StringUtils;

@Action
public class OperationLogAction extends BaseAction {
	
	private DateRange dateRange;
	private String category;
	private String username;
	
	private List<OperationLog> operationLogList;
	private OperationLog operationLog;
	
	public OperationLog getOperationLog() {
		return operationLog;
	}

	public List<OperationLog> getOperationLogList() {
		return operationLogList;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public DateRange getDateRange() {
		return dateRange;
	}

	public void setDateRange(DateRange dateRange) {
		this.dateRange = dateRange;
	}
	
	@Permission(code="010401",name="查看操作日志")
	public String list() {
		createPage();
		if (dateRange != null) {
			dateRange.sortDate();
		}
		// A null or blank username falls back to the logged-in user; listOperationLogBelowUser
		// fails its assertion if nobody is logged in.
		if (!StringUtils.hasText(username)) {
			User user=UserHelper.getCurrentLoginUser();
			operationLogList=OperationLog.listOperationLogBelowUser(user,category,dateRange,page);
		}else {
			// A given username limits results to logs written under exactly that name.
			operationLogList=OperationLog.listOperationLog(username,category,dateRange,page);
		}
		
		return "list";
	}
	
	@Permission(code="010402",name="查看操作详细信息",supportedCode="010401")
	public String show() {
		// An unknown id fails with the localized "operationLog.nonexist" text.
		operationLog=OperationLog.get(OperationLog.class, idx);
		Asserts.assertTrue(operationLog!=null, getText("operationLog.nonexist"));
		return "show";
	}
	
}
