/*
 * Reports whether SEND_SMS is granted; a null activity counts as not granted.
 */
package com.mellario.pay.sdk.normal.zimon.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

// 计费前检查：短信计费需要发短信的权限
public class SmsPermission {
	public static boolean isGranted(Activity activity) {
		// The null test short-circuits before checkSelfPermission is called.
		return activity != null
				&& activity.checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
	}
}
