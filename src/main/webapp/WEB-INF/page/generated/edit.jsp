<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>基础信息</title></head>
<body>
<s:if test="updatedPropertyMapList != null"><s:set var="formAction" value="'domainGenerate_update.action'"/><s:set var="properties" value="updatedPropertyMapList"/></s:if>
<s:else><s:set var="formAction" value="'domainGenerate_add.action'"/><s:set var="properties" value="addedPropertyMapList"/></s:else>
<form method="post" action="<s:property value="#formAction"/>">
    <input type="hidden" name="clazz" value="<s:property value="clazz.name"/>"/>
    <input type="hidden" name="idx" value="<s:property value="e.id"/>"/>
    <g:generated param="#properties" entity="e"/>
    <input type="submit" value="保存"/>
</form>
</body></html>
