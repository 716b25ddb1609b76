/*
 * JSP UI tag for the Generated component. The setters store the entity and param attributes while
 * the page sets tag attributes, and populateParams copies them onto the component after super has
 * applied the inherited UI attributes.
 */
package com.zenvoto.gtip.tag.view;

import com.zenvoto.gtip.tag.components.Generated;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

public class GeneratedTag extends AbstractUITag {
    private String param;
    private String entity;

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Component getBean(ValueStack stack, HttpServletRequest request,
                             HttpServletResponse response) {
        return new Generated(stack, request, response);
    }

    @Override
    protected void populateParams() {
        // The cast holds because component is the bean built by getBean, and an attribute the page
        // omitted passes on as null.
        super.populateParams();
        Generated generated = (Generated) component;
        generated.setParam(param);
        generated.setEntity(entity);
    }

}
