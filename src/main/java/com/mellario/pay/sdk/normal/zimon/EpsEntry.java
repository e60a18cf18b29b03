package com.mellario.pay.sdk.normal.zimon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.pay.sdk.normal.zimon.maxture.MaxtureEntry;
import com.mellario.pay.sdk.normal.zimon.util.EpsAppExit;
import com.mellario.pay.sdk.normal.zimon.util.PluginLoader;
import com.mellario.pay.sdk.normal.zimon.util.i;

import java.lang.reflect.Method;
import java.util.Map;

public class EpsEntry {
	public static final String tag = EpsEntry.class.getSimpleName();
	private static EpsEntry a = null;
	Context b_2 = null;

	public static final int SDKVersion = 10012; // EPS SDK的版本号。
	public static final String VersionName = "2015/06/26_094744"; // EPS
																	// SDK的版本名字。

	public static final int ADVER_ERROR_NOAVAILABLESHOW = 2001; // 无法广告展示
	public static final int ADVER_SUCCESS_SHOW = 2002;
	public static final int ADVERT_NO_CAP = 2000;

	// 定义返回码
	public static final int PAY_RETURN_SUCCESS = 0;
	public static final int PAY_RETURN_FAILED = -1;
	public static final int PAY_RETURN_PAYING_ERROR = 1;
	public static final int PAY_RETURN_UNINIT_ERROR = 2;

	public static final int RET_SUCC = 1000; // 成功
	public static final int RET_FAIL = 1001; // 失败

	public static final int ss = 1001;

	public static final int MSG_WHAT_TO_APP = 1000; // 消息代码

	private Activity c = null;
	private String d = null;
	private Handler e = null;
	private PluginLoader f = null;

	BroadcastReceiver g = null;
	private long h = 0L;

