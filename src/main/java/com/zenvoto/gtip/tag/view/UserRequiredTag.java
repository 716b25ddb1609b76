/*
 * JSP tag around the UserRequired component whose end tag decides, from the current login user,
 * whether the rest of the page is rendered.
 */
package com.zenvoto.gtip.tag.view;

import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.tag.components.UserRequired;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

public class UserRequiredTag extends ComponentTagSupport {
    @SuppressWarnings("unchecked")
    public Component getBean(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
        return new UserRequired(stack, request, response);
    }

    @Override
    public int doEndTag() throws JspException {
        // With no login user the inherited end-of-tag processing runs, and returning SKIP_PAGE
        // makes the container drop everything after this tag.
        User user = UserHelper.getCurrentLoginUser();
        if (user == null) {
            super.doEndTag();
            return SKIP_PAGE;
        }
        // With a user, the end is handled here instead of in super: the component is popped from
        // its component stack and the reference is cleared by hand, then the page continues.
        component.getComponentStack().pop();
        component = null;
        return EVAL_PAGE;
    }
}
