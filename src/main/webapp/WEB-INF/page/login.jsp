<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>登录</title></head>
<body>
<s:actionerror/>
<form method="post" action="${pageContext.request.contextPath}/login.action">
    用户名：<input type="text" name="user.username" value="<s:property value="user.username"/>"/>
    密码：<input type="password" name="user.password"/>
    <input type="submit" value="登录"/>
</form>
</body></html>
