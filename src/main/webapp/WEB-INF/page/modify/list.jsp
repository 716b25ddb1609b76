<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>修改记录</title></head>
<body>
<form method="get" action="modifyInformation_list.action">
    类型：<input type="text" name="modifyCriteria.clazz" value="<s:property value="modifyCriteria.clazz"/>"/> 用户名：<input type="text" name="modifyCriteria.username" value="<s:property value="modifyCriteria.username"/>"/> 开始日期：<input type="text" name="dateRange.startDate" value="<s:date name="dateRange.startDate" format="yyyy-MM-dd"/>"/>
    结束日期：<input type="text" name="dateRange.endDate" value="<s:date name="dateRange.endDate" format="yyyy-MM-dd"/>"/>
    <input type="submit" value="查询"/>
</form>
<table class="modifyList">
    <tr><th>时间</th><th>用户</th><th>类型</th><th>对象id</th><th>操作</th></tr>
    <s:iterator value="informationList">
        <tr><td><s:date name="date" format="yyyy-MM-dd HH:mm:ss"/></td><td><s:property value="username"/></td><td><s:property value="typeName"/></td>
            <td><s:property value="modifyId"/></td><td><a href="modifyInformation_listDetails.action?idx=<s:property value="id"/>">详细</a></td></tr>
    </s:iterator>
</table>
<p>共<s:property value="page.totalCount"/>条</p>
</body></html>
