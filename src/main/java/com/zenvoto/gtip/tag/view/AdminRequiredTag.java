/*
 * JSP tag for the AdminRequired component. Struts creates the component through getBean, then
 * calls populateParams, which copies this tag's only attribute onto it.
 */
package com.zenvoto.gtip.tag.view;

import com.zenvoto.gtip.tag.components.AdminRequired;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;

public class AdminRequiredTag extends ComponentTagSupport {
    private String only;

    public Component getBean(ValueStack stack, HttpServletRequest request,
                             HttpServletResponse response) {
        return new AdminRequired(stack);
    }

    @Override
    protected void populateParams() {
        // super runs first so the inherited parameters are applied before only is set. The cast
        // holds because component is the bean returned by getBean, and an unset attribute passes
        // on as null.
        super.populateParams();
        AdminRequired adminRequired = (AdminRequired) component;
        adminRequired.setOnly(only);
    }

    public void setOnly(String only) {
        this.only = only;
    }
}
