/*
 * Adapts the AdminRequired component to a FreeMarker tag. The inherited TagModel asks getBean for
 * the component to render, and this model returns a new AdminRequired built from the value stack
 * only, without the request or response.
 */
package com.zenvoto.gtip.tag.freemarker.tag;

import com.zenvoto.gtip.tag.components.AdminRequired;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.freemarker.tags.TagModel;

public class AdminRequiredModel extends TagModel {

    @SuppressWarnings("unchecked")
    public AdminRequiredModel(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
        super(stack, req, res);
    }

    @SuppressWarnings("unchecked")
    protected Component getBean() {
        return new AdminRequired(stack);
    }
}
