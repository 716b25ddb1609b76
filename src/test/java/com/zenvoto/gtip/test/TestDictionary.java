package com.zenvoto.gtip.test;

import com.zenvoto.gtip.module.base.domain.Dictionary;
import com.zenvoto.gtip.persistence.domain.Domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * 测试用：程序自己的字典类型
 */
@Entity
@DiscriminatorValue("TEST_DICTIONARY")
@Domain(name = "测试字典")
public class TestDictionary extends Dictionary {
}
