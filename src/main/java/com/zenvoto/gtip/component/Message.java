/*
 * A serializable message made of a resource key or literal text plus string parameters, built only
 * through the static factories. The domain factories pass a fixed key together with the type name
 * from DomainTypeNameHelper as the single parameter. An empty message has a null key, which
 * hasErrorMessage reports as no error.
 */
package com.zenvoto.gtip.component;

import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息对象，由国际化资源key(或文本)及其参数组成
 *
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorMessage;
	private List<String> parameterList = new ArrayList<String>();

	private Message() {
	}

	/**
	 * 创建消息
	 *
	 * @param keyOrText 国际化资源key或文本
	 * @param params    参数
	 * @return 消息
	 */
	public static Message createMessage(String keyOrText, String... params) {
		Message message = new Message();
		message.errorMessage = keyOrText;
		// An explicit null array leaves the list empty, while null elements inside params are kept
		// as entries.
		if (params != null) {
			message.parameterList.addAll(Arrays.asList(params));
		}
		return message;
	}

	/**
	 * 创建无错误的空消息
	 *
	 * @return 空消息
	 */
	public static Message createEmptyMessage() {
		return new Message();
	}

	public static Message createUnAddableMessage(Class<?> clazz) {
		return createMessage("domain.unAddable", DomainTypeNameHelper.getTypeName(clazz));
	}

	public static Message createUnDeletableMessage(Class<?> clazz) {
		return createMessage("domain.unDeletable", DomainTypeNameHelper.getTypeName(clazz));
	}

	public static Message createUnModifiableMessage(Class<?> clazz) {
		return createMessage("domain.unModifiable", DomainTypeNameHelper.getTypeName(clazz));
	}

	public static Message createUnExistedMessage(Class<?> clazz) {
		return createMessage("domain.unExisted", DomainTypeNameHelper.getTypeName(clazz));
	}

	/**
	 * 是否含有错误消息
	 *
	 * @return 有错误消息时为true
	 */
	public boolean hasErrorMessage() {
		return errorMessage != null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List<String> getParameterList() {
		// Returns the internal list itself, so changes made by the caller change this message.
		return parameterList;
	}
}
