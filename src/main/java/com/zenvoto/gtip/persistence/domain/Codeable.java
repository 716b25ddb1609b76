package com.zenvoto.gtip.persistence.domain;

/**
 * 有代码的实体
 * <ul>
 * <li>有代码时实现此接口，并设置代码长度</li>
 * <li>添加或修改或删除时可调用 {@link CodeableBaseDomain#validateCode()} 检查代码，失败时
 * 返回消息请使用{@link com.zenvoto.gtip.component.Message} </li>
 * </ul>
 *
 */
public interface Codeable extends Entityable {

    /**
     * 获取代码大小。
     * 此属性非持久化属性，子类实现时一定要加上@Transient 注解
     *
     * @return 代码大小
     */
    int getCodeSize();

    /**
     * 代码的正则表达式，用于验证代码正确性
     *
     * @return 代码的正则
     */
    String getCodeFormat();

    /**
     * 获取代码
     *
     * @return 代码
     */
    String getCode();

    /**
     * 设置代码
     *
     * @param code 代码
     */
    void setCode(String code);

    /**
     * 获取代码格式的名称，用于代码格式不符时的提示
     *
     * @return 代码格式的名称<br/>
     */
    String getCodeFormatName();
}
