<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>日志</title></head>
<body>
<s:if test="operationLog != null"><s:set var="log" value="operationLog"/></s:if><s:else><s:set var="log" value="exceptionLog"/></s:else>
<table class="log">
    <tr><th>时间</th><td><s:date name="#log.date" format="yyyy-MM-dd HH:mm:ss"/></td></tr>
    <tr><th>用户</th><td><s:property value="#log.username"/></td></tr>
    <tr><th>信息</th><td><s:property value="#log.infor"/></td></tr>
    <tr><th>数据</th><td><pre><s:property value="#log.data"/></pre></td></tr>
</table>
</body></html>
