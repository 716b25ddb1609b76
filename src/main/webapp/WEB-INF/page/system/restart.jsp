<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>重新启动</title></head>
<body><s:actionmessage/><s:actionerror/>
<form method="post" action="systemRestart_restart.action"><input type="submit" value="重新启动"/></form>
</body></html>
