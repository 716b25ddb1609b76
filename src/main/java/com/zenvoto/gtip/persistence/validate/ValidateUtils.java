/*
 * Validates entities with Bean Validation through one shared Validator whose messages pass through
 * the custom MessageInterpolator, and turns each violation into a string. The two-argument
 * validateBean supplies a callback that prefixes each message with the property's defined name.
 * The three-argument form runs the validation and applies any callback. Both notSemanticNull
 * methods treat null, blank text, an entity with id 0 and a zero number as empty: one checks
 * single values, the other checks properties read through getters.
 */
package com.zenvoto.gtip.persistence.validate;

import com.google.common.collect.Lists;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.PropertyDefinition;
import com.zenvoto.gtip.persistence.domain.helper.DomainPropertyHelper;
import com.zenvoto.gtip.util.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.validation.Configuration;
import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.springframework.util.StringUtils;

/**
 * 功能：校验工具类
 *
 */
public class ValidateUtils {

	/**
	 * Built once in the static block and shared by every call.
	 */
	private static Validator validator;

	static {
		// The interpolator has to be set on the configuration before buildValidatorFactory, so
		// that validators from the factory use it.
		Configuration<?> configuration = Validation.byDefaultProvider().configure();
		// 创建消息插值器
		MessageInterpolator messageInterpolator = new MessageInterpolator();
		// 设置消息插值器
		configuration.messageInterpolator(messageInterpolator);
		// 获取校验工厂
		ValidatorFactory validatorFactory = configuration.buildValidatorFactory();
		validator = validatorFactory.getValidator();
	}

	/**
	 * 获取验证器
	 * 
	 * @return Validator
	 */
	public static Validator getValidator() {
		return validator;
	}

	/**
	 * 按分组校验，返回错误信息，信息前加上属性名称
	 * 
	 * @param entityable
	 *            实体
	 * @param group
	 *            校验分组类型
	 * @return 如果没有错误，返回空列表；否则返回错误信息列表
	 */
	public static List<String> validateBean(final Entityable entityable, Class<?> group) {
		return validateBean(entityable, new ValidateMessageFunction<String, String>() {
			@Override
			public String apply(String name, String message) {
				// name is the first path node's name and may be null; in that case the message
				// stays unprefixed.
				if (name != null) {
					PropertyDefinition propertyDefinition = DomainPropertyHelper.getPropertyDefinition(
							entityable.getClass(), name);
					if (propertyDefinition == null || propertyDefinition.getName() == null) {
						return message;
					}
					// The defined name is joined with no separator; e.g. the name "Code" and the
					// message "is required" give "Codeis required".
					return propertyDefinition.getName() + message;
				}
				return message;
			}
		}, group);
	}

	/**
	 * 按分组校验，返回错误信息
	 * 
	 * @param entityable
	 *            实体
	 * @param function
	 *            信息格式化回调函数
	 * @param group
	 *            校验分组类型
	 * @return 如果没有错误，返回空列表；否则返回错误信息列表
	 */
	public static List<String> validateBean(Entityable entityable, ValidateMessageFunction<String, String> function,
			Class<?> group) {
		Set<ConstraintViolation<Entityable>> constraintViolationSet = validator.validate(entityable, group);
		if (constraintViolationSet.isEmpty()) {
			// Collections.emptyList is immutable, so callers cannot add to the result when there
			// are no violations.
			return Collections.emptyList();
		}
		List<String> validateList = Lists.newArrayList();
		for (ConstraintViolation<Entityable> constraintViolation : constraintViolationSet) {
			String message = constraintViolation.getMessage();
			String field = null;
			if (constraintViolation.getPropertyPath() != null) {
				Path path = constraintViolation.getPropertyPath();
				// Only the first node's name is kept because the loop breaks at once; for a nested
				// path such as address.city the field is address.
				for (Iterator<Path.Node> iterator = path.iterator(); iterator.hasNext();) {
					Path.Node node = iterator.next();
					field = node.getName();
					break;
				}
			}
			// With a null function the interpolated message is added unchanged. Each violation
			// yields one entry, in the Set's iteration order.
			message = function == null ? message : function.apply(field, message);
			validateList.add(message);
		}
		return validateList;
	}

	/**
	 * 依次检查实体的各个属性
	 * 
	 * @param entityable
	 *            实体
	 * @param properties
	 *            属性名称
	 * @return 首个没有属性定义或值为语义非空的属性名，都不满足时返回 null
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public static String notSemanticNull(Entityable entityable, String... properties)
			throws InvocationTargetException, IllegalAccessException {

		// Properties are checked in the given order and the first match ends the search; with no
		// properties, null is returned.
		for (String property : properties) {
			PropertyDefinition propertyDefinition = DomainPropertyHelper.getPropertyDefinition(entityable.getClass(),
					property);

			// A property without a definition or without both accessors is returned at once,
			// before any value is read.
			if (propertyDefinition == null || propertyDefinition.getFieldSetMethod() == null || propertyDefinition.getFieldGetMethod() == null) {
				return property;
			}
			Object data = propertyDefinition.getFieldGetMethod().invoke(entityable);
			// Returns the first property whose value is semantically non-empty; e.g. for values ""
			// then "x", the second name is returned.
			if (notSemanticNull(data)) {
				return property;
			}
		}

		return null;
	}

	/**
	 * 非语义空值：空字符串、空实体对象、数字类型 为0，视为语义空值
	 * 
	 * @param obj
	 *            比较对象
	 * @return false:语义为空， true：语义非空
	 */
	public static boolean notSemanticNull(Object obj) {

		// null counts as empty.
		if (obj == null) {
			return false;
		}

		Class<?> clz = obj.getClass();

		// 比较字符串
		if (obj instanceof CharSequence) {
			// hasText needs at least one non-whitespace character, so "  " counts as empty.
			return StringUtils.hasText((CharSequence) obj);
		}

		// 实体
		if (obj instanceof Entityable) {
			// An entity counts as non-empty only when getId() is not 0.
			return ((Entityable) obj).getId() != 0;
		}

		// 数字类型
		if (ClassUtils.isNumberClass(clz)) {
			// Any number class recognized by ClassUtils is compared as a double, so 0, 0L and 0.0
			// are empty while 0.5 is not.
			return ((Number) obj).doubleValue() != 0;
		}

		// Any other non-null object, such as Boolean false or an empty collection, counts as
		// non-empty.
		return true;
	}

	/**
	 * 格式化校验信息回调函数
	 */
	interface ValidateMessageFunction<K, V> {
		/**
		 * Receives the first path node's name (possibly null) and the interpolated message, and
		 * returns the text to store.
		 */
		V apply(String name, K message);
	}
}
