/*
 * Manages dictionary entries of the dictionary subtype named by clazz. The list page falls back to
 * the base Dictionary type when clazz is not a registered type, while each Ajax handler asserts
 * the type through checkClassTypeAjax. The Ajax handlers reply with only the typeName, id, code
 * and value fields. addAjax and updateAjax pass the submitted dictionary through createDictionary
 * for clazz, persist it, and write an operation log. listTypeAjax returns every registered
 * dictionary type as key/value pairs.
 */
package com.zenvoto.gtip.module.base.action;

import com.google.common.base.Function;
import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.base.domain.Dictionary;
import com.zenvoto.gtip.module.rbac.support.annotation.Permission;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;
import com.zenvoto.gtip.util.converter.MapConverter;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Action
public class DictionaryAction extends BaseAction {

    private static final Log logger = LogFactory.getLog(DictionaryAction.class);

    private Class<? extends Dictionary> clazz;

    private Dictionary dictionary;
    private List<Dictionary> dictionaryList;

    public void setClazz(Class<? extends Dictionary> clazz) {
        this.clazz = clazz;
    }

    /**
     * Null-safe: returns null when no type was supplied.
     */
    public String getClazzName(){
        return clazz == null ? null : clazz.getName();
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public List<Dictionary> getDictionaryList() {
        return dictionaryList;
    }

    public String list() {
        createPage();
        // An unregistered clazz does not fail the page. It is replaced with Dictionary.class, and
        // the view then sees that type through getClazzName.
        if (!Dictionary.containType(clazz)) {
            clazz = Dictionary.class;
        }
        dictionaryList = Dictionary.listByDictionaryType(clazz, page);
        return "list";
    }

    private void checkClassTypeAjax() {
        Asserts.assertTrue(Dictionary.containType(clazz), getText("dictionary.noClass"));
    }

    private void checkDictionaryExistAjax(Dictionary dictionary) {
        // The failure message names the dictionary type through DomainTypeNameHelper.
        Asserts.assertTrue(dictionary != null, getText("dictionary.nonexist", new String[]{DomainTypeNameHelper.getTypeName(clazz)}));
    }

    /**
     * 按字典分类列出全部字典信息
     */
    public String listAjax() {
        checkClassTypeAjax();
        // Passes null instead of the page that list uses.
        dictionaryList = Dictionary.listByDictionaryType(clazz, null);
        AjaxSupport.sendSuccessText(null, dictionaryList, "typeName", "id", "code", "value");
        return NONE;
    }

    @Permission(name = "添加字典信息", code = "010101")
    public String addAjax() {
        logger.debug("字典分类->" + clazz);
        checkClassTypeAjax();
        logger.debug("字典信息->" + dictionary);
        // The submitted entry is replaced by the object createDictionary returns for clazz, and
        // that object is what gets saved and echoed back.
        dictionary = Dictionary.createDictionary(clazz, dictionary);
        dictionary.save();
        String infor = getText("dictionary.add.success", new String[]{DomainTypeNameHelper.getTypeName(clazz)});
        // The log detail is the saved entry's toString output.
        saveOperationLog("dictionary.add", infor, "infor:" + dictionary.toString());
        AjaxSupport.sendSuccessText(infor, dictionary, "typeName", "id", "code", "value");
        return NONE;
    }

    @Permission(name = "编辑字典信息", code = "010102", supportedCode = "010103")
    public String editAjax() {
        checkClassTypeAjax();
        dictionary = Dictionary.get(clazz, idx);
        checkDictionaryExistAjax(dictionary);
        AjaxSupport.sendSuccessText(null, dictionary, "typeName", "id", "code", "value");
        return NONE;
    }

    @Permission(name = "修改字典信息", code = "010103")
    public String updateAjax() {
        checkClassTypeAjax();
        // Checks that a submitted entry exists before createDictionary uses it. The stored record
        // for idx is checked separately after it is loaded.
        checkDictionaryExistAjax(dictionary);
        dictionary = Dictionary.createDictionary(clazz, dictionary);
        Dictionary sourceDictionary = Dictionary.get(clazz, idx);
        checkDictionaryExistAjax(sourceDictionary);
        // update applies the submitted values to the stored entry and returns a text that becomes
        // the log detail. The response sends the stored entry, not the submitted one.
        String updateInfor = sourceDictionary.update(dictionary);
        String infor = getText("dictionary.update.success", new String[]{DomainTypeNameHelper.getTypeName(clazz)});
        saveOperationLog("dictionary.update", infor, updateInfor);
        AjaxSupport.sendSuccessText(infor, sourceDictionary, "typeName", "id", "code", "value");
        return NONE;
    }

    public String listTypeAjax() {
        Map<Class, String> typeMap = Dictionary.getDictionaryMap();
        logger.debug("字典映射->" + typeMap);
        // Turns the type map into a list of maps, using each class's full name as the key text.
        // The response then exposes the "key" and "value" fields of each map.
        List<Map<String, String>> mapList = MapConverter.convertToMapList(typeMap, new Function<Class, String>() {
            @Override
            public String apply(Class input) {
                return input.getName();
            }
        }, null);
        AjaxSupport.sendSuccessText(null, mapList, "key", "value");
        return NONE;
    }
}
