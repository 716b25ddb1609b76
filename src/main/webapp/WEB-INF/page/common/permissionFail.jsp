<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>没有权限</title></head><body><h3 class="permissionFail">没有权限</h3></body></html>
