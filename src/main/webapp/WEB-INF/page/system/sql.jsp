<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>SQL</title></head>
<body>
<form method="post" action="sql.action">
    <textarea name="sql" rows="4" cols="80"><s:property value="sql"/></textarea> <input type="submit" value="执行"/>
</form>
<s:if test="resultList != null">
<table class="sqlResult">
    <tr><s:iterator value="columnList"><th><s:property/></th></s:iterator></tr>
    <s:iterator value="resultList" var="row"><tr><s:iterator value="columnList" var="column"><td><s:property value="#row[#column]"/></td></s:iterator></tr></s:iterator>
</table>
</s:if>
<s:else><p class="updated">影响行数：<s:property value="idx"/></p></s:else>
</body></html>
