<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>操作失败</title></head>
<body><h3>操作失败</h3><s:actionerror/><s:fielderror/><s:property value="exception.message"/></body></html>
