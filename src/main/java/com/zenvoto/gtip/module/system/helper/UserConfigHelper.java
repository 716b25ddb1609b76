/*
 * Resolves configuration values for the current login from the defaults held by
 * UserConfigSystemLoader and the per-user rows in UserConfigInfor. Every call reads the static
 * loader, so setUserConfigSystemLoader, which the loader's init calls, must run before any use.
 */
package com.zenvoto.gtip.module.system.helper;

import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.module.system.domain.UserConfigDetail;
import com.zenvoto.gtip.module.system.domain.UserConfigInfor;

/**
 * 用户配置信息帮助类，需要通过其公共方法获取当前用户的配置值。
 * 系统加载时会容许在配置文件中配置授权用户配置信息的key和类型。{@link UserConfigSystemLoader}类会加载所有的用户配置key以及其对应的类型和默认值。
 * 当前用户的配置值是在数据库中配置的值，如果不存在的话，则获取默认值。如果该key不是有效的配置key，则返回null。
 */
public class UserConfigHelper {
    private static UserConfigSystemLoader userConfigSystemLoader;
    
    /**
     * 由{@link UserConfigSystemLoader}初始化时设置
     * @param userConfigSystemLoader 用户配置信息加载器
     */
    public static void setUserConfigSystemLoader(UserConfigSystemLoader userConfigSystemLoader) {
        UserConfigHelper.userConfigSystemLoader = userConfigSystemLoader;
    }
    
    /**
     * 验证配置数据的值是否合法
     * @param key 属性key
     * @param value 值
     * @return 验证是否合法
     */
    public static boolean validateValue(String key, String value) {
        // A key with no registered type yields null here, so its value is reported invalid.
        String type = userConfigSystemLoader.getKeyType(key);
        return type != null && UserConfigDataHelper.validateValueByType(value, type);
    }
    
    /**
     * 获取当前用户的配置值，如果未登录或是系统用户，则获取默认值。
     * @param key 属性key
     * @return 当前用户的配置值
     */
    public static <T> T getCurrentUserConfigValue(String key) {
        // An unknown key returns null before any user or database lookup.
        if (!userConfigSystemLoader.containsKey(key)) {
            return null;
        }
        
        User currentUser = UserHelper.getCurrentLoginUser();
        // Callers with no login and system users always get the default.
        if (currentUser == null || currentUser.isSysUser()) {
            return userConfigSystemLoader.getDefaultConfigValue(key);
        }
        
        String username;
        // A non-admin user shares the configuration stored under their admin user's username,
        // which is loaded freshly by id.
        if (currentUser.isAdmin()) {
            username = currentUser.getUsername();
        } else {
            username = User.get(User.class, currentUser.getAdminUser().getId()).getUsername();
        }
        
        //查找当前用户配置信息
        UserConfigInfor userConfigInfor = UserConfigInfor.getByUsername(username);
        if (userConfigInfor == null) {
            return userConfigSystemLoader.getDefaultConfigValue(key);
        }
        
        // A stored value is converted with the key's registered type; T is unchecked, so the type
        // the caller expects must match that type.
        String value = null;
        // The first detail whose key matches wins; a detail whose value is null counts as not
        // configured and falls back to the default.
        for (UserConfigDetail detail : userConfigInfor.getUserConfigDetailList()) {
            if (key.equals(detail.getKey())) {
                value = detail.getValue();
                break;
            }
        }
        //如果没有配置值，则采用默认值
        return value == null ? userConfigSystemLoader.getDefaultConfigValue(key) :
            UserConfigDataHelper.getValueByType(value, userConfigSystemLoader.getKeyType(key));
        
    }
    
}
