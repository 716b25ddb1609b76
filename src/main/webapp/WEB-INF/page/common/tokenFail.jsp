<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>请不要重复提交</title></head><body><h3 class="tokenFail">请不要重复提交</h3></body></html>
