<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>操作结果</title></head>
<body><g:ajaxResult><a href="javascript:history.back()">返回</a></g:ajaxResult></body></html>
