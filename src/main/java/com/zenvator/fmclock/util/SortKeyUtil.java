package com.zenvator.fmclock.util;

import java.io.UnsupportedEncodingException;

/**
 * Sort keys for names: digits and Latin letters (case ignored) come first in their usual order,
 * then Chinese characters by their GB2312 code, which orders the common characters by pinyin.
 */
public final class SortKeyUtil {

	/**
	 * The key of the first character of text.
	 */
	public static int sortKey(String text) {
		String first = text.substring(0, 1);
		try {
			byte[] bytes = first.getBytes("GB2312");
			if (bytes.length == 2) {
				return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Character.toLowerCase(first.charAt(0));
	}
}
