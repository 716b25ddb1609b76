<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>添加角色</title></head>
<body>
<s:if test="#parameters.adminId != null"><s:set var="prefix" value="'sys'"/><s:set var="admin" value="'&adminId=' + #parameters.adminId[0]"/></s:if>
<s:else><s:set var="prefix" value="''"/><s:set var="admin" value="''"/></s:else>
<p>上级角色：<s:property value="role.name" default="无"/></p>
<form method="post" action="<s:if test="#prefix == 'sys'">sysRole</s:if><s:else>role</s:else>_addAjax.action?<s:property value="#admin"/>">
    <input type="hidden" name="role.parent.id" value="<s:property value="idx"/>"/>
    名称：<input type="text" name="role.name"/>
    <label><input type="checkbox" name="role.resourceLimited" value="true"/>资源受限</label>
    <s:iterator value="resourceDefinitionList">
        <label><input type="checkbox" name="resourceTypes" value="<s:property value="type.name"/>"/><s:property value="name"/></label>
    </s:iterator>
    <input type="submit" value="添加"/>
</form>
</body></html>
