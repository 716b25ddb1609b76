<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="g" uri="/WEB-INF/gtip.tld" %>
<html><head><title>用户管理</title></head>
<body>
<table class="userList">
    <tr><th>用户名</th><th>姓名</th><th>状态</th><th>操作</th></tr>
    <s:iterator value="userList">
        <tr><td><s:property value="username"/></td><td><s:property value="name"/></td><td><s:property value="forbidInfor"/></td>
            <td><a href="user_showOther.action?idx=<s:property value="id"/>">查看</a>
                <a href="user_editOther.action?idx=<s:property value="id"/>">修改</a>
                <a href="user_forbidAjax.action?idx=<s:property value="id"/>">禁用/启用</a>
                <a href="user_delete.action?idx=<s:property value="id"/>">删除</a>
                <g:sysRequired><a href="userConfig_list.action?idx=<s:property value="id"/>">配置</a></g:sysRequired></td></tr>
    </s:iterator>
</table>
<p>共<s:property value="page.totalCount"/>条</p>
<h4>添加用户</h4>
<form method="post" action="user_add.action">
    用户名：<input type="text" name="user.username"/> 姓名：<input type="text" name="user.name"/>
    密码：<input type="password" name="user.password"/> 联系方式：<input type="text" name="user.linkInfor"/>
    <label><input type="checkbox" name="user.createFlag" value="true"/>可创建用户</label>
    <input type="submit" value="添加"/>
</form>
</body></html>
