package com.zenvoto.gtip.test;

import com.zenvoto.gtip.module.base.annotation.Generated;
import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.module.base.domain.GeneratedDomain;
import com.zenvoto.gtip.persistence.domain.Addable;
import com.zenvoto.gtip.persistence.domain.DataIdentify;
import com.zenvoto.gtip.persistence.domain.Deletable;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.persistence.domain.Modifiable;
import com.zenvoto.gtip.persistence.domain.Property;
import com.zenvoto.gtip.persistence.validate.Groups;
import com.zenvoto.gtip.persistence.validate.annotation.NotSemanticNull;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 测试用：程序自己的生成实体
 */
@Entity
@Table(name = "t_test_item")
@Generated
@Domain(name = "测试物品")
@DataIdentify(identifies = "name")
public class TestItem extends GeneratedDomain<TestItem> implements Addable, Deletable, Modifiable<TestItem> {

    private String name;
    private int amount;

    @Property(name = "名称", index = 1)
    @NotSemanticNull(groups = Groups.Add.class)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Property(name = "数量", index = 2)
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public List<FieldModifyDetail> modifyTo(TestItem other) {
        List<FieldModifyDetail> list = new ArrayList<FieldModifyDetail>();
        if (amount != other.getAmount()) {
            list.add(new FieldModifyDetail("amount", "数量", String.valueOf(amount), String.valueOf(other.getAmount())));
            amount = other.getAmount();
        }
        return list;
    }
}
