<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>基础信息</title></head>
<body>
<s:actionmessage/>
<table class="entity">
    <s:iterator value="tableViewedPropertyMapList" var="col"><tr><th><s:property value="#col.name"/></th><td><s:property value="e[#col.field]"/></td></tr></s:iterator>
</table>
<a href="domainGenerate_list.action?clazz=<s:property value="clazz.name"/>">返回列表</a>
</body></html>
