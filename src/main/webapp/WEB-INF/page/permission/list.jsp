<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>权限</title></head>
<body>
<table class="permissionList">
    <tr><th>代码</th><th>名称</th><th>类</th><th>方法</th><th>操作</th></tr>
    <s:iterator value="permissionList">
        <tr><td><s:property value="code"/></td><td><s:property value="name"/></td><td><s:property value="className"/></td>
            <td><s:property value="method"/></td><td><a href="permission_edit.action?idx=<s:property value="id"/>">修改</a></td></tr>
    </s:iterator>
</table>
</body></html>
