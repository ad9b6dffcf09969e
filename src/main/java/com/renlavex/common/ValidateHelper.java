package com.renlavex.common;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateHelper {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** A mainland mobile number: eleven digits starting with 1 and 3 to 9. */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}
}
