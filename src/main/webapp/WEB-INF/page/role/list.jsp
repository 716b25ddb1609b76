<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>角色管理</title></head>
<body>
<g:gtipTree nodeList="roleList" expand="true"/>
<p>在角色(id，0为顶层)下添加：<form method="get" action="<s:if test="#parameters.adminId != null">sysRole</s:if><s:else>role</s:else>_beforeAdd.action">
    <s:if test="#parameters.adminId != null"><input type="hidden" name="adminId" value="<s:property value="#parameters.adminId"/>"/></s:if>
    <input type="text" name="idx" value="0"/> <input type="submit" value="添加角色"/></form></p>
</body></html>
