<div class="ajaxResult">
<#if (actionErrors?? && actionErrors?size > 0)><ul class="errorMessage"><#list actionErrors as error><li>${error?html}</li></#list></ul></#if>
<#if (actionMessages?? && actionMessages?size > 0)><ul class="actionMessage"><#list actionMessages as message><li>${message?html}</li></#list></ul></#if>
