/*
 * Lets users view and edit i18n message entries in three steps. list loads the allowed bundle
 * names once from configuration, then merges the chosen bundle's Chinese-locale entries with
 * overrides from an extra properties file under WEB-INF. update only stages key/value edits in a
 * session map. save merges the staged edits into the extra file, writes it, clears the session
 * entry and makes Struts reload the extra bundle. Opening list for a valid bundle discards any
 * staged edits.
 */
package com.zenvoto.gtip.module.system.action;

import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;
import org.springframework.util.StringUtils;

/**
 * 资源多语言 Action
 * @ClassName: ResourceBundleAction 
 * @Description: 维护多语言配置
 *
 */
@Action
public class ResourceBundleAction extends BaseAction {
    private static final Log logger = LogFactory.getLog(ResourceBundleAction.class);
    /**
     * Session key of the staged-edit map that list, update and save all share.
     */
    private static final String tempConfigInfor = "resourceTempMoidfyInfor";
    // 配置的多语言列表
    private static final List<String> configList = new ArrayList<String>();
    // 维护的资源
    private Map<String, String> resourceMap;
    // 查询的资源
    private String resourceName;
    private String key;
    private String value;

    public List<String> getConfigList()
    {
        return configList;
    }

    public void setResourceName(String resourceName)
    {
        this.resourceName = resourceName;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public Map<String, String> getResourceMap()
    {
        return resourceMap;
    }

    /**
     * Static, like configList, so the configured names are read once per class loader and shared
     * by all action instances; a later change to the configuration value is not picked up.
     */
    private static boolean configLoaded = false;

    private void loadConfigList() throws Exception
    {
        if (configLoaded)
        {
            return;
        }
        // The value is a comma-separated list of bundle base names; blank pieces from the split
        // are skipped.
        String customI18nResources = configLoader.getValue("config.struts.18n");
        if (StringUtils.hasText(customI18nResources))
        {
            String[] resources = com.zenvoto.gtip.util.StringUtils
                    .splitStringByComma(customI18nResources);
            for (String resource : resources)
            {
                if (StringUtils.hasText(resource))
                {
                    configList.add(resource);
                }
            }
        }
        configLoaded = true;
    }

    // 读取额外的配置文件以覆盖系统的配置
    private Properties readExtraProperties()
            throws Exception
    {
        ServletContext context = ServletActionContext.getServletContext();
        // save rebuilds the same path; both places must agree for saved overrides to be read back.
        File propertyFile = new File(context.getRealPath("/WEB-INF/extra" + File.separator
                + "resourceExtra_zh_CN.properties"));
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;
        try
        {
            // A missing file makes FileInputStream throw, so list and save fail rather than
            // working with empty overrides.
            fileInputStream = new FileInputStream(propertyFile);
            properties.load(fileInputStream);
        }
        finally
        {
            IOUtils.closeQuietly(fileInputStream);
        }

        return properties;
    }

    /**
     * @Title: list 
     * @return String
     * @throws Exception
     */
    public String list()
            throws Exception
    {
        loadConfigList();
        // Only names from the configured list are loaded; an empty or unknown name renders the
        // page without a resourceMap.
        if (!StringUtils.hasText(resourceName) || !configList.contains(resourceName))
        {
            return "list";
        }

        Map<String, Object> sessionMap = ServletActionContext.getContext().getSession();
        // Opening a bundle drops any edits staged by update that were never saved.
        sessionMap.remove(tempConfigInfor);
        resourceMap = new HashMap<String, String>();
        ResourceBundle bundle = ResourceBundle.getBundle(resourceName, Locale.CHINA);
        Properties extraProperties = readExtraProperties();
        for (String key : bundle.keySet())
        {
            // An override wins only when it has text. For example, bundle a=X with override a=Y
            // shows Y, while override "a=" shows X. Override keys that are absent from the bundle
            // are not listed.
            if (StringUtils.hasText(extraProperties.getProperty(key)))
            {
                resourceMap.put(key, extraProperties.getProperty(key));
            }
            else
            {
                resourceMap.put(key, bundle.getString(key));
            }
        }

        return "list";
    }

    /***
     * @Title: update 
     * @return String
     * @throws Exception
     */
    public String update()
            throws Exception
    {
        // Both must have text, so an entry cannot be staged with an empty value.
        Asserts.assertTrue(StringUtils.hasText(key) && StringUtils.hasText(value),
                getText("resource.keyOrValue.empty"));
        Map<String, String> tempModifyMap = (Map<String, String>) ServletActionContext.getContext().getSession().get(
                tempConfigInfor);
        if (tempModifyMap == null)
        {
            tempModifyMap = new HashMap<String, String>();
            ServletActionContext.getContext().getSession().put(tempConfigInfor, tempModifyMap);
        }
        // Staging the same key twice keeps only the last value.
        tempModifyMap.put(key, value);
        setMessage(getText("resource.update.success"));
        return "ajaxResult";
    }

    /***
     * @Title: save 
     * @return String
     * @throws Exception
     */
    public String save()
            throws Exception
    {
        Map<String, String> tempModifyMap = (Map<String, String>) ServletActionContext.getContext().getSession().get(
                tempConfigInfor);
        if (tempModifyMap != null)
        {
            // The file is re-read before merging, so earlier saved overrides are kept and only the
            // staged keys change.
            Properties extraProperties = readExtraProperties();
            for (Map.Entry<String, String> e : tempModifyMap.entrySet())
            {
                extraProperties.setProperty(e.getKey(), e.getValue());
            }

            ServletContext context = ServletActionContext.getServletContext();
            File propertyFile = new File(context.getRealPath("/WEB-INF/extra" + File.separator
                    + "resourceExtra_zh_CN.properties"));
            FileOutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(propertyFile);
                extraProperties.store(fileOutputStream, null);
            }
            finally
            {
                IOUtils.closeQuietly(fileOutputStream);
            }

            // Reached only after a successful write, so a failed save keeps the staged edits in
            // the session.
            ServletActionContext.getContext().getSession().remove(tempConfigInfor);

            // 新的类加载器不使用已缓存的资源包，重新读取修改后的文件
            LocalizedTextUtil.setDelegatedClassLoader(new java.net.URLClassLoader(new java.net.URL[]{propertyFile.getParentFile().toURI().toURL()}));
            // The cache key joins the base name and current locale, e.g. "resourceExtra_zh_CN" for
            // locale zh_CN.
            LocalizedTextUtil.clearBundle("resourceExtra_" + getLocale());
        }

        String infor = getText("resource.save.success");
        // When nothing was staged, String.valueOf gives "null", and that text is what gets logged.
        String data = String.valueOf(tempModifyMap);
        setMessage(infor);
        saveOperationLog("resource.save", infor, data);

        return "list";
    }

}
