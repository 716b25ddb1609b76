<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>角色</title></head>
<body>
<s:if test="#parameters.adminId != null"><s:set var="prefix" value="'sys'"/><s:set var="admin" value="'&adminId=' + #parameters.adminId[0]"/></s:if>
<s:else><s:set var="prefix" value="''"/><s:set var="admin" value="''"/></s:else>
<s:set var="base" value="#prefix == 'sys' ? 'sysRole' : 'role'"/>
<p>资源：<s:property value="role.resourceLimitedInfor"/> <s:property value="role.resourceTypeListInfor"/></p>
<form method="post" action="<s:property value="#base"/>_updateAjax.action?<s:property value="#admin"/>">
    <input type="hidden" name="idx" value="<s:property value="role.id"/>"/>
    名称：<input type="text" name="role.name" value="<s:property value="role.name"/>"/>
    <label><input type="checkbox" name="role.resourceLimited" value="true"<s:if test="role.resourceLimited"> checked="checked"</s:if>/>资源受限</label>
    <input type="submit" value="保存"/>
</form>
<a href="<s:property value="#prefix"/><s:if test="#prefix == 'sys'">RoleXMenu</s:if><s:else>roleXMenu</s:else>_beforeGrant.action?idx=<s:property value="role.id"/><s:property value="#admin"/>">授权菜单</a>
<a href="<s:property value="#prefix"/><s:if test="#prefix == 'sys'">RoleXPermission</s:if><s:else>roleXPermission</s:else>_beforeGrant.action?idx=<s:property value="role.id"/><s:property value="#admin"/>">授权权限</a>
<a href="<s:property value="#base"/>_delete.action?idx=<s:property value="role.id"/><s:property value="#admin"/>">删除</a>
</body></html>
