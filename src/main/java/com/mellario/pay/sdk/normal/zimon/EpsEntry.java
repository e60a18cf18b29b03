/*
 * Process-wide singleton front for the payment SDK that forwards calls to a plugin loaded by
 * PluginLoader. Each call runs by reflection: getInstance on the plugin entry class, then the
 * named method. prefetchPrice, showSpotAdv and startPay first store the activity, context,
 * parameters and handler in fields that the plugin helpers read, so those fields must be set
 * before pluginPrefetchPrice or pluginStartPay runs. startPay adds a two-second repeat guard and
 * an SMS route through MaxtureEntry. When the plugin is not yet loaded, startPay registers for a
 * load broadcast instead of paying at once. Failures reach the caller's handler as RET_FAIL
 * messages carrying 900001.
 */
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
import com.mellario.pay.sdk.normal.zimon.util.PluginLoadBroadcaster;
import com.mellario.pay.sdk.normal.zimon.util.PluginLoader;
import com.mellario.pay.sdk.normal.zimon.util.SmsPermission;

import java.lang.reflect.Method;
import java.util.Map;

public class EpsEntry {
	public static final String tag = EpsEntry.class.getSimpleName();
	private static EpsEntry instance = null;
	Context appContext = null;

	public static final int SDKVersion = 10012; // EPS SDK的版本号。
	public static final String VersionName = "2015/06/26_094744"; // EPS
																	// SDK的版本名字。

	public static final int ADVER_ERROR_NOAVAILABLESHOW = 2001; // 无法广告展示
	public static final int ADVER_SUCCESS_SHOW = 2002;
	public static final int ADVERT_NO_CAP = 2000;

	// 定义返回码
	public static final int PAY_RETURN_SUCCESS = 0;
	/**
	 * Synchronous return codes of prefetchPrice and startPay; startPay returns only 0 or -1.
	 */
	public static final int PAY_RETURN_FAILED = -1;
	public static final int PAY_RETURN_PAYING_ERROR = 1;
	public static final int PAY_RETURN_UNINIT_ERROR = 2;

	public static final int RET_SUCC = 1000; // 成功
	public static final int RET_FAIL = 1001; // 失败

	/**
	 * Equals RET_SUCC (1000); RET_FAIL (1001) messages therefore do not match an app handler that
	 * checks only this value.
	 */
	public static final int MSG_WHAT_TO_APP = 1000; // 消息代码

	private Activity activity = null;
	private String params = null;
	private Handler handler = null;
	private PluginLoader pluginLoader = null;

	/**
	 * Set when startPay registers for the plugin-load broadcast; clearReceiver drops the
	 * reference.
	 */
	BroadcastReceiver pluginLoadReceiver = null;
	/**
	 * Wall-clock time of the last startPay that passed the repeat guard; starting at 0 lets the
	 * first call through.
	 */
	private long lastPayTime = 0L;

