/*
 * Backs the NotSemanticNull constraint by passing each value to ValidateUtils.notSemanticNull. As
 * a result, null, blank text, an entity whose id is 0 and a zero number all fail the constraint.
 */
package com.zenvoto.gtip.persistence.validate.validator;

import com.zenvoto.gtip.persistence.validate.ValidateUtils;
import com.zenvoto.gtip.persistence.validate.annotation.NotSemanticNull;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * NotSemanticNull 注解的校验器
 */
public class NotSemanticNullValidator implements ConstraintValidator<NotSemanticNull, Object> {

    @Override
    public void initialize(NotSemanticNull constraintAnnotation) {

    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        return ValidateUtils.notSemanticNull(value);
    }
}
