<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>修改详细</title></head>
<body>
<table class="modifyDetails">
    <tr><th>属性</th><th>修改前</th><th>修改后</th></tr>
    <s:iterator value="fieldModifyDetailList">
        <tr><td><s:property value="fieldDesc"/></td><td><s:property value="beforeModifyValue"/></td><td><s:property value="afterModifyValue"/></td></tr>
    </s:iterator>
</table>
</body></html>
