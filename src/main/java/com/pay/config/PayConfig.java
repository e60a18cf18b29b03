/*
 * Reads the merchantId and appId settings, by name, from the application's manifest meta-data.
 */
package com.pay.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

// 应用的计费配置，取自AndroidManifest.xml的meta-data，未设置时为null
public class PayConfig {

	public static String getMerchantId(Context context) {
		return get(context, "merchantId");
	}

	public static String getAppId(Context context) {
		return get(context, "appId");
	}

	private static String get(Context context, String name) {
		try {
			// GET_META_DATA is required; without it metaData stays null.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the app declares none, so a missing block and a missing key
			// both give null.
			Object value = info.metaData == null ? null : info.metaData.get(name);
			// toString handles values that aren't text: Android stores a numeric value such as
			// 300001 as an Integer.
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			// Thrown only if the app's own package can't be found, which also gives null.
			return null;
		}
	}
}
