/*
 * Returns a fixed name list only for 18-character codes that start with 18; any other code gives
 * null.
 */
package com.vellara;

public class Dpcode {

	public static String getcodename(String code) {
		int thecode = Integer.parseInt(code.substring(0, 2));

		if (thecode == 18 && code.length() == 18) {
			return "大众点评,A;京东钱包,B";
		} else {
			return null;
		}
	}

}
