/*
 * A lazily created singleton that pays through a class found by name at run time, calling that
 * class's startPay by reflection on a new instance; exitApp ends the game through the callback at
 * once.
 */
package com.mellario.pay.sdk.normal.zimon.maxture;

import android.app.Activity;
import android.os.Handler;

import com.mellario.pay.sdk.normal.zimon.util.EpsAppExit;

// Maxture的短彩计费：运行环境带有其计费类时由它计费
public class MaxtureEntry {
	private static final String PAY_CLS = "com.mellario.pay.sdk.normal.zimon.maxture.MaxturePay";
	private static MaxtureEntry instance = null;

	/**
	 * Synchronized, so two first callers on different threads cannot build two instances.
	 */
	public static synchronized MaxtureEntry getInstance() {
		if (instance == null)
			instance = new MaxtureEntry();
		return instance;
	}

	// 运行环境中的Maxture计费类，没有时为null
	public String getEnvPayCls() {
		try {
			// Only checks whether the name resolves; a missing class yields null instead of an
			// exception.
			Class.forName(PAY_CLS);
			return PAY_CLS;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public boolean startPay(Activity activity, String payParams, Handler handler) {
		try {
			// With no class present, getEnvPayCls returns null and Class.forName throws. That, and
			// any failure to find, build or invoke, is caught and gives false, so true only means
			// startPay returned without throwing.
			Class<?> cls = Class.forName(getEnvPayCls());
			cls.getMethod("startPay", Activity.class, String.class, Handler.class)
					.invoke(cls.getDeclaredConstructor().newInstance(), activity, payParams, handler);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void exitApp(Activity activity, EpsAppExit exit) {
		// Calls onExit at once, with no confirmation step.
		exit.onExit();
	}
}
