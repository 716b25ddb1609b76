/*
 * FreeMarker tag model that makes the tag build the project's own Property component instead of a
 * stock one, working from the value stack alone.
 */
package com.zenvoto.gtip.tag.freemarker.tag;

import com.zenvoto.gtip.tag.components.Property;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.freemarker.tags.TagModel;

public class PropertyModel extends TagModel {

    @SuppressWarnings("unchecked")
    public PropertyModel(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
        super(stack, req, res);
    }

    @SuppressWarnings("unchecked")
    protected Component getBean() {
        return new Property(stack);
    }
}
