<#-- 测试用：gtip的FreeMarker标签 -->
<p>[<@g.property value="#session['session-current-login-user'].username"/>]</p>
<@g.sysRequired><p>仅系统用户</p></@g.sysRequired>
<@g.adminRequired only="true"><p>仅管理员</p></@g.adminRequired>
<@g.permissionRequired code="010501"><p>可添加角色</p></@g.permissionRequired>
