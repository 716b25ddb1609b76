<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>异常日志</title></head>
<body>
<form method="get" action="exceptionLog_list.action">
    异常类：<input type="text" name="className" value="<s:property value="className"/>"/> 用户名：<input type="text" name="username" value="<s:property value="username"/>"/> 开始日期：<input type="text" name="dateRange.startDate" value="<s:date name="dateRange.startDate" format="yyyy-MM-dd"/>"/>
    结束日期：<input type="text" name="dateRange.endDate" value="<s:date name="dateRange.endDate" format="yyyy-MM-dd"/>"/>
    <input type="submit" value="查询"/>
</form>
<table class="exceptionLogList">
    <tr><th>时间</th><th>用户</th><th>异常类</th><th>信息</th></tr>
    <s:iterator value="exceptionLogList">
        <tr><td><s:date name="date" format="yyyy-MM-dd HH:mm:ss"/></td><td><s:property value="username"/></td><td><s:property value="className"/></td>
            <td><a href="exceptionLog_show.action?idx=<s:property value="id"/>"><s:property value="infor"/></a></td></tr>
    </s:iterator>
</table>
<p>共<s:property value="page.totalCount"/>条</p>
</body></html>
