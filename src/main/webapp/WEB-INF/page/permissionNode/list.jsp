<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>权限树</title></head>
<body>
<g:gtipTree nodeList="treeNodeList" expand="true"/>
<h4>添加结点</h4>
<form method="post" action="permissionNode_add.action">
    名称：<input type="text" name="permissionNode.name"/> 上级结点id：<input type="text" name="permissionNode.parent.id" value="0"/>
    <input type="submit" value="添加"/>
</form>
<h4>未挂在结点下的权限</h4>
<form method="post" action="permissionNodeXPermission_grant.action">
    <s:iterator value="permissionList">
        <label><input type="checkbox" name="ids" value="<s:property value="id"/>"/><s:property value="code"/> <s:property value="name"/></label>
    </s:iterator>
    结点id：<input type="text" name="idx"/> <input type="submit" value="挂到结点下"/>
</form>
</body></html>
