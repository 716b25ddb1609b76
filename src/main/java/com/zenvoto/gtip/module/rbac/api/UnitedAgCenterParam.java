/*
 * Spring component holding the united-center settings, read once from ConfigLoader after
 * construction. The integration counts as on only when all four address and identity strings
 * contain text. unitedGrant takes effect only when that holds. getRequestUrl builds per-call URLs
 * by substituting a method name into requestAddress.
 */
package com.zenvoto.gtip.module.rbac.api;

import com.zenvoto.gtip.component.ConfigLoader;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class UnitedAgCenterParam implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(UnitedAgCenterParam.class);

    private String requestAddress;

    private String selfAddress;

    private String selfIdentify;

    private String selfName;

    private boolean unitedGrant;

    private ConfigLoader configLoader;

    @Autowired
    public UnitedAgCenterParam(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }

    public String getRequestAddress() {
        return requestAddress;
    }

    public String getSelfAddress() {
        return selfAddress;
    }

    public String getSelfIdentify() {
        return selfIdentify;
    }

    public String getSelfName() {
        return selfName;
    }

    /**
     * Replaces every "{method}" placeholder; for example, "base/{method}.action" with
     * "getSubSystemUser" gives "base/getSubSystemUser.action". A null requestAddress makes this
     * throw NullPointerException.
     */
    public String getRequestUrl(String method) {
        return getRequestAddress().replace("{method}", method);
    }

    @PostConstruct
    private void init() {
        this.requestAddress = this.configLoader.getValue("config.uag.requestAddress");
        this.selfAddress = this.configLoader.getValue("config.uag.selfAddress");
        this.selfIdentify = this.configLoader.getValue("config.uag.selfIdentify");
        this.selfName = this.configLoader.getValue("config.uag.selfName");
        // Any value other than "true", ignoring case, gives false, and so does an absent value.
        this.unitedGrant = "true".equalsIgnoreCase(this.configLoader.getValue("config.uag.unitedGrant"));
    }

    /**
     * hasText rejects null, empty and whitespace-only values, so one blank setting turns the whole
     * integration off.
     */
    public boolean isValid() {
        return StringUtils.hasText(this.requestAddress) && StringUtils.hasText(this.selfAddress) &&
                StringUtils.hasText(this.selfIdentify) && StringUtils.hasText(this.selfName);
    }

    /**
     * If value for united system not empty, it is united system.
     */
    public boolean isUnitedAg() {
        return isValid();
    }

    /**
     * Requires both a valid united configuration and the unitedGrant flag.
     */
    public boolean isUnitedGrant() {
        return isUnitedAg() && unitedGrant;
    }

}
