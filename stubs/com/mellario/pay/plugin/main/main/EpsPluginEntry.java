// Stand-in for the billing service's plugin, which is not part of this project. It answers a pay request through
// the app's handler in the service's form, with the price taken from the request: unpaid (pay_status 101) unless
// a test sets paid.
package com.mellario.pay.plugin.main.main;

import android.app.Activity;
import android.os.Handler;

import com.mellario.pay.sdk.normal.zimon.EpsEntry;

import java.util.Map;

public class EpsPluginEntry {
	private static final EpsPluginEntry instance = new EpsPluginEntry();
	public static boolean paid = false;
	public static String lastRequest;
	private String prefetched;

	public static EpsPluginEntry getInstance() {
		return instance;
	}

	public void prefetchPrice(Activity activity, String params) {
		prefetched = params;
	}

	// no price table of its own: the list is what the app prefetched
	public String getPriceList() {
		return prefetched;
	}

	public void startPay(Activity activity, String params, Handler handler) {
		lastRequest = params;
		System.out.println("billing service: startPay " + params);
		String price = null;
		for (String param : params.split("&"))
			if (param.startsWith("price="))
				price = param.substring(6);
		answer(handler, price);
	}

	public void showSpotAdv(Activity activity, Handler handler) {
		handler.sendEmptyMessage(EpsEntry.ADVER_ERROR_NOAVAILABLESHOW);
	}

	public void startOvsSmsPay(Activity activity, Map parameter, Handler handler) {
		answer(handler, String.valueOf(parameter.get("price")));
	}

	private static void answer(Handler handler, String price) {
		String status = paid ? "102" : "101";
		handler.obtainMessage(EpsEntry.MSG_WHAT_TO_APP, "msg_code=100&pay_status=" + status + "&pay_price=" + price)
				.sendToTarget();
	}
}
