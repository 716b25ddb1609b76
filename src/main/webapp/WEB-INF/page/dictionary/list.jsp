<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>数据字典</title></head>
<body>
<table class="dictionaryList">
    <tr><th>类型</th><th>代码</th><th>名称</th></tr>
    <s:iterator value="dictionaryList">
        <tr><td><s:property value="typeName"/></td><td><s:property value="code"/></td><td><s:property value="value"/></td></tr>
    </s:iterator>
</table>
<h4>添加</h4>
<form method="post" action="dictionary_addAjax.action">
    <input type="hidden" name="clazz" value="<s:property value="clazzName"/>"/>
    代码：<input type="text" name="dictionary.code"/> 名称：<input type="text" name="dictionary.value"/>
    <input type="submit" value="添加"/>
</form>
</body></html>
