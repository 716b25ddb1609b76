<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<form method="post" action="submit.action"><g:token/><input type="submit"/></form>
