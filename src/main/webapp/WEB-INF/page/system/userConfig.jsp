<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>用户配置</title></head>
<body>
<table class="userConfigList">
    <s:iterator value="userConfigDetailList"><tr><td><s:property value="key"/></td><td><s:property value="value"/></td></tr></s:iterator>
</table>
<form method="post" action="userConfig_update.action">
    <input type="hidden" name="idx" value="<s:property value="idx"/>"/>
    键：<input type="text" name="key"/> 值：<input type="text" name="value"/> <input type="submit" value="修改"/>
</form>
</body></html>
