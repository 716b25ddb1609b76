/*
 * Registers the gtip tags with Struts as a tag library. For FreeMarker it returns a new GtipModels
 * bound to the given value stack, request and response on each call, and it supplies no Velocity
 * directives.
 */
package com.zenvoto.gtip.tag.freemarker;

import com.opensymphony.xwork2.util.ValueStack;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.views.TagLibrary;

public class GtipTagLibrary implements TagLibrary {
    public Object getFreemarkerModels(ValueStack stack, HttpServletRequest req, HttpServletResponse res) {
        return new GtipModels(stack, req, res);
    }

    @SuppressWarnings("unchecked")
    public List<Class> getVelocityDirectiveClasses() {
        return Collections.emptyList();
    }

}
