/*
 * Converts one character at a time through a shared pinyin4j format, set once in the static block
 * to drop tones and to write ü as v, so 女 gives nv.
 */
package cn.m15.connectme.utils;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese characters, handed on to pinyin4j.
 */
public class PinyinHelper {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The pinyin (lower case, no tone) of the first character of text, its first reading when it
     * has several; text itself when the character has none.
     */
    public static String toPinyin(String text) {
        try {
            // text must not be empty, since charAt(0) throws; for a non-Chinese first character
            // pinyin4j gives null, so "abc" comes back whole.
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(text.charAt(0), FORMAT);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // WITHOUT_TONE goes with every v-character type
        }
        return text;
    }
}
