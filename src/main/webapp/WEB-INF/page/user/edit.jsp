<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>修改用户信息</title></head>
<body>
<s:if test="user.id == #session['session-current-login-user'].id"><s:set var="updateAction" value="'user_updateSelf.action'"/></s:if>
<s:else><s:set var="updateAction" value="'user_updateOther.action'"/></s:else>
<form method="post" action="<s:property value="#updateAction"/>">
    <input type="hidden" name="idx" value="<s:property value="user.id"/>"/>
    用户名：<s:property value="user.username"/>
    姓名：<input type="text" name="user.name" value="<s:property value="user.name"/>"/>
    联系方式：<input type="text" name="user.linkInfor" value="<s:property value="user.linkInfor"/>"/>
    <input type="submit" value="保存"/>
</form>
</body></html>
