/*
 * Serves the united-center integration endpoints. Remote calls carry rn and au, and prepare()
 * rejects them unless the united configuration is valid and au decrypts to the expected token for
 * rn. Each handler then reads a Java-serialized parameter map from the request body, calls
 * UagInterfaceService and writes a serialized result straight to the response, returning "none".
 * Failures surface as HttpInterfaceException with localized text. index(), marked
 * @GtipPrepareIgnored, instead logs a browser session in for a uag value by asking the united
 * center for the matching user, then registers the session in UagSessionHolder so logout() can
 * later find and invalidate it by uag.
 */
package com.zenvoto.gtip.module.rbac.api;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.ServiceResult;
import com.zenvoto.gtip.component.security.SingleCipher;
import com.zenvoto.gtip.module.rbac.api.helper.HttpInterfaceException;
import com.zenvoto.gtip.module.rbac.api.helper.HttpInterfaceHelper;
import com.zenvoto.gtip.module.rbac.domain.Menu;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.service.UagInterfaceService;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPreparable;
import com.zenvoto.gtip.web.struts2.GtipPrepareIgnored;
import com.zenvoto.gtip.web.support.BaseAction;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Hex;
import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@Action
public class UagInterfaceAction extends BaseAction implements GtipPreparable {

    private static final Logger logger = LoggerFactory.getLogger(UagInterfaceAction.class);

    private UagInterfaceService uagInterfaceService;

    /**
     * rn and au arrive through their setters and are checked as a pair in authenticateValidate0.
     */
    private String rn;
    private String au;
    /**
     * Read only by index(); logout() takes its uag from the request body instead.
     */
    private String uag;

    private UnitedAgCenterParam unitedAgCenterParam;

    @Resource
    public void setUnitedAgCenterParam(UnitedAgCenterParam unitedAgCenterParam) {
        this.unitedAgCenterParam = unitedAgCenterParam;
    }

    public String getUag() {
        return uag;
    }

    public void setUag(String uag) {
        this.uag = uag;
    }

    public void setRn(String rn) {
        this.rn = rn;
    }

    public void setAu(String au) {
        this.au = au;
    }

    @Resource
    public void setUagInterfaceService(UagInterfaceService uagInterfaceService) {
        this.uagInterfaceService = uagInterfaceService;
    }

    @Override
    public String prepare() throws Exception {
        // The configuration check runs before authentication, so an unconfigured system reports
        // the united-center failure rather than an authentication error.
        if (!unitedAgCenterParam.isUnitedAg()) {
            throw new HttpInterfaceException(getText("api.uag.unitedAg.fail"));
        }
        authenticateValidate0();
        return null;
    }

    /**
     * Only null is rejected; an empty string passes this check and fails later in authentication.
     */
    private void validateParamExist0(Object infor) {
        if (infor == null)
            throw new HttpInterfaceException(getText("api.param.notexist"));
    }

    /**
     * Turns a service Message carrying errors into an exception with its localized text, so the
     * handler stops before anything is written to the response.
     */
    private void validateMessage(Message message) {
        if (message.hasErrorMessage()) {
            throw new HttpInterfaceException(getText(message));
        }
    }

    /**
     * au must be hex-encoded ciphertext that decrypts under the default SingleCipher to UTF-8 text
     * equal to a fixed prefix followed by rn. Bad hex, a decryption error and a mismatch
     * (signalled by the bare RuntimeException) all land in the catch and give the same
     * authentication-failure message.
     */
    private void authenticateValidate0() throws Exception {
        validateParamExist0(rn);
        validateParamExist0(au);
        try {
            SingleCipher cipher = SingleCipher.getDefaultCipher();
            String de = new String(cipher.decrypt(Hex.decodeHex(au.toCharArray())), "UTF-8");
            if (!de.equals("examplecorp-api" + rn)) {
                throw new RuntimeException();
            }
        } catch (Exception e) {
            throw new HttpInterfaceException(getText("api.authentication.fail"));
        }
    }

