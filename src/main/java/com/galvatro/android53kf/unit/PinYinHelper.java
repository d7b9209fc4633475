package com.galvatro.android53kf.unit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names for the contact search filters. Chinese characters become lower-case pinyin
 * without tones (ü as v), because the filters compare what was typed with startsWith, case
 * sensitively; every other character is kept as it is.
 */
public class PinYinHelper {

	/**
	 * 拼音首字母，如 "张三" 得 "zs"
	 */
	public static String getPinYinHeadChar(String str) {
		return convert(str, true);
	}

	/**
	 * 全拼，如 "张三" 得 "zhangsan"
	 */
	public static String getPingYin(String str) {
		return convert(str, false);
	}

	private static String convert(String str, boolean headOnly) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				android.util.Log.e("PinYinHelper", e.toString());
			}
			// Not a Chinese character: kept as it is. A polyphone takes its first reading.
			if (pinyin == null || pinyin.length == 0) {
				sb.append(c);
			} else if (headOnly) {
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(pinyin[0]);
			}
		}
		return sb.toString();
	}
}
