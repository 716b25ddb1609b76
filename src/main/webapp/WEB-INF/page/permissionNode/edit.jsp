<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>权限结点</title></head>
<body>
<form method="post" action="permissionNode_update.action">
    <input type="hidden" name="idx" value="<s:property value="permissionNode.id"/>"/>
    名称：<input type="text" name="permissionNode.name" value="<s:property value="permissionNode.name"/>"/>
    <input type="submit" value="保存"/>
</form>
<a href="permissionNode_delete.action?idx=<s:property value="permissionNode.id"/>">删除</a>
</body></html>
