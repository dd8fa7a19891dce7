package com.zenvator.fmclock.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks of what users type: account names (e-mail addresses), nicknames and list names.
 */
public final class UsernameValidator {

	/** Letters (any script, e.g. Chinese), digits, underscores and spaces. */
	private static final Pattern PLAIN_TEXT = Pattern.compile("[\\p{L}\\p{N}_ ]+");

	/**
	 * Account names are e-mail addresses.
	 */
	public static boolean isValid(String username) {
		return isValidEmail(username);
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean isValidNickname(String nickname) {
		return isLegal(nickname);
	}

	/**
	 * False when the text holds a special character.
	 */
	public static boolean isLegal(String text) {
		return text != null && PLAIN_TEXT.matcher(text).matches();
	}
}
