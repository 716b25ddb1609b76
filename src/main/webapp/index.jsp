<%@ page contentType="text/html;charset=UTF-8"
         import="com.zenvoto.gtip.component.ApplicationContextManager,com.zenvoto.gtip.component.authorize.Authorizer" %>
<html>
<head><title>gtip</title></head>
<body>
<% if (ApplicationContextManager.isApplicationContextInjected()) { %>
<p id="running">系统正在运行。</p>
<p><a href="<%= request.getContextPath() %>/loginPage.action">登录</a></p>
<% } else {
    String refusal;
    try {
        Authorizer.authorize();
        refusal = "系统未能启动";
    } catch (Exception e) {
        refusal = e.getMessage();
    }
%>
<p id="refused"><%= refusal %></p>
<form method="post" action="<%= request.getContextPath() %>/authorize">
    授权码：<textarea name="accode" rows="4" cols="60"></textarea>
    <input type="submit" value="授权"/>
</form>
<% } %>
</body>
</html>
