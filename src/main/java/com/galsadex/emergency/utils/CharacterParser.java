/*
 * Converts Chinese characters to lowercase pinyin without tones, using pinyin4j through one shared
 * instance whose output format is set once in the private constructor. getSelling walks a string
 * one char at a time. It replaces each char that has a reading with its first reading and keeps
 * every other char, so letters and digits pass through unchanged.
 */
package com.galsadex.emergency.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(pinyin4j)。多音字取第一个读音，非汉字原样保留。
 */
public class CharacterParser {
    private static CharacterParser characterParser = new CharacterParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so a syllable such as lü comes out as lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 单个字符的拼音,不是汉字时返回null
     */
    public String getCharSpell(char c) {
        try {
            // Returns null for chars with no reading; polyphonic chars yield several readings, and
            // only the first is used.
            String[] spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return (spells == null || spells.length == 0) ? null : spells[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // This is thrown only for invalid format combinations, and it reads as "no spelling".
            return null;
        }
    }

    /**
     * 词组转拼音,例如 "张三" 得到 "zhangsan", "Tom张" 得到 "Tomzhang"
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        // A null input gives an empty string.
        if (chs == null) {
            return "";
        }
        for (char c : chs.toCharArray()) {
            // Only chars above 128 are looked up; chars above 128 with no reading, such as
            // full-width punctuation, are kept as they are.
            String spell = c > 128 ? getCharSpell(c) : null;
            buffer.append(spell != null ? spell : String.valueOf(c));
        }
        return buffer.toString();
    }
}
