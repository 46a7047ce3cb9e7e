// Stand-in for TinyPinyin (com.github.promeg:tinypinyin), not served by any registry here; hands the
// work on to pinyin4j. Each Chinese character becomes its upper-case pinyin without tone, other
// characters stay as they are; the separator goes between characters.
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class Pinyin {
    private Pinyin() {
    }

    public static String toPinyin(String str, String separator) {
        if (str == null) return null;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (i > 0) result.append(separator);
            char c = str.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            if (readings != null && readings.length > 0) result.append(readings[0]);
            else result.append(c);
        }
        return result.toString();
    }
}
