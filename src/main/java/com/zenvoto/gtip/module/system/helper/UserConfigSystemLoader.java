/*
 * Spring component that, after construction, reads the config.user entry as a list of classpath
 * properties files. It registers each valid key's default value and type, then hands itself to
 * UserConfigHelper. Each property value is either "value" or "value,type", with string as the type
 * when the type is omitted. An entry is kept only if UserConfigDataHelper accepts its value for
 * that type, and later lookups read the two maps by key.
 */
package com.zenvoto.gtip.module.system.helper;

import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.component.UnRemovableMap;
import com.zenvoto.gtip.module.system.domain.UserConfigInfor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class UserConfigSystemLoader {
    private static final Log logger = LogFactory.getLog(UserConfigSystemLoader.class);
    
    /**
     * Name of the ConfigLoader entry that lists the properties resources.
     */
    public static final String USER_CONFIG_NAME = "config.user";
    private ConfigLoader configLoader;
    
    /**
     * Default value by key; loadUserConfig always fills this map and defaultTypeMap together, and
     * containsKey consults only this one.
     */
    private final Map<String, String> defaultValueMap = new UnRemovableMap<String, String>();
    
    private final Map<String, String> defaultTypeMap = new UnRemovableMap<String, String>();
    
    /**
     * Cached snapshot of the keys, built on the first request.
     */
    private volatile List<String> configKeyList;
    
    private final Map<String, UserConfigInfor> userConfigMap = new WeakHashMap<String, UserConfigInfor>();
    
    public String getKeyType(String key) {
        return this.defaultTypeMap.get(key);
    }
    
    public boolean containsKey(String key){
        return this.defaultValueMap.containsKey(key);
    }
    
    public <T> T getDefaultConfigValue(String key) {
        String value = this.defaultValueMap.get(key);
        String valueType = this.defaultTypeMap.get(key);
        return UserConfigDataHelper.getValueByType(value, valueType);
    }
    
    public List<String> getConfigKeyList(){
        // Built once from the keys present at that moment, so keys added later are missing from
        // the cached list; callers cannot modify it.
        if (configKeyList == null) {
            configKeyList = Collections.unmodifiableList(new ArrayList<String>(this.defaultValueMap.keySet()));
        }
        return configKeyList;
    }
    
    public void addKeyValue(String key, String value) {
        this.defaultValueMap.put(key, value);
    }
    
    public void addKeyType(String key, String value) {
        this.defaultTypeMap.put(key, value);
    }
    
    @Autowired
    public UserConfigSystemLoader(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }

    /**
     * Loading runs before registration, so the helper only receives this loader once its maps are
     * filled.
     */
    @PostConstruct
    public void init() {
        loadSystemConfig();
        UserConfigHelper.setUserConfigSystemLoader(this);
    }
    
    private void loadSystemConfig() {
        String userConfigValue = configLoader.getValue(USER_CONFIG_NAME);
        if (StringUtils.hasText(userConfigValue)) {
            // Splits on each single comma or whitespace character, so "a.properties, b.properties"
            // yields an empty token between the names, which hasText skips.
            String[] userConfigs = userConfigValue.split("[,\\s]");
            for (String userConfig : userConfigs) {
                if (StringUtils.hasText(userConfig)) {
                    loadUserConfig(userConfig);
                }
            }
        }
    }
    
    private void loadUserConfig(String userConfig) {
        // A missing resource gives a null stream, which makes Properties.load throw; that surfaces
        // as an IllegalArgumentException and fails initialization.
        InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(userConfig);
        Properties properties = new Properties();
        try {
            properties.load(inputStream);
        } catch (Exception e) {
            throw new IllegalArgumentException("错误的属性配置文件：" + userConfig,e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        
        for (String key :  properties.stringPropertyNames()) {
            String value = properties.getProperty(key);
            // Keys with blank values are skipped, so containsKey never reports them.
            if (StringUtils.hasText(value)) {
                //配置的属性值可能是"value"，也可能是"value,type"
                String[] values = value.split(",");
                if (values.length > 2) {
                    logger.warn("the user config key[" + key + "],value[" + value + "] has wrong split symbol(,) number.");
                    continue;
                } else if (values.length == 1) {
                    values = new String[] {values[0],UserConfigDataHelper.TYPE_STRING};
                }
                
                // An entry whose value fails validation for its type is dropped without any log
                // message.
                boolean valid = UserConfigDataHelper.validateValueByType(values[0], values[1]);
                if (valid) {
                    addKeyValue(key, values[0]);
                    addKeyType(key, values[1]);
                }
            }
        }
    }
}
