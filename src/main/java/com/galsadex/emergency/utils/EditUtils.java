/*
 * Text input helpers: an input filter that rejects inserted text containing an emoji, and a
 * reducer that turns a name into the first letters of its spelling from CharacterParser.
 */
package com.galsadex.emergency.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框工具: 表情符过滤和汉字拼音首字母。
 */
public class EditUtils {

    /**
     * 拒绝含表情符的输入
     */
    private static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Only the newly inserted range start..end is tested; returning "" drops the whole
            // insertion, while returning null keeps it unchanged.
            if (containsEmoji(source.subSequence(start, end).toString())) {
                return "";
            }
            return null;
        }
    };

    /**
     * 输入框过滤器, 第一个为表情符过滤
     */
    public static InputFilter[] getInputFilter() {
        return new InputFilter[]{EMOJI_FILTER};
    }

    /**
     * 是否含有表情符
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // Stepping by code point rather than by char means a character above U+FFFF, stored as two
        // chars, is compared against the ranges as one value.
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || cp == 0xFE0F || cp == 0x200D) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * 汉字串的拼音首字母,英文字符不变,其余符号去掉。例如 "张三" 得到 "zs"
     */
    public static String getFirstSpell(String chinese) {
        StringBuilder builder = new StringBuilder();
        if (chinese == null) {
            return "";
        }
        CharacterParser parser = CharacterParser.getInstance();
        for (char c : chinese.toCharArray()) {
            // Chars above 128 go to the parser and add only the first char of their spelling; a
            // char with no spelling adds nothing.
            if (c > 128) {
                String spell = parser.getCharSpell(c);
                if (spell != null) {
                    builder.append(spell.charAt(0));
                }
            } else {
                builder.append(c);
            }
        }
        // \W removes everything except letters, digits and underscore, so for example "A-1 b"
        // becomes "A1b".
        return builder.toString().replaceAll("\\W", "").trim();
    }
}
