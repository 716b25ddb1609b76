<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>菜单管理</title></head>
<body>
<g:gtipTree nodeList="menuList" expand="true"/>
<h4>添加菜单</h4>
<form method="post" action="menu_add.action">
    代码：<input type="text" name="menu.code"/> 名称：<input type="text" name="menu.name"/> 路径：<input type="text" name="menu.url"/>
    序号：<input type="text" name="menu.index" value="0"/> 上级菜单id：<input type="text" name="menu.parent.id" value="0"/>
    <label><input type="checkbox" name="menu.authorized" value="true" checked="checked"/>需要授权</label>
    <input type="submit" value="添加"/>
</form>
</body></html>
