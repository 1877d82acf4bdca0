/*
 * Keeps purchasable item id strings as public static fields and builds an encoded developer
 * payload string for a user id.
 */
package co.kr.welbevik.hey;

import android.util.Base64;

public class HeyBillingCode {
	public static String HEART_10_4900 = "1_heart_10_4900";
	public static String HEART_20_7900 = "1_heart_20_8900";
	public static String HEART_40_13900 = "1_heart_40_16900";
	public static String HEART_100_39900 = "1_heart_100_39900";
	public static String DASH_01 = "1_dash_01_4900";
	public static String DASH_03 = "1_dash_03_13900";
	public static String DASH_05 = "1_dash_05_21900";
	public static String DASH_10 = "1_dash_10_39900";
	public static String GLASS_03 = "1_glass_03_2900";
	public static String GLASS_05 = "1_glass_05_4400";
	public static String GLASS_10 = "1_glass_10_7900";
	public static String SPECIAL_1_9900 = "1_special_1_15900";
	public static String PACKAGE_1_17800 = "1_package_1_27800";
	public static String PACKAGE_2_31800 = "1_package_2_48800";

	public static String getDeveloperPayload(String uid) {
		// The payload is the uid in square brackets followed by MatrixUtil.getCurrentToday(). It
		// is Base64-encoded with NO_WRAP so the result has no line breaks, and getBytes uses the
		// default charset.
		String basicKey = String.format("[%s]%s", uid, MatrixUtil.getCurrentToday());
		return Base64.encodeToString(basicKey.getBytes(), Base64.NO_WRAP);
	}
	
}
