<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>用户信息</title></head>
<body>
<table class="user">
    <tr><th>用户名</th><td><s:property value="user.username"/></td></tr>
    <tr><th>姓名</th><td><s:property value="user.name"/></td></tr>
    <tr><th>联系方式</th><td><s:property value="user.linkInfor"/></td></tr>
    <tr><th>状态</th><td><s:property value="user.forbidInfor"/></td></tr>
</table>
<s:if test="user.id == #session['session-current-login-user'].id">
    <a href="user_editSelf.action">修改个人信息</a>
    <form method="post" action="user_changeSelfPassword.action">
        原密码：<input type="password" name="oldPassword"/> 新密码：<input type="password" name="user.password"/>
        <input type="submit" value="修改密码"/>
    </form>
</s:if>
<s:else>
    <a href="user_editOther.action?idx=<s:property value="user.id"/>">修改</a>
    <form method="post" action="user_changeOtherPassword.action">
        <input type="hidden" name="idx" value="<s:property value="user.id"/>"/>
        新密码：<input type="password" name="user.password"/> <input type="submit" value="修改密码"/>
    </form>
</s:else>
</body></html>
