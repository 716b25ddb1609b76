<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>菜单</title></head>
<body>
<p>代码：<s:property value="menu.code"/> 授权：<s:property value="menu.authorizedInfor"/></p>
<form method="post" action="menu_update.action">
    <input type="hidden" name="idx" value="<s:property value="menu.id"/>"/>
    名称：<input type="text" name="menu.name" value="<s:property value="menu.name"/>"/>
    路径：<input type="text" name="menu.url" value="<s:property value="menu.url"/>"/>
    序号：<input type="text" name="menu.index" value="<s:property value="menu.index"/>"/>
    <label><input type="checkbox" name="menu.authorized" value="true"<s:if test="menu.authorized"> checked="checked"</s:if>/>需要授权</label>
    <input type="submit" value="保存"/>
</form>
<a href="menu_delete.action?idx=<s:property value="menu.id"/>">删除</a>
</body></html>
