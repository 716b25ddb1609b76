/*
 * Declares a Bean Validation constraint for methods and fields, enforced at runtime by
 * NotSemanticNullValidator, so a value that is null, blank or an empty collection fails
 * validation.
 */
package com.zenvoto.gtip.persistence.validate.annotation;

import com.zenvoto.gtip.persistence.validate.validator.NotSemanticNullValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 语义上不为空：null、空白字符串、空集合等都视为空
 *
 * @see com.zenvoto.gtip.persistence.validate.ValidateUtils#notSemanticNull(Object)
 */
@Documented
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = NotSemanticNullValidator.class)
public @interface NotSemanticNull {

    String message() default "validate.notSemanticNull";

    // groups and payload are the members the javax.validation Constraint contract requires of
    // every constraint annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
