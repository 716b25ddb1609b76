/*
 * Adds code checks and lookup by code to BaseDomain for Codeable entities. The three getters give
 * the default rule of a two-character, two-digit code, and validateCode checks getCode against
 * them in order, recording the first failure in message. getByCode queries the code property
 * through listByCriteria.
 */
package com.zenvoto.gtip.persistence.domain;

import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.Page;

import java.util.List;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 有代码的实体与其基类，提供按代码查询的方法，并提供了代码验证
 *
 */
@MappedSuperclass
public abstract class CodeableBaseDomain<T> extends BaseDomain<T> implements Codeable {

    /**
     * 默认代码大小
     */
    @Transient
    public int getCodeSize() {
        // Default length of 2; an override should agree with getCodeFormat, because validateCode
        // checks both.
        return 2;
    }

    /**
     * 默认正则表达式
     */
    @Transient
    public String getCodeFormat() {
        return "^\\d{2}$";
    }

    /**
     * 默认代码格式的名称
     */
    @Transient
    public String getCodeFormatName() {
        return "两位数字";
    }

    /**
     * 验证代码的正确性
     *
     * @return true表示正确<br/>
     * 如果代码正确性验证失败，失败原因记录在{@link Message}中
     */
    protected boolean validateCode() {
        // Checks run in order, and the first failure returns false: blank code, then length, then
        // regex. For example, "7" fails the length check with arguments "7", "1", "2", while "7a"
        // passes length but fails the format. Success leaves message untouched.
        String code = getCode();
        // 判代码是否为空
        if (!StringUtils.hasText(code)) {
            this.message = Message.createMessage("codeable.code.empty");
            return false;
        }
        // 判代码大小是否符合要求
        if (code.length() != getCodeSize()) {
            this.message = Message.createMessage("codeable.code.length",
                    code,
                    String.valueOf(code.length()),
                    String.valueOf(getCodeSize()));
            return false;
        }
        // 判代码格式是否正确
        if (!code.matches(this.getCodeFormat())) {
            this.message = Message.createMessage("codeable.code.format.fail",
                    code,
                    getCodeFormatName());
            return false;
        }

        return true;
    }

    /**
     * 根据代码和类型获取实体对象
     *
     * @param code  代码
     * @param clazz 实体类
     * @return 实体对象，不存在时为 null
     */
    @Transactional
    public static <T extends Codeable> T getByCode(String code, Class<T> clazz) {
        DetachedCriteria criteria = DetachedCriteria.forClass(clazz);
        criteria.add(Restrictions.eq("code", code));

        // A preset total count of 1 makes listByCriteria skip the rowCount query, and a page size
        // of 1 fetches at most one match; if codes are duplicated, which row comes back depends on
        // database order.
        Page page = new Page();
        page.setPageSize(1);
        page.setTotalCount(1);

        List<T> tList = listByCriteria(criteria, page);
        return tList.isEmpty() ? null : tList.get(0);
    }
}
