/*
 * JSP UI tag for the GtipTree component. The nodeList and expand attributes are kept as raw
 * strings and handed to the component in populateParams, after super has applied the inherited UI
 * attributes.
 */
package com.zenvoto.gtip.tag.view;

import com.zenvoto.gtip.tag.components.GtipTree;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ui.AbstractUITag;

public class GtipTreeTag extends AbstractUITag {
    /**
     * Both fields stay null when the page omits the attribute, and that null is what the component
     * receives, so any default must come from the component.
     */
    private String nodeList;
    private String expand;

    @SuppressWarnings("unchecked")
    public Component getBean(ValueStack stack, HttpServletRequest request,
                             HttpServletResponse response) {
        return new GtipTree(stack, request, response);
    }

    @Override
    protected void populateParams() {
        super.populateParams();
        GtipTree gtipTree = (GtipTree) component;
        gtipTree.setNodeList(nodeList);
        gtipTree.setExpand(expand);
    }

    public void setNodeList(String nodeList) {
        this.nodeList = nodeList;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }
}
