/*
 * Gives FreeMarker templates the gtip tag models through four getters. Each getter builds its
 * model on first use from the value stack, request and response captured by the constructor, then
 * returns that same instance on later calls to this object. GtipTagLibrary creates a new instance
 * for each call to getFreemarkerModels, so a cached model lasts only as long as that object does.
 */
package com.zenvoto.gtip.tag.freemarker;

import com.zenvoto.gtip.tag.freemarker.tag.AdminRequiredModel;
import com.zenvoto.gtip.tag.freemarker.tag.PermissionRequiredModel;
import com.zenvoto.gtip.tag.freemarker.tag.PropertyModel;
import com.zenvoto.gtip.tag.freemarker.tag.SysRequiredModel;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GtipModels {
    private ValueStack valueStack;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private PropertyModel propertyModel;
    private AdminRequiredModel adminRequiredModel;
    private PermissionRequiredModel permissionRequiredModel;
    private SysRequiredModel sysRequiredModel;

    public GtipModels(ValueStack valueStack, HttpServletRequest request, HttpServletResponse response) {
        this.valueStack = valueStack;
        this.request = request;
        this.response = response;
    }

    /**
     * The model is built on the first call and kept in its field, so repeated uses of the tag
     * through this object share one model. The other three getters follow the same pattern.
     */
    public PropertyModel getProperty() {
        if (propertyModel == null) {
            propertyModel = new PropertyModel(this.valueStack, this.request, this.response);
        }
        return propertyModel;
    }

    public AdminRequiredModel getAdminRequired() {
        if (adminRequiredModel == null) {
            adminRequiredModel = new AdminRequiredModel(this.valueStack, this.request, this.response);
        }
        return adminRequiredModel;
    }

    public PermissionRequiredModel getPermissionRequired() {
        if (permissionRequiredModel == null) {
            permissionRequiredModel = new PermissionRequiredModel(this.valueStack, this.request, this.response);
        }
        return permissionRequiredModel;
    }

    public SysRequiredModel getSysRequired() {
        if (sysRequiredModel == null) {
            sysRequiredModel = new SysRequiredModel(this.valueStack, this.request, this.response);
        }
        return sysRequiredModel;
    }
}