    /**
     * Deserializes one object from the raw request body. resolveClass checks every class
     * descriptor in the stream, nested ones included, against isRequestValueClass and rejects
     * others with InvalidClassException, and proxy classes are refused outright. Handlers cast the
     * result to Map, so a payload that is not a map ends in ClassCastException.
     */
    private Object readRequestObject() throws IOException, ClassNotFoundException {
        HttpServletRequest request = ServletActionContext.getRequest();
        ObjectInputStream objectInputStream = new ObjectInputStream(request.getInputStream()) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isRequestValueClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Class not permitted in request");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Proxy class not permitted in request");
            }
        };
        return objectInputStream.readObject();
    }

    /**
     * Array names are unwrapped first. "[[I" loses its brackets to become "I", a one-letter
     * primitive code, and is accepted. "[Ljava.lang.String;" becomes "java.lang.String" and is
     * then matched below. Anything under java.util., subpackages included, passes by prefix, along
     * with the listed java.lang and java.math types.
     */
    public static boolean isRequestValueClass(String className) {
        String name = className;
        if (name.startsWith("[")) {
            while (name.startsWith("[")) {
                name = name.substring(1);
            }
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
        }
        return name.startsWith("java.util.")
                || name.equals("java.lang.Object")
                || name.equals("java.lang.String")
                || name.equals("java.lang.Boolean")
                || name.equals("java.lang.Character")
                || name.equals("java.lang.Number")
                || name.equals("java.lang.Byte")
                || name.equals("java.lang.Short")
                || name.equals("java.lang.Integer")
                || name.equals("java.lang.Long")
                || name.equals("java.lang.Float")
                || name.equals("java.lang.Double")
                || name.equals("java.lang.Enum")
                || name.equals("java.math.BigInteger")
                || name.equals("java.math.BigDecimal");
    }

    /**
     * The result is written as a single Java-serialized object with status 200. An exception from
     * close is swallowed and does not reach the handler.
     */
    private void writeObject(Object result) throws IOException {
        HttpServletResponse response = ServletActionContext.getResponse();
        response.setStatus(HttpServletResponse.SC_OK);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(response.getOutputStream());
        objectOutputStream.writeObject(result);
        try {
            objectOutputStream.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * Expects a map with "username". Each sub-user becomes a mutable map of username, name and
     * remoteId (the user's id). Guava's ImmutableMap.of throws NullPointerException if any of
     * these values is null.
     */
    public String listUser() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) readRequestObject();
        String username = (String) param.get("username");
        ServiceResult<List<User>, Message> serviceResult = uagInterfaceService.listSubUserByParentUsername(username);
        validateMessage(serviceResult.getData());
        List<User> userList = serviceResult.getResult();
        // Lists.transform is a lazy view; copying it into a new list applies the function once per
        // user before serialization.
        List<Map<String, Object>> mapList = Lists.newArrayList(Lists.transform(userList, new Function<User, Map<String, Object>>() {
            @Override
            public Map<String, Object> apply(@Nonnull User user) {
                return Maps.newHashMap(ImmutableMap.of("username", (Object) user.getUsername(),
                        "name", user.getName(), "remoteId", user.getId()));
            }
        }));
        writeObject(mapList);
        return "none";
    }

    /**
     * Same reply shape as listUser, but users named in "usernameList" are left out, and the
     * service returns a plain list with no Message to check.
     */
    public String listOperatedUser() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) readRequestObject();
        String currentUsername = (String) param.get("currentUsername");
        @SuppressWarnings("unchecked")
        List<String> usernameList = (List<String>) param.get("usernameList");
        List<User> userList = uagInterfaceService.listSubUserByParentUsernameAndNotIn(currentUsername, usernameList);
        List<Map<String, Object>> mapList = Lists.newArrayList(Lists.transform(userList, new Function<User, Map<String, Object>>() {
            @Override
            public Map<String, Object> apply(User user) {
                return Maps.newHashMap(ImmutableMap.of("username", (Object) user.getUsername(),
                        "name", user.getName(), "remoteId", user.getId()));
            }
        }));
        writeObject(mapList);
        return "none";
    }

    /**
     * Dry-run check. On error it writes a map with "invalid" set to true and the localized
     * "message"; otherwise it writes an empty map. The caller tells the two apart by whether
     * "invalid" is present, the same convention index() reads from the center.
     */
    public String addUserValid() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) readRequestObject();
        String currentUsername = (String) param.get("currentUsername");
        String username = (String) param.get("username");
        String name = (String) param.get("name");
        Message message = uagInterfaceService.checkAddUser(currentUsername, username, name);
        if (message.hasErrorMessage()) {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("invalid", true);
            result.put("message", getText(message));
            writeObject(result);
        } else {
            writeObject(Collections.emptyMap());
        }
        return "none";
    }

    public String addUser() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) readRequestObject();
        String currentUsername = (String) param.get("currentUsername");
        String username = (String) param.get("username");
        String name = (String) param.get("name");
        // validateMessage throws on error, so "OK" is written only after a successful add.
        Message message = uagInterfaceService.addUser(currentUsername, username, name);
        validateMessage(message);
        writeObject("OK");
        return "none";
    }

    /**
     * Mirrors addUserValid for deletion, with the same invalid/message reply shape.
     */
    public String deleteUserValid() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) readRequestObject();
        String currentUsername = (String) param.get("currentUsername");
        String username = (String) param.get("username");
        Message message = uagInterfaceService.checkDeleteUser(currentUsername, username);
        if (message.hasErrorMessage()) {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("invalid", true);
            result.put("message", getText(message));
            writeObject(result);
        } else {
            writeObject(Collections.emptyMap());
        }
        return "none";
    }

    public String deleteUser() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) readRequestObject();
        String currentUsername = (String) param.get("currentUsername");
        String username = (String) param.get("username");
        // As in addUser, "OK" is written only if the service reports no error.
        Message message = uagInterfaceService.deleteUser(currentUsername, username);
        validateMessage(message);
        writeObject("OK");
        return "none";
    }

    @GtipPrepareIgnored
    public String index() {
        // A missing or blank uag fails before the session is created or touched.
        if (!StringUtils.hasText(uag)) {
            setError(getText("system.change.uag.fail"));
            return "fail";
        }
        HttpSession session = ServletActionContext.getRequest().getSession(true);
        String currentSessionUag = (String) session.getAttribute("uag");
        User user = (User) session.getAttribute(User.CURRENT_LOGIN_USER);
        // The same uag with a user already logged in reuses the session without contacting the
        // center.
        if (uag.equals(currentSessionUag) && user != null) {
            return "index";
        }
        // The previous user is dropped before the center is asked, so any failure below leaves the
        // session with the new uag and no logged-in user.
        session.setAttribute("uag", uag);
        session.removeAttribute(User.CURRENT_LOGIN_USER);
        UnitedAgCenterParam centerParam = this.unitedAgCenterParam;
        if (HttpInterfaceHelper.isOffline(centerParam)) {
            setError(getText("unitedAgCenter.offline"));
            return "fail";
        }
        // Ask the united center which sub-system user belongs to this uag
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("systemIdentify", centerParam.getSelfIdentify());
        param.put("uag", uag);
        @SuppressWarnings("unchecked")
        Map<String, Object> resultMap = (Map<String, Object>) HttpInterfaceHelper.postUagQuery(this.unitedAgCenterParam, "getSubSystemUser", param);
        // A rejection from the center comes with a ready-made message, which is shown as-is rather
        // than passed through getText.
        if (resultMap.containsKey("invalid")) {
            setError((String) resultMap.get("message"));
            return "fail";
        }
        String username = (String) resultMap.get("username");
        // A blank username, or one that User.isSysUsername accepts, gets a freshly created system
        // user with RBAC initialized; otherwise the local user is loaded through the service.
        if (StringUtils.hasText(username) && !User.isSysUsername(username)) {
            ServiceResult<User, Message> serviceResult = uagInterfaceService.getLoginUser(username, centerParam);
            if (serviceResult.getData().hasErrorMessage()) {
                setError(getText(serviceResult.getData()));
                return "fail";
            }
            user = serviceResult.getResult();
        } else {
            user = User.createSysUser();
            user.initializeRbac();
        }
        // Drop menus whose code starts with 0102
        removeMenu(user.getMergedMenuSet());
        session.setAttribute(User.CURRENT_LOGIN_USER, user);
        // The session gets a new id after login, while the HttpSession object and the attributes
        // set above stay the same.
        ServletActionContext.getRequest().changeSessionId();
        // Registering a uag that is already held replaces its earlier session in the holder.
        UagSessionHolder.registerUagSession(uag, session);
        return "index";
    }

    /**
     * Removal goes through the iterator so the list can shrink during traversal without
     * ConcurrentModificationException. A matching menu is dropped together with its children.
     * Example: "010203" is removed, while "0101" is kept and its child list is searched
     * recursively.
     */
    private static void removeMenu(List<Menu> menuList) {
        Iterator<Menu> menuIterator = menuList.iterator();
        while (menuIterator.hasNext()) {
            Menu menu = menuIterator.next();
            if (menu.getCode().startsWith("0102")) {
                menuIterator.remove();
            } else if (menu.getChildList() != null) {
                removeMenu(menu.getChildList());
            }
        }
    }

    /**
     * Invalidates whichever session is registered for the uag in the request body. A blank or
     * unknown uag still gets "OK". If UagSessionListener is registered with the container, the
     * invalidation also removes the holder entry.
     */
    public String logout() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> param = (Map<String, Object>) readRequestObject();
        String uag = (String) param.get("uag");
        if (StringUtils.hasText(uag)) {
            HttpSession httpSession = UagSessionHolder.getUagSession(uag);
            if (httpSession != null) {
                httpSession.removeAttribute(User.CURRENT_LOGIN_USER);
                httpSession.invalidate();
            }
        }
        writeObject("OK");
        return "none";
    }

}
