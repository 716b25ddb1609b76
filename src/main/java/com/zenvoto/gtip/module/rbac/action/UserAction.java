/*
 * Handles user management requests: listing the login user's child users, adding, deleting,
 * viewing and editing them, changing passwords and forbidding accounts. prepare stores the login
 * user in currentUser, and every action method reads it, so prepare has to run before any of them.
 * The request-bound user field carries form input in, and several methods reassign it to a loaded
 * record for the view. Each change goes through the User domain object, is recorded with
 * saveOperationLog, and is reported through setMessage, addActionMessage or an AJAX reply.
 */
package com.zenvoto.gtip.module.rbac.action;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.api.interceptor.UagInterceptIgnored;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPreparable;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.List;

import org.springframework.util.StringUtils;

/**
 * 说明 ： 增、删、改、查、修改密码、禁用操作
 */
@Action
@SuppressWarnings("serial")
public class UserAction extends BaseAction implements GtipPreparable {
    /**
     * Form input bound from the request; showSelf, showOther, editSelf and updateOther replace it
     * with a stored record for the view.
     */
    private User user;
    private List<User> userList;
    private String oldPassword;
    /**
     * Set only in prepare; the action methods depend on it being filled first.
     */
    private User currentUser;


    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public List<User> getUserList() {
        return userList;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String prepare() throws Exception {
        currentUser = UserHelper.getCurrentLoginUser();
        return null;
    }
    
    public String list() {
        createPage();
        // Lists only users under currentUser, one page at a time, using the page that createPage
        // sets up.
        userList = User.listByParentAndPage(currentUser, page);
        return "list";
    }
    
    @UagInterceptIgnored
    public String listAjax() {
        userList = User.listByParentAndPage(currentUser, page);
        // Writes the username, name and id of each listed user straight to the response, which is
        // why the result is "none" and no view renders.
        AjaxSupport.sendSuccessText(null, userList, "username", "name", "id");
        return "none";
    }
    
    public String add() {
        // Only a system user or a user with the create flag may add users.
        Asserts.assertTrue(currentUser.isSysUser() || currentUser.isCreateFlag(), getText("user.createFlag.fail"));        
        // Links the new user to its creator before saving, so it shows up in the creator's list.
        user.setParent(currentUser);
        user.save();
        String infor = getText("user.add.success", new String[]{user.getUsername()});
        saveOperationLog("user.add", infor, user.toString());
        setMessage(infor);
        return "add";
    }
    
    public String delete() {
        User user = User.get(User.class, idx);
        Asserts.assertTrue(user != null, getText("user.nonexist"));
        assert user != null;
        // Runs before user.delete(), so a failure raised here stops the delete.
        currentUser.isParentValidate(user);
        user.delete();
        // Built from the in-memory object after the delete; for example id 5, username bob and
        // name Bob give [id->5,username->bob,name->Bob].
        String result = "[id->" + user.getId() + ",username->" + user.getUsername() + ",name->" + user.getName() + "]";
        String infor = getText("user.delete.success", new String[]{user.getUsername()});
        saveOperationLog("user.delete", infor, result);
        setMessage(infor);
        return "ajaxResult";
    }
    
    public String changeSelfPassword() {
        Asserts.assertTrue(!currentUser.isSysUser(), getText("user.sys.operation.noNecessary"));
        // The local user shadows the field: the stored record is reloaded by id, while this.user
        // is the form carrying the new password.
        User user = User.get(User.class, currentUser.getId());
        user.changePassword(oldPassword, this.user.getPassword());
        String infor = getText("user.changeSelfPassword.success");
        saveOperationLog("user.changeSelfPassword", infor, null);
        addActionMessage(infor);
        return "success";       
    }
    
    public String changeOtherPassword() {
        User user = User.get(User.class, idx);
        Asserts.assertTrue(user != null, getText("user.nonexist"));
        assert user != null;
        currentUser.changeChildPassword(user, this.user.getPassword());
        String infor = getText("user.changeOtherPassword.success", new String[]{user.getUsername()});
        saveOperationLog("user.changeOtherPassword", infor, null);
        setMessage(infor);
        return "ajaxResult";
    }
    
    public String showSelf() {
        user = User.get(User.class, currentUser.getId());
        return "showSelf";
    }
    
    public String showOther() {
        user = User.get(User.class, idx);
        currentUser.isParentValidate(user);
        return "showOther";
    }
    
    public String editOther() {
        // Reuses showOther's loading and parent check; only the result name differs.
        showOther();
        return "editOther";
    }
    
    public String updateOther() {
    	// Here user is the form holding the edited values, and idx picks the stored record to
    	// change.
    	Asserts.assertTrue(user != null, getText("user.nonexist"));
        User editUser = User.get(User.class, idx);
        Asserts.assertTrue(editUser != null, getText("user.nonexist"));
        assert editUser != null;
        currentUser.isParentValidate(editUser);
        // update returns a change description; it is logged only when Spring's hasText finds
        // non-whitespace in it, so null or blank results write no log entry.
        String result = editUser.update(user);
        // Swaps in the stored record so the view shows the saved state rather than the raw form.
        user = editUser;
        String infor = getText("user.updateOther.success");
        if(StringUtils.hasText(result)){
            saveOperationLog("user.updateOther", infor, result);
        }
        setMessage(infor);
        return "updateOther";
    }
    
    public String editSelf() {
        user = User.get(User.class, currentUser.getId());
        return "editSelf";
    }
    
    public String updateSelf() {
        Asserts.assertTrue(!currentUser.isSysUser(), getText("user.sys.operation.noNecessary"));
        User selfUser = User.get(User.class, currentUser.getId());
        String result = selfUser.update(user);
        String infor = getText("user.updateSelf.success");
        saveOperationLog("user.updateSelf", infor, result);
        addActionMessage(infor);
        return "success";
    }
    
    public String forbidAjax() {
        User user = User.get(User.class, idx);
        Asserts.assertTrue(user != null, getText("user.nonexist"));
        currentUser.isParentValidate(user);
        assert user != null;
        String result = user.forbid();
        // getForbidInfor is read after forbid() returns, and the same value goes into both the
        // message and the AJAX reply.
        String infor = getText("user.forbid.success", new String[]{user.getUsername(), user.getForbidInfor()});
        saveOperationLog("user.forbid", infor, result);
        AjaxSupport.sendSuccessText(infor, user.getForbidInfor());
        return "none";
    }
}
