package com.sollenex.fund.commonlib.fundutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Fund names sort by the pinyin of their Chinese characters, not by their code points.
 */
public class ChineseStringComparatorTest {

    @Test
    public void chineseNamesSortByPinyinAndPrefixesFirst() {
        // 张 (U+5F20) comes before 李 (U+674E) by code point, after it by pinyin (Z > L).
        String[] names = {"张三基金", "李四基金", "王五基金", "李四"};
        Arrays.sort(names, ChineseStringComparator::compare);
        assertArrayEquals(new String[]{"李四", "李四基金", "王五基金", "张三基金"}, names);
    }

    @Test
    public void nonChineseUnitsCompareByCode() {
        assertTrue(ChineseStringComparator.compare("A基金", "B基金") < 0);
        assertTrue(ChineseStringComparator.compare("基金B", "基金A") > 0);
    }
}
