<%@ tag pageEncoding="UTF-8" import="java.util.List,com.zenvoto.gtip.module.rbac.domain.Menu" %>
<%@ attribute name="menus" type="java.util.List" required="true" %>
<%@ taglib prefix="g" tagdir="/WEB-INF/tags" %>
<%-- 菜单树：有url的菜单为链接，递归输出子菜单 --%>
<ul class="menu">
<% for (Object o : menus) { Menu menu = (Menu) o; request.setAttribute("childMenus", menu.getChildList()); %>
    <li><% if (menu.getUrl() != null) { %><a href="<%= request.getContextPath() + menu.getUrl() %>"><%= menu.getName() %></a><% } else { %><%= menu.getName() %><% } %>
    <% if (menu.getChildList() != null && !menu.getChildList().isEmpty()) { %><g:menuTree menus="${childMenus}"/><% } %></li>
<% } %>
</ul>
