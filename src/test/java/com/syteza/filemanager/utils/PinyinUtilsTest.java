package com.syteza.filemanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sorting by name: Chinese names by their pinyin, digit runs by their value, case ignored. */
public class PinyinUtilsTest {

    @Test
    public void namesSortByPinyinAndNumber() {
        assertEquals("beijing2", PinyinUtils.toPinyin(" 北京2 "));
        assertTrue(PinyinUtils.comparePinyin("北京", "上海") < 0);
        assertTrue(PinyinUtils.comparePinyin("北京", "Apple") > 0);
        assertTrue(PinyinUtils.comparePinyin("file9", "File10") < 0);
        assertTrue(PinyinUtils.comparePinyin("file10", "file9") > 0);
        assertEquals(0, PinyinUtils.comparePinyin("Doc", "doc"));
        assertTrue(PinyinUtils.comparePinyin("doc", "doc1") < 0);
    }
}
