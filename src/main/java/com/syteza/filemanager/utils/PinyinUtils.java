/*
 * Transliterates Chinese characters into toneless lowercase pinyin with pinyin4j and orders
 * strings by that spelling, with comparePinyin calling toPinyin on both sides.
 */
package com.syteza.filemanager.utils;

import android.util.Log;

import com.syteza.filemanager.sort.NaturalOrderComparator;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    public static String toPinyin(String utfString) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat hanyuPinyinOutputFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        hanyuPinyinOutputFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        hanyuPinyinOutputFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v.
        hanyuPinyinOutputFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        // Input is trimmed first and must not be null; "中文1" becomes "zhongwen1".
        char[] chars = utfString.trim().toCharArray();
        String pinYin = "";
        try {
            for (char aChar : chars) {
                if (Character.toString(aChar).matches("[\\u4E00-\\u9FA5]+")) {// 判断是否为汉字符
                    String[] charArray = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(aChar, hanyuPinyinOutputFormat);//将汉字的几种全拼都存到charArray数组中
                    // A null result, for a character pinyin4j has no reading for, drops that
                    // character from the output.
                    if (charArray != null) {
                        pinYin += charArray[0];//取出该汉字全拼的第一种读音并连接到字符串pinyin后
                    }
                } else {
                    pinYin += Character.toString(aChar);//如果不是汉字，直接取出字符并连接到字符串pinyin后
                }
            }
            return pinYin;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
            Log.w("PinyinUtils", "getPinYin: "+e.getMessage() );
            return "";
        }
    }

    //比较字符串
    public static int comparePinyin(String x, String y) {
        // Both sides are uppercased before comparison, so letter case does not affect the order.
        return NaturalOrderComparator.compare(toPinyin(x).toUpperCase(), toPinyin(y).toUpperCase());
    }


}
