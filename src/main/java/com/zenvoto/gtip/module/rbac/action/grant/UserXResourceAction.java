/*
 * Grants resources of a chosen type to a child user. The request binds clazz, the resource class,
 * and grant, like listResource, refuses to run when it is missing. beforeGrant lists the resource
 * definitions the login user may grant to the user in idx. grant resolves the ids as records of
 * clazz and asks the login user to give them to that user, replying with the user's updated
 * resource info. listResource returns every record of clazz as id and name pairs, sorted by code
 * when the class is Codeable.
 */
package com.zenvoto.gtip.module.rbac.action.grant;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Codeable;
import com.zenvoto.gtip.persistence.domain.ResourceDefinition;
import com.zenvoto.gtip.persistence.domain.Resourceable;
import com.zenvoto.gtip.util.CollectionUtils;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPrepareIgnored;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Action
@SuppressWarnings("serial")
public class UserXResourceAction extends BaseAction{
    
    /**
     * The resource class taken from the request; grant and listResource look up records through
     * it.
     */
    private Class<? extends Resourceable> clazz;
    /**
     * Loaded inside beforeGrant and grant, because this class has no prepare step.
     */
    private User currentUser;
    private List<ResourceDefinition> resourceDefinitionList;    
    
    public List<ResourceDefinition> getResourceDefinitionList() {
        return resourceDefinitionList;
    }

    public void setClazz(Class<? extends Resourceable> clazz) {
        this.clazz = clazz;
    }

    public String beforeGrant() {
        User user = User.get(User.class, idx);
        Asserts.assertTrue(user != null, getText("user.nonexist"));
        currentUser =  UserHelper.getCurrentLoginUser();
        resourceDefinitionList = currentUser.listGrantableResourceDefinitionForUser(user);
        return "grant";
    }
    
    public String grant() {
        User user = User.get(User.class, idx);
        Asserts.assertTrue(user != null, getText("user.nonexist"));
        assert user != null;
        Asserts.assertTrue(clazz != null, getText("resource.clazz.null"));       
        List<Resourceable> resourceableList = new ArrayList<Resourceable>();
        if(ids != null) {
            // Each id is looked up as a record of clazz; ids that match nothing are skipped.
            for(long id : ids) {
                Resourceable resourceable = BaseDomain.get(clazz, id);
                if(resourceable != null) {
                    resourceableList.add(resourceable);
                }
            }
        }
        // Fails when no id matched, including when ids was not sent at all.
        Asserts.assertTrue(!resourceableList.isEmpty(), getText("grant.userxresource.resource.empty"));
        currentUser =  UserHelper.getCurrentLoginUser();
        // The login user performs the grant, so any check on granting to this child is made
        // against that user.
        String result = currentUser.grantChildUserResource(user, resourceableList);
        String infor = getText("grant.userxresource.success");
        saveOperationLog("grant.userxresource", infor, result);
        // The reply carries the target user's resource info, read after the grant.
        AjaxSupport.sendSuccessText(infor, user.getResourceInfor());
        return "ajaxResult";
    }
    
    @GtipPrepareIgnored
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public String listResource() {
        Asserts.assertTrue(clazz != null, getText("resource.clazz.null"));
        List<? extends Resourceable> resourceableList = BaseDomain.listAll(clazz);
        // Removes null entries first, so the sort and the JSON writer see only real records.
        CollectionUtils.removeNullForList(resourceableList);
        // Only Codeable classes are sorted; other types keep the order listAll returns.
        if(Codeable.class.isAssignableFrom(clazz)){
            // The raw cast is needed because the list is typed by the wildcard on clazz; the order
            // is ascending by the natural order of getCode().
            Collections.sort((List<? extends Codeable>)resourceableList, new Comparator<Codeable>() {
                @Override
                public int compare(Codeable o1, Codeable o2) {
                    return o1.getCode().compareTo(o2.getCode());
                }
            });
        }
        // Only id and name of each record are written to the response.
        AjaxSupport.sendSuccessText(null, resourceableList, "id", "name");
        return "ajaxResult";
    }
}
