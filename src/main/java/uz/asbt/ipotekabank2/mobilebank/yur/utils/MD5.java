/*
 * MD5 of a string's UTF-8 bytes as lower-case hex.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

import java.nio.charset.StandardCharsets;

public class MD5 {
	public static String MD5(String s) {
		return Utils.getMD5(s.getBytes(StandardCharsets.UTF_8));
	}
}
