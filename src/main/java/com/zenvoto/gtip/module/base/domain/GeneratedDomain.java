/*
 * Mapped base for entities whose add validation runs bean validation in the Add group and merges
 * every reported message into one Message.
 */
package com.zenvoto.gtip.module.base.domain;

import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.validate.Groups;
import com.zenvoto.gtip.persistence.validate.ValidateUtils;
import com.zenvoto.gtip.util.Joins;

import java.util.List;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class GeneratedDomain<T> extends BaseDomain<T> {
    @Override
    protected Message validateAdd() {
        List<String> hibernateValidationMessageSet = ValidateUtils.validateBean(this, Groups.Add.class);
        if(hibernateValidationMessageSet.isEmpty()){
            return null;
        }
        // Messages are joined with newlines, so two violations give a single message of two lines.
        return Message.createMessage(Joins.join(hibernateValidationMessageSet, null, "\n"));
    }
}
