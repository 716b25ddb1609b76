/*
 * Checks pinyin lookups in both directions and that polyphones multiply out. For 银行, yin combined
 * with xing, hang and heng gives three full spellings, but only two initial forms (yx, yh),
 * because yinhang and yinheng share yh.
 */
package com.zenvoto.gtip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * 汉字与拼音的对照表
 */
public class LanguageUtilsTest {

    @Test
    public void hanziAndPinyinAreLookedUpBothWaysAndPolyphonesCombined() {
        assertEquals(Arrays.asList("zhong"), LanguageUtils.getPinyin('中'));
        assertTrue(LanguageUtils.getHanzi("zhong").contains("中"));
        assertEquals(Arrays.asList("yinxing", "yinhang", "yinheng"), LanguageUtils.getQuanpin("银行"));
        assertEquals(Arrays.asList("bj"), LanguageUtils.getJianpin("北京"));
        assertEquals(Arrays.asList("yx", "yh"), LanguageUtils.getJianpin("银行"));
    }
}
