/*
 * Checks that the resource objects a request targets belong to the current user, for actions that
 * implement ResourceNeedable. System users, and users that are not resource-limited, skip the
 * check. Otherwise, when the normalized method name is in the action's list, the action supplies a
 * map from resource type to the requested resource. Each entry must be the skip marker, a type the
 * user is not limited on, or a resource in the user's list for that type. The first failing entry
 * ends the request with a localized message, sent as ajax text or set as the action's error.
 */
package com.zenvoto.gtip.module.rbac.interceptor;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.persistence.domain.Resourceable;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;
import com.zenvoto.gtip.web.support.BaseAction;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptor;
import com.opensymphony.xwork2.interceptor.PrefixMethodInvocationUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;

public class ResourceNeedInterceptor extends MethodFilterInterceptor {
    /**
     * Prefix for a per-method override: for method save, PrefixMethodInvocationUtil looks for
     * resourceSave on the action, which is then used instead of resource().
     */
    private static final String[] prefix = {"resource"};
    private static final String AJAX_SUFFIX = "Ajax";
    private static final Log logger = LogFactory.getLog(ResourceNeedInterceptor.class);
    // Action类型－需要资源判断的方法名列表（未使用）
    private static Map<Class<? extends ResourceNeedable>, List<String>> actionResourceMethodMap = new HashMap<Class<? extends ResourceNeedable>, List<String>>();

    @SuppressWarnings("unchecked")
    protected String doIntercept(ActionInvocation invocation) throws Exception {
        final Object action = invocation.getAction();
        if (action instanceof ResourceNeedable) {
            //是需要资源的结点
            final User user = UserHelper.getCurrentLoginUser();
            // Requires a logged-in user, because the user is dereferenced without a null check.
            if (user.isSysUser()) {
                return invocation.invoke();
            }
            if (!user.isResourceLimited()) {
                //非受限角色，不需要处理
                return invocation.invoke();
            }
            final List<String> methodList = ((ResourceNeedable) action).getResourceNeedableMethodList();
            String methodName = invocation.getProxy().getMethod();
            if (methodName == null) {
                methodName = "execute";
            }
            // Strips the Ajax suffix so that, for example, listAjax is matched against list in the
            // method list.
            if (methodName.endsWith(AJAX_SUFFIX)) {
                methodName = methodName.substring(0, methodName.length() - AJAX_SUFFIX.length());
            }
            if (methodList.contains(methodName)) {
                //进行资源判断
                final Set<Class<? extends Resourceable>> resourceTypeList = user.getResourceTypeSet();
                //判断是否重新指定了resource方法
                final Method method = PrefixMethodInvocationUtil.getPrefixedMethod(prefix, methodName, action);
                Map<Class<? extends Resourceable>, Resourceable> resourceableMap;
                if (method != null) {
                    // The override is called with no arguments and its result is cast unchecked,
                    // so it must return the same map shape as resource().
                    resourceableMap = (Map<Class<? extends Resourceable>, Resourceable>) method.invoke(action);
                } else {
                    resourceableMap = ((ResourceNeedable) action).resource();
                }

                // The map must not be null. The order of the tests matters: a null resource fails
                // even for a type the user is not limited on, because it is checked before the
                // type set.
                for (final Map.Entry<Class<? extends Resourceable>, Resourceable> e : resourceableMap.entrySet()) {
                    Class<? extends Resourceable> resourceType = e.getKey();
                    final Resourceable resource = e.getValue();
                    // Compared by identity, so only the shared marker instance is skipped, not an
                    // equal object.
                    if (resource == Resourceable.EMPTY_PARAMEDRESOURCE) {  //不是当前结点的资源 不需要进行判断
                        continue;
                    }
                    if (resource == null) {
                        //资源为空
                        return nullResourceFail(action, resourceType);
                    }
                    if (!resourceTypeList.contains(resourceType)) {
                        //此种资源不限 无需判断
                        continue;
                    }
                    List<Resourceable> list = UserHelper.getResource(resourceType);
                    // Membership uses the list's contains, so Resourceable equality decides
                    // whether the requested object matches one the user holds.
                    if (!list.contains(resource)) {
                        //资源不在用户可用范围内
                        return wrongResourceFail(action, resource);
                    }
                }
            }
        }

        return invocation.invoke();
    }


    private String nullResourceFail(Object action, Class<? extends Resourceable> resourceType) {
        // The cast requires every ResourceNeedable action that can fail this check to extend
        // BaseAction.
        final BaseAction baseAction = (BaseAction) action;
        return fail(baseAction, baseAction.getText("resource.null", new String[]{DomainTypeNameHelper.getTypeName(resourceType)}));
    }

    private String fail(BaseAction action, String text) {
        Map<String, Object> map = ServletActionContext.getContext().getParameters();
        if (map.get("ajax") != null) {
            AjaxSupport.sendFailText(text, null);
            return Action.NONE;
        } else {
            // Non-ajax failures store the message on the action and return the ajaxResult result
            // name.
            action.setError(text);
            return "ajaxResult";
        }
    }

    private String wrongResourceFail(Object action, Resourceable resource) {
        final BaseAction baseAction = (BaseAction) action;
        return fail(baseAction, baseAction.getText("resource.wrong", new String[]{resource.getName()}));
    }


    private String typeFail(Object action, Class<? extends Resourceable> resource) {
        final BaseAction baseAction = (BaseAction) action;
        return fail(baseAction, baseAction.getText("resource.wrong.type", new String[]{DomainTypeNameHelper.getTypeName(resource)}));
    }
}
