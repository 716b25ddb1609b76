<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>角色授权权限</title></head>
<body>
<form method="post" action="<s:if test="#parameters.adminId != null">sysRoleXPermission</s:if><s:else>roleXPermission</s:else>_grant.action">
    <input type="hidden" name="idx" value="<s:property value="idx"/>"/>
    <s:if test="#parameters.adminId != null"><input type="hidden" name="adminId" value="<s:property value="#parameters.adminId"/>"/></s:if>
    <g:gtipTree nodeList="permissionList" expand="true"/>
    <input type="submit" value="授权"/>
</form>
</body></html>
