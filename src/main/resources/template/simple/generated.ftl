<#-- 实体表单：param为@Property属性列表，entity给出时填入其属性值；输入项名为e.属性 -->
<#list parameters.param as p>
<#assign v = "">
<#if parameters.entity??>
<#assign raw = parameters.entity[p.field]!"">
<#if raw?is_date><#assign v = raw?string("yyyy-MM-dd")><#elseif raw?is_boolean><#assign v = raw?string("true", "false")><#elseif raw?is_number><#assign v = raw?c><#elseif raw?is_hash && raw.id??><#assign v = raw.id?c><#else><#assign v = raw?string></#if>
</#if>
<label for="${p.id}">${(p.name!p.field)?html}</label>
<#if (p.type!"") == "check"><input type="checkbox" id="${p.id}" name="e.${p.property}" value="true"<#if v == "true"> checked="checked"</#if>/>
<#else><input type="text" id="${p.id}" name="e.${p.property}" value="${v?html}"/></#if>
</#list>
