/*
 * Shows and edits per-user configuration for the user whose id is in idx. list merges the user's
 * saved entries with defaults for every other key known to UserConfigSystemLoader. update checks
 * that the key exists and that the value fits the key's type, then creates the user's
 * UserConfigInfor if needed and adds or updates one entry.
 */
package com.zenvoto.gtip.module.system.action;

import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.system.domain.UserConfigDetail;
import com.zenvoto.gtip.module.system.domain.UserConfigInfor;
import com.zenvoto.gtip.module.system.helper.UserConfigHelper;
import com.zenvoto.gtip.module.system.helper.UserConfigSystemLoader;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.util.StringUtils;

@Action
public class UserConfigAction extends BaseAction
{
    private UserConfigSystemLoader userConfigSystemLoader;
    private List<UserConfigDetail> userConfigDetailList;
    private String key;
    private String value;

    @Resource
    public void setUserConfigSystemLoader(UserConfigSystemLoader userConfigSystemLoader)
    {
        this.userConfigSystemLoader = userConfigSystemLoader;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public List<UserConfigDetail> getUserConfigDetailList()
    {
        return userConfigDetailList;
    }

    public String list()
    {
        // With no user chosen (idx zero or negative), the empty page is rendered without any
        // query.
        if (idx <= 0)
        {
            return "list";
        }

        User user = User.get(User.class, idx);
        Asserts.assertTrue(user != null, getText("user.nonexist"));
        // The Java assert runs only when assertions are enabled; it does not replace the Asserts
        // check above.
        assert user != null;
        UserConfigInfor userConfigInfor = UserConfigInfor.getByUsername(user.getUsername());
        userConfigDetailList = new ArrayList<UserConfigDetail>();
        // The list is copied so that removing saved keys below leaves the loader's own list
        // untouched.
        List<String> keyList = new ArrayList<String>(userConfigSystemLoader.getConfigKeyList());
        if (userConfigInfor != null)
        {
            for (UserConfigDetail detail : userConfigInfor.getUserConfigDetailList())
            {
                userConfigDetailList.add(detail);
                // Each saved key removes its default from the list. For example, loader keys
                // [a,b,c] with saved [b] give saved b followed by defaults for a and c. Saved
                // entries whose key the loader does not know are still shown.
                keyList.remove(detail.getKey());
            }
        }

        for (String key : keyList)
        {
            UserConfigDetail detail = new UserConfigDetail();
            detail.setKey(key);
            // The Object cast selects String.valueOf(Object), so a null default is shown as the
            // text "null".
            detail.setValue(String.valueOf((Object) userConfigSystemLoader.getDefaultConfigValue(key)));
            userConfigDetailList.add(detail);
        }

        return "list";
    }

    public String update()
    {
        Asserts.assertTrue(StringUtils.hasText(key) && StringUtils.hasText(value), getText("userConfig.keyOrValue.empty"));
        Asserts.assertTrue(userConfigSystemLoader.containsKey(key),
                Message.createMessage("userConfig.key.nonexist"));
        // The value is validated against the key's type before the user is loaded, so a bad value
        // is rejected whether or not the user exists.
        Asserts.assertTrue(UserConfigHelper.validateValue(key, value),
                Message.createMessage("userConfig.value.wrongType", value, userConfigSystemLoader.getKeyType(key)));
        // Unlike list, update has no idx guard; a missing user is caught by the assertion that
        // follows.
        User user = User.get(User.class, idx);
        Asserts.assertTrue(user != null, getText("user.nonexist"));
        assert user != null;
        UserConfigInfor userConfigInfor = UserConfigInfor.getByUsername(user.getUsername());
        // A user without saved configuration gets a record only on their first update, not when
        // list is viewed.
        if (userConfigInfor == null)
        {
            userConfigInfor = new UserConfigInfor(user.getUsername());
            userConfigInfor.save();
        }
        userConfigInfor.addOrUpdateUserConfigDetail(key, value);
        setMessage(getText("userConfig.update.success"));
        return "ajaxResult";
    }
}
