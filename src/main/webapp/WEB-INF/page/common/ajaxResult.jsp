<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<div class="ajaxResult"><s:actionmessage/><s:actionerror/></div>
