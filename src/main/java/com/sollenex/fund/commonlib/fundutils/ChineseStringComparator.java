/*
 * Orders two strings one UTF-16 unit at a time. Differing units that are both above 10000 are
 * ranked by the first character of their PinyinUtil pinyin, and all other units by raw value. A
 * shared prefix puts the shorter string first. compareInts reduces each difference to -1, 0 or 1.
 */
package com.sollenex.fund.commonlib.fundutils;

/** 中文比较 **/
public class ChineseStringComparator {
	/**
	 * 比较两个字符串的大小
	 */
	public static int compare(String str1, String str2) {
		int s1[] = toCodePoints(str1);
		int s2[] = toCodePoints(str2);

		int limit = s1.length < s2.length ? s1.length : s2.length;

		for (int i = 0; i < limit; i++) {
			// When both pinyin initials match, compareCharAt returns 0 and the loop moves on to
			// the next position.
			if (s1[i] > 10000 && s2[i] > 10000 && s1[i] != s2[i]) {
				// 两个不同的中文字符
				int result = compareCharAt(str1, str2, i);
				if (result != 0) {
					return result;
				}
			} else {
				// 否则直接比较码元
				if (compareInts(s1[i], s2[i]) != 0) {
					return compareInts(s1[i], s2[i]);
				}
			}
		}
		// Equal up to the shorter length, so length decides, e.g. "ab" against "abc" gives -1.
		return compareInts(s1.length, s2.length);
	}

	/**
	 * 比较指定位置的字符的大小
	 *
	 * @param i
	 *            指定位置
	 */
	private static int compareCharAt(String str1, String str2, int i) {
		String key1 = String.valueOf(str1.charAt(i)); // 获取str1中第i个码元，即当前处理的汉字对应的码元
		String key2 = String.valueOf(str2.charAt(i)); // 获取str2中第i个码元
		String pinyin1 = com.sollenex.android.base.util.PinyinUtil.toPinyin(key1);
		String pinyin2 = com.sollenex.android.base.util.PinyinUtil.toPinyin(key2);

		// A null pinyin keeps MIN_VALUE, so that character ranks before any character that has
		// one.
		int firstLetter1 = Integer.MIN_VALUE;
		int firstLetter2 = Integer.MIN_VALUE;

		// 取拼音首字符的码位
		if (pinyin1 != null) {
			firstLetter1 = toCodePoints(pinyin1.substring(0, 1))[0];
		}
		if (pinyin2 != null) {
			firstLetter2 = toCodePoints(pinyin2.substring(0, 1))[0];
		}

		return compareInts(firstLetter1, firstLetter2); // 拼音首字符的比较结果
	}

	/**
	 * 获取字符串中所有字符对应的码位
	 */
	public static int[] toCodePoints(String s) {
		char chars[] = s.toCharArray();
		int units[] = new int[chars.length];
		for (int i = 0; i < chars.length; i++)
			units[i] = chars[i];

		return units;
	}

	/**
	 * 比较两个整型值的大小
	 */
	private static int compareInts(int i, int j) {
		if (i > j)
			return 1;
		if (i < j) {
			return -1;
		} else {
			return 0;
		}
	}
}
