<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>数据备份</title></head>
<body>
<s:actionmessage/><s:actionerror/>
<ul class="backupFiles">
    <s:iterator value="files" var="file"><li><a href="dataBackup_download.action?name=<s:property value="#file"/>"><s:property value="#file"/></a></li></s:iterator>
</ul>
<form method="post" action="dataBackup_backup.action">
    <label><input type="checkbox" name="enforceable" value="true"/>中止正在进行的备份</label> <input type="submit" value="备份"/>
</form>
<h4>导入数据(.xml或.xls)</h4>
<form method="post" action="dataImport_importData.action" enctype="multipart/form-data">
    <input type="file" name="file"/> <input type="submit" value="导入"/>
</form>
</body></html>
