package com.braremex.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null、""或只有空白时为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 判断手机号: 11位, 13x-19x开头
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 应用在sd卡上的目录, 以分隔符结尾
	 */
	public static String getSDCard() {
		return Consts.ROOT_SDCARD + "braremex/";
	}
}
