/*
 * Converts Chinese text to upper-case pinyin, either as full spellings or as one initial letter
 * per character, using pinyin4j.
 */
package com.sollenex.android.base.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import com.rensara.framework.log.debug.LogManager;

public class PinyinUtil {

    /**
     * 将字符串转换成拼音
     */
    public static String toPinyin(String str) {
        // Each character in U+4E00 to U+9FA5 becomes its first reading without tones, with ü
        // written as V. Any other character is upper-cased and kept, so "张a1" gives "ZHANGA1". On
        // a format error, the pinyin built so far is returned.
        char[] chars = str.toCharArray();
        String pinyin = "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

        try {
            for (char aChar : chars) {
                if (Character.toString(aChar).matches("[\\u4E00-\\u9FA5]")) {//匹配汉字:是否是汉字
                    pinyin += PinyinHelper.toHanyuPinyinStringArray(aChar, format)[0];//将汉字转换为拼音，取第一个读音
                } else {
                    pinyin += Character.toString(aChar).toUpperCase();//非汉字则转为大写后直接取
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogManager.instance.error(e);
        }
        return pinyin;
    }

    public static String getPinyinInitials(String str) {
        String pinyinName = "";
        // Uses pinyin4j's default output format and keeps the first letter of the first reading.
        // Characters with no reading come back null and are kept as they are, so "Li明" gives "LIM"
        // after upper-casing.
        for (int i = 0; i < str.length(); i++) {
            char nameChar = str.charAt(i);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(nameChar);//将汉字转换为拼音
            if (pinyinArray != null) {
                pinyinName += pinyinArray[0].charAt(0);
            } else {
                pinyinName += nameChar;
            }
        }

        return pinyinName.toUpperCase();
    }
}
