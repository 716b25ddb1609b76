<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>基础信息</title></head>
<body>
<table class="entityList">
    <tr><s:iterator value="tableViewedPropertyMapList"><th><s:property value="name"/></th></s:iterator><th>操作</th></tr>
    <s:iterator value="entityableList" var="row">
        <tr><s:iterator value="tableViewedPropertyMapList" var="col"><td><s:property value="#row[#col.field]"/></td></s:iterator>
            <td><a href="domainGenerate_edit.action?clazz=<s:property value="clazz.name"/>&idx=<s:property value="#row.id"/>">修改</a>
                <a href="domainGenerate_delete.action?clazz=<s:property value="clazz.name"/>&idx=<s:property value="#row.id"/>">删除</a></td></tr>
    </s:iterator>
</table>
<p>共<s:property value="page.totalCount"/>条 <a href="domainGenerate_beforeAdd.action?clazz=<s:property value="clazz.name"/>">添加</a></p>
</body></html>
