/*
 * Struts UI component that renders the gtiptree template. It evaluates the tag's nodeList and
 * expand expressions against the value stack and passes the results to that template as
 * parameters.
 */
package com.zenvoto.gtip.tag.components;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;

/**
 * 功能：把 nodeList(树结点列表) 和 expand(是否展开) 表达式的值传给 gtiptree 模板
 *
 */
public class GtipTree extends UIBean {

	private static final String TEMPLATE = "gtiptree";

	/**
	 * nodeList and expand hold expression text from the tag, not values; they are resolved only in
	 * evaluateParams.
	 */
	private String nodeList;
	private String expand;

	public GtipTree(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	public void setNodeList(String nodeList) {
		this.nodeList = nodeList;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}

	@Override
	public void evaluateParams() {
		super.evaluateParams();
		addParameter("nodeList", findValue(nodeList));
		// expand is optional: when the attribute is absent, no expand parameter reaches the
		// template, and when present it is converted to Boolean.
		if (expand != null) {
			addParameter("expand", findValue(expand, Boolean.class));
		}
	}
}
