<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>修改权限</title></head>
<body>
<p>代码：<s:property value="permission.code"/></p>
<form method="post" action="permission_update.action">
    <input type="hidden" name="idx" value="<s:property value="permission.id"/>"/>
    名称：<input type="text" name="permission.name" value="<s:property value="permission.name"/>"/>
    <input type="submit" value="保存"/>
</form>
</body></html>