	private int c() {
		int ret = PAY_RETURN_SUCCESS;
		// 直接使用load将插件载入进内存,并运行。
		try {
			Class<?> cls = f
					.loadClass(
							"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
			Method instance_fun = cls.getDeclaredMethod("getInstance");
			Object ins = instance_fun.invoke(cls);
			Method fun = cls.getDeclaredMethod("prefetchPrice", Activity.class, String.class);
			fun.invoke(ins, c, d);

		} catch (Exception e) {
			ret = PAY_RETURN_FAILED;

		}

		return ret;
	}

	final void a() {
		try {
			// 直接使用load将插件载入进内存,并运行。
			Class<?> cls = f
					.loadClass(
							"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
			Method instance_fun = cls.getDeclaredMethod("getInstance");
			Object ins = instance_fun.invoke(cls);
			Method fun = cls.getDeclaredMethod("startPay", Activity.class,
					String.class, Handler.class);
			fun.invoke(ins, c, d, e);
		} catch (Exception e) {
			b();
		}
	}

	final void b() {
		// 浮现错误提示
		if (e != null) {
			Message msg = e.obtainMessage(ss);
			msg.obj = 900001;
			e.sendMessage(msg);
		}
	}

	// 清除已注册的广播接收器引用
	static BroadcastReceiver access$200(EpsEntry entry) {
		entry.g = null;
		return null;
	}

	public static EpsEntry getInstance() {
		if (a == null) {
			System.out.println("Load success, SDK version=" + SDKVersion
					+ ", version name=" + VersionName);
			a = new EpsEntry();
		}
		return a;
	}

	public void exitApp(Activity activity, EpsAppExit exit) {
		MaxtureEntry.getInstance().exitApp(activity, exit);
	}

	public String getPriceList() {
		Log.i("SKYPAY_NewSdk", "getPriceList start"); // 获取支付列表

		Object ins = null;
		String priceListString = null;
		try {
			Class<?> cls = f
					.loadClass(
							"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
			Method instance_fun = cls.getDeclaredMethod("getInstance");
			ins = instance_fun.invoke(cls);
			Method method = cls.getDeclaredMethod("getPriceList");
			priceListString = (String) method.invoke(ins);

		} catch (Exception e) {
		}
		return priceListString;
	}

	/**
	 * 预先请求好计费相关数据等 ，perfetchParams为业务内容。
	 * 
	 * @param activity
	 * @param perfetchParams
	 * @return int
	 */
	public int prefetchPrice(Activity activity, String perfetchParams) {
		int ret = PAY_RETURN_FAILED;

		Log.i("SKYPAY_NewSdk", "prefetchPrice start");
		if (!i.a(activity)) {
			return ret;
		}

		if (activity == null || perfetchParams == null) {
			return ret;
		}

		// 初始化
		this.c = activity;
		this.b_2 = activity.getApplicationContext();
		this.d = perfetchParams;

		if (f == null) {
			f = PluginLoader.getInstance(this.c);
		}

		return c();
	}

	/**
	 * 显示广告
	 * 
	 * @param activity
	 * @param handler
	 */
	public void showSpotAdv(Activity activity, Handler handler) {
		Log.i("SKYPAY_NewSdk", "showSpotAdv start");
		// 初始化
		this.c = activity;
		this.b_2 = activity.getApplicationContext();

		if (f == null) {
			f = PluginLoader.getInstance(this.c);
		}

		try {
			Class<?> cls = f
					.loadClass(
							"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");

			Method instance_fun = cls.getDeclaredMethod("getInstance");

			Object ins = instance_fun.invoke(cls);

			Method fun = cls.getDeclaredMethod("showSpotAdv", Activity.class,
					Handler.class);

			fun.invoke(ins, this.c, handler);
		} catch (Exception e) {
			b();
		}

	}

	/**
	 * 短信计费。
	 * 
	 * @param activity
	 * @param parameter
	 * @param handler
	 */
	public void startOvsSmsPay(final Activity activity,
			final Map parameter, Handler handler) {
		Log.i("SKYPAY_NewSdk", "startOvsSmsPay start");
		if (f == null) {
			f = PluginLoader.getInstance(this.c);
		}

		// 直接使用load将插件载入进内存,并运行。
		try {
			Class<?> cls = f
					.loadClass(
							"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
			Method instance_fun = cls.getDeclaredMethod("getInstance");
			Object ins = instance_fun.invoke(cls);
			Method fun = cls.getMethod("startOvsSmsPay", Activity.class,
					Map.class, Handler.class);
			fun.invoke(ins, activity, parameter, handler);
		} catch (Exception e) {
			// 浮现错误提示
			if (handler != null) {
				Message msg = handler.obtainMessage(ss);
				msg.arg1 = 900001;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * 启动计费
	 * 
	 * @param activity
	 * @param payParams
	 * @param handler
	 * @return int
	 */
	public int startPay(Activity activity, String payParams, Handler handler) {
		int ret = PAY_RETURN_FAILED;

		// 2s防重
		long nowWhen = System.currentTimeMillis();
		long offDuration = nowWhen - h;
		if (offDuration > 0 && offDuration < 2000) {
			return ret;
		}
		h = nowWhen;

		// 判斷是否是MAXTURE的短彩
		if (payParams != null && payParams.contains("payMethod=sms")) {
			MaxtureEntry maxtureEntry = MaxtureEntry.getInstance();
			// 確認是否匹配Maxture的計費類
			if (!TextUtils.isEmpty(maxtureEntry.getEnvPayCls())
					&& maxtureEntry.startPay(activity, payParams, handler)) {
				return PAY_RETURN_SUCCESS;
			}
		}

		Log.i("SKYPAY_NewSdk", "startPay start");

		if (!i.a(activity)) {
			return ret;
		}

		if (handler == null) {
			return ret;
		}

		// handler不为null才保存和执行
		this.e = handler;
		if (activity == null || payParams == null) {
			// 计费参数有问题
			b();
			return ret;
		}

		// 初始化
		this.c = activity;
		this.b_2 = activity.getApplicationContext();
		this.d = payParams;

		if (f == null) {
			f = PluginLoader.getInstance(this.c);
		}

		// 检查是否載入過插件了。
		if (!f.loadPluginDCL("com.mellario.pay.plugin.main")) {
			g = new b(this);
			IntentFilter mFilter = new IntentFilter(
					"Action_Plugin_Load_com.mellario.pay.plugin.main");
			b_2.registerReceiver(g, mFilter);
			com.mellario.pay.sdk.normal.zimon.util.b.a(this.c);
			return PAY_RETURN_SUCCESS;
		} else {
			a();
		}

		return PAY_RETURN_SUCCESS;
	}

}
