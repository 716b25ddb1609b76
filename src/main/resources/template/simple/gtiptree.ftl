<#-- 树：每个结点为以其nameParam命名、值为id的复选框 -->
<#macro gtipNodes nodes>
<ul class="gtipTree<#if parameters.expand?? && !parameters.expand> collapsed</#if>">
<#list nodes as node>
<li><label><input type="checkbox" name="${node.nameParam}" value="${node.id?c}"<#if node.checked> checked="checked"</#if>/>${(node.name!"")?html}</label><#if node.childList?? && (node.childList?size > 0)><@gtipNodes node.childList/></#if></li>
</#list>
</ul>
</#macro>
<#if parameters.nodeList??><@gtipNodes parameters.nodeList/></#if>
