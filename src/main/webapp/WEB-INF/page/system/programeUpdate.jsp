<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>程序更新</title></head>
<body>
<table class="programeUpdateList">
    <tr><th>更新</th><th>发布时间</th><th>更新时间</th><th>说明</th></tr>
    <s:iterator value="programeUpdateInforList">
        <tr><td><s:property value="clazz.name"/></td><td><s:property value="releaseTime"/></td>
            <td><s:date name="updateTime" format="yyyy-MM-dd HH:mm"/></td><td><s:property value="updateDescription"/></td></tr>
    </s:iterator>
</table>
</body></html>
