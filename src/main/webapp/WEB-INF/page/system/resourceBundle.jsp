<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>国际化文本</title></head>
<body>
<s:actionmessage/>
<s:iterator value="configList" var="name"><a href="resourceBundle_list.action?resourceName=<s:property value="#name"/>"><s:property value="#name"/></a> </s:iterator>
<table class="resourceList">
    <s:iterator value="resourceMap"><tr><td><s:property value="key"/></td><td><s:property value="value"/></td></tr></s:iterator>
</table>
<form method="post" action="resourceBundle_update.action">
    键：<input type="text" name="key"/> 文本：<input type="text" name="value"/> <input type="submit" value="修改"/>
</form>
<form method="post" action="resourceBundle_save.action"><input type="submit" value="保存所有修改"/></form>
</body></html>
