<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>用户授权资源</title></head>
<body>
<form method="post" action="userXResource_grant.action">
    <input type="hidden" name="idx" value="<s:property value="idx"/>"/>
    资源类型：<select name="clazz"><s:iterator value="resourceDefinitionList"><option value="<s:property value="type.name"/>"><s:property value="name"/></option></s:iterator></select>
    资源id(可多个)：<input type="text" name="ids"/> <input type="submit" value="授权"/>
</form>
</body></html>
