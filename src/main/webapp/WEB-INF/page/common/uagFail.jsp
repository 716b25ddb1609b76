<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>当前操作受限于统一认证授权中心,不能单独进行操作</title></head><body><h3 class="uagFail">当前操作受限于统一认证授权中心,不能单独进行操作</h3></body></html>
