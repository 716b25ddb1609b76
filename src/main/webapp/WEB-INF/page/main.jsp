<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<%@ taglib prefix="t" tagdir="/WEB-INF/tags" %>
<g:userRequired/>
<html><head><title>gtip</title></head>
<body>
<p>当前用户：<span id="currentUser"><s:property value="#session['session-current-login-user'].username"/></span>
    <a href="user_showSelf.action">个人信息</a>
    <a href="${pageContext.request.contextPath}/logout.action">注销</a></p>
<s:if test="#session['session-current-login-user'].mergedMenuSet != null">
    <t:menuTree menus="${sessionScope['session-current-login-user'].mergedMenuSet}"/>
</s:if>
</body></html>
