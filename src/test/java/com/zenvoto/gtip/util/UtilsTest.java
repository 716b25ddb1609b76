/*
 * Checks money formatting and Chinese capital amounts, collection equality that ignores order but
 * not counts, and sorting by several properties when a value is null.
 */
package com.zenvoto.gtip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.test.TestItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * 金额的格式与大写、不计顺序的集合比较、按多个属性排序
 */
public class UtilsTest {

    private static TestItem item(String name, int amount) {
        TestItem item = new TestItem();
        item.setName(name);
        item.setAmount(amount);
        return item;
    }

    @Test
    public void amountsKeepTheirCentsAndTensOfMillionsAreWrittenInChinese() {
        // The two decimals are kept and no thousands separators are added.
        assertEquals("1234567.89", NumberUtils.parse2DecimalHtml(1234567.89));
        // 12345678.9 is written with 仟 for the ten-millions digit, and the missing cents become
        // 零分.
        assertEquals("壹仟贰佰叁拾肆万伍仟陆佰柒拾捌元玖角零分", NumberUtils.num2chinese(12345678.9));
    }

    @Test
    public void collectionsAreEqualWithoutSequenceOnlyWithTheSameCounts() {
        assertTrue(EqualsUtils.equalsWithNotSequence(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
        // Both lists hold a and b, but the counts differ (two a and one b against one a and two
        // b), so the result is false.
        assertFalse(EqualsUtils.equalsWithNotSequence(Arrays.asList("a", "a", "b"), Arrays.asList("a", "b", "b")));
    }

    @Test
    public void sortGoesOnToTheNextPropertyWhenOneIsNull() {
        // Both names are null, so the order has to come from amount: [2, 1] sorts in place to put
        // amount 1 first.
        List<TestItem> items = Arrays.asList(item(null, 2), item(null, 1));
        CollectionUtils.sort(items, new String[]{"name", "amount"}, true);
        assertEquals(1, items.get(0).getAmount());
    }
}