	/**
	 * Uses the activity and params stored by prefetchPrice and returns 0, or -1 on any exception,
	 * including a missing class or method or an exception thrown inside the plugin.
	 */
	private int pluginPrefetchPrice() {
		int ret = PAY_RETURN_SUCCESS;
		// 直接使用load将插件载入进内存,并运行。
		try {
			Class<?> cls = pluginLoader
					.loadClass(
							"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
			// getInstance is static, so the object passed to invoke is ignored.
			Method instance_fun = cls.getDeclaredMethod("getInstance");
			Object ins = instance_fun.invoke(cls);
			Method fun = cls.getDeclaredMethod("prefetchPrice", Activity.class, String.class);
			fun.invoke(ins, activity, params);

		} catch (Exception e) {
			ret = PAY_RETURN_FAILED;

		}

		return ret;
	}

	/**
	 * Reads the activity, params and handler stored by startPay; any reflection failure becomes a
	 * sendError message instead of an exception.
	 */
	final void pluginStartPay() {
		try {
			// 直接使用load将插件载入进内存,并运行。
			Class<?> cls = pluginLoader
					.loadClass(
							"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
			Method instance_fun = cls.getDeclaredMethod("getInstance");
			Object ins = instance_fun.invoke(cls);
			Method fun = cls.getDeclaredMethod("startPay", Activity.class,
					String.class, Handler.class);
			fun.invoke(ins, activity, params, handler);
		} catch (Exception e) {
			sendError();
		}
	}

	final void sendError() {
		// 浮现错误提示
		if (handler != null) {
			// The failure message has what RET_FAIL and obj set to the Integer 900001; nothing is
			// sent while no handler has been stored.
			Message msg = handler.obtainMessage(RET_FAIL);
			msg.obj = 900001;
			handler.sendMessage(msg);
		}
	}

	// 清除已注册的广播接收器引用
	static BroadcastReceiver clearReceiver(EpsEntry entry) {
		// Only drops the reference and always returns null; unregistering the receiver is not done
		// here.
		entry.pluginLoadReceiver = null;
		return null;
	}

	/**
	 * Created on the first call and reused after that; no locking is used.
	 */
	public static EpsEntry getInstance() {
		if (instance == null) {
			System.out.println("Load success, SDK version=" + SDKVersion
					+ ", version name=" + VersionName);
			instance = new EpsEntry();
		}
		return instance;
	}

	public void exitApp(Activity activity, EpsAppExit exit) {
		MaxtureEntry.getInstance().exitApp(activity, exit);
	}

	/**
	 * Returns null on any failure, including when pluginLoader is still null because no prefetch,
	 * ad or pay call has created it yet.
	 */
	public String getPriceList() {
		Log.i("SKYPAY_NewSdk", "getPriceList start"); // 获取支付列表

		Object ins = null;
		String priceListString = null;
		try {
			Class<?> cls = pluginLoader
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
		// The permission check comes before the null check and returns -1 when it fails.
		if (!SmsPermission.isGranted(activity)) {
			return ret;
		}

		if (activity == null || perfetchParams == null) {
			return ret;
		}

		// 初始化
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.params = perfetchParams;

		// The loader is built once from the first activity seen and reused by later calls.
		if (pluginLoader == null) {
			pluginLoader = PluginLoader.getInstance(this.activity);
		}

		return pluginPrefetchPrice();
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
		this.activity = activity;
		this.appContext = activity.getApplicationContext();

		if (pluginLoader == null) {
			pluginLoader = PluginLoader.getInstance(this.activity);
		}

		try {
			Class<?> cls = pluginLoader
					.loadClass(
							"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");

			Method instance_fun = cls.getDeclaredMethod("getInstance");

			Object ins = instance_fun.invoke(cls);

			Method fun = cls.getDeclaredMethod("showSpotAdv", Activity.class,
					Handler.class);

			fun.invoke(ins, this.activity, handler);
		} catch (Exception e) {
			// sendError posts to the handler stored by the last startPay, not the handler passed
			// here, and sends nothing if no pay has stored one.
			sendError();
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
		if (pluginLoader == null) {
			// The loader is built from the activity stored by an earlier call, not from the
			// activity argument.
			pluginLoader = PluginLoader.getInstance(this.activity);
		}

		// 直接使用load将插件载入进内存,并运行。
		try {
			Class<?> cls = pluginLoader
					.loadClass(
							"com.mellario.pay.plugin.main", ".main.EpsPluginEntry");
			Method instance_fun = cls.getDeclaredMethod("getInstance");
			Object ins = instance_fun.invoke(cls);
			// getMethod finds only public methods, inherited ones included, unlike the
			// getDeclaredMethod lookups elsewhere.
			Method fun = cls.getMethod("startOvsSmsPay", Activity.class,
					Map.class, Handler.class);
			fun.invoke(ins, activity, parameter, handler);
		} catch (Exception e) {
			// 浮现错误提示
			if (handler != null) {
				Message msg = handler.obtainMessage(RET_FAIL);
				// Unlike sendError, the error code goes in arg1, not obj.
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
		// E.g. a last pay at 10,000 ms and now 11,500 ms gives 1,500, inside the window, so -1 is
		// returned and the handler gets nothing; a difference of zero or below is let through.
		long offDuration = nowWhen - lastPayTime;
		if (offDuration > 0 && offDuration < 2000) {
			return ret;
		}
		// Stamped before the checks below, so a call that fails later still starts a new
		// two-second window.
		lastPayTime = nowWhen;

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

		if (!SmsPermission.isGranted(activity)) {
			return ret;
		}

		// Without a handler, results could not be delivered, so -1 is returned with no error
		// message.
		if (handler == null) {
			return ret;
		}

		// handler不为null才保存和执行
		this.handler = handler;
		// The handler is already stored, so bad parameters produce a RET_FAIL message as well as
		// -1.
		if (activity == null || payParams == null) {
			// 计费参数有问题
			sendError();
			return ret;
		}

		// 初始化
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.params = payParams;

		if (pluginLoader == null) {
			pluginLoader = PluginLoader.getInstance(this.activity);
		}

		// 检查是否載入過插件了。
		if (!pluginLoader.loadPluginDCL("com.mellario.pay.plugin.main")) {
			pluginLoadReceiver = new PluginLoadReceiver(this);
			IntentFilter mFilter = new IntentFilter(
					"Action_Plugin_Load_com.mellario.pay.plugin.main");
			appContext.registerReceiver(pluginLoadReceiver, mFilter);
			PluginLoadBroadcaster.loadAndBroadcast(this.activity);
			return PAY_RETURN_SUCCESS;
		} else {
			pluginStartPay();
		}

		return PAY_RETURN_SUCCESS;
	}

}
