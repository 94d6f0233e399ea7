// Stand-in for the rewards SDK's string helper.
package com.beltetor.sdk.utilities;

public class StringUtility {
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
