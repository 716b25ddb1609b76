/*
 * JSP tag with a closing body that renders an AjaxResult component. Unlike the required-style
 * tags, it gives the component the request and response as well as the value stack.
 */
package com.zenvoto.gtip.tag.view;

import com.zenvoto.gtip.tag.components.AjaxResult;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractClosingTag;

public class AjaxResultTag extends AbstractClosingTag {
    @SuppressWarnings("unchecked")
    public Component getBean(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
        return new AjaxResult(stack, request, response);
    }
}
