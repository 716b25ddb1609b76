<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>用户授权角色</title></head>
<body>
<g:gtipTree nodeList="roleList" expand="true"/>
<form method="post" action="userXRole_grantAjax.action">
    <input type="hidden" name="idx" value="<s:property value="idx"/>"/>
    角色id：<input type="text" name="roleId"/> <input type="submit" value="授权"/>
</form>
</body></html>
