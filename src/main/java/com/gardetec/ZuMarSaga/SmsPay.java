/*
 * Builds parameter strings for the SMS payment SDK and passes them to the EpsEntry singleton.
 * prefetchPrice sends merchant, app and channel details ahead of a payment. startPay signs an
 * order with SkyPaySignerInfo and starts billing, and asynchronous results arrive at
 * PayResultHandler. Both methods return without calling the SDK when PayConfig gives no merchant
 * or app id; the checks against test values only log warnings.
 */
package com.gardetec.ZuMarSaga;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.pay.config.PayConfig;
import com.mellario.pay.sdk.normal.zimon.EpsEntry;
import com.mellario.pay.sdk.normal.zimon.util.SkyPaySignerInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SmsPay {
	/**
	 * Signing key handed to SkyPaySignerInfo; startPay logs a warning when it equals the test key.
	 */
	private String merchantPasswd = "YOUR_MERCHANT_PASSWD";
	private EpsEntry epsEntry = null;
	private String appName;
	ZuMarSaga saga = null;

	/**
	 * Sent as appVersion both in the prefetch string and in the signed order.
	 */
	private String appVersion = "3";
	private String channelId;
	/**
	 * Created with the no-looper Handler constructor, so it binds to the looper of the thread that
	 * constructs SmsPay, and callbacks run on that thread.
	 */
	private Handler messageHandler = new PayResultHandler(this);
	private String appUserAccount;

	public SmsPay(ZuMarSaga activity) {
		saga = activity;

		appName = saga.appName;
		channelId = saga.channelId;
		// The subscriber id is sent as appUserAccount only by startPay, and only when encrypt_data
		// is true.
		appUserAccount = saga.subscriberId;

	}

	/**
	 * Here the userId argument, not the stored subscriber id, is sent as appUserAccount.
	 */
	public void prefetchPrice(String userId) {
		Log.i("[StartSmsPay]", "prefetchPrice start");

		epsEntry = EpsEntry.getInstance(); // 获取实例

		// A null merchant id ends the call before anything reaches the SDK; appId below follows
		// the same rule.
		String merchantId = PayConfig.getMerchantId(saga); // 这里输入实际得到的商户号
		if (merchantId == null) { // 检查商户号是否填写
			Log.e("[StartSmsPay]", "Fail to prefetchPrice for not merchantId!");
			return; // return 后不能调用接口
		}
		// 检查是否是斯凯给出的测试商户号
		if (merchantId.equals("ZMMerchantId")) {
			Log.w("[StartSmsPay]", "警告！当前商户号为斯凯测试商户号!");
		}

		String appId = PayConfig.getAppId(saga);// 这里输入实际得到的app
		// id
		if (appId == null) { // 检查app id是否填写
			Log.e("[StartSmsPay]", "Fail to prefetchPrice for not appId!");
			return; // return 后不能调用接口
		}
		// 检查是否斯凯给出的测试app id
		if (appId.equals("300001")) {
			Log.w("[StartSmsPay]", "警告！当前APP ID为斯凯测试APP ID!");
		}

		String priceNotifyAddress = null; // 价格通知地址，未设置

		// The address stays null, so encoding is skipped and string concatenation writes the text
		// "null" as its value.
		if (priceNotifyAddress != null)
			try {
				priceNotifyAddress = URLEncoder.encode(priceNotifyAddress,
						"utf-8");
			} catch (UnsupportedEncodingException e) {

			}

		// 组织参数字符串，有关参数填写要求请参见接口文档
		String prefetchString = "merchantId=" + merchantId + "&appId=" + appId
				+ "&payMethod=sms" + "&appName=" + appName + "&appVersion="
				+ appVersion + "&systemId=300024" + "&channelId=" + channelId
				+ "&payType=1" + "&appUserAccount=" + userId
				+ "&priceNotifyAddress=" + priceNotifyAddress;

		// 调用接口预取价格
		epsEntry.prefetchPrice(saga, prefetchString);
	}

	// *********************************************************************
	// 启动支付函数,可在需要支付的地方调用该函数启动计费
	public void startPay(String price_point, String price, boolean force_purchase, boolean encrypt_data) {

		Log.i("[StartSmsPay]", "startPay start");

		epsEntry = EpsEntry.getInstance(); // 获取实例

		String merchantId = PayConfig.getMerchantId(saga); // 这里输入实际得到的商户号
		if (merchantId == null) { // 检查商户号是否填写
			Log.e("[StartSmsPay]", "Fail to pay for not merchantId!");
			return; // return 后不能调用接口
		}

		// 检查是否是斯凯给出的测试商户号
		if (merchantId.equals("ZMMerchantId")) {
			Log.w("[StartSmsPay]", "警告！当前商户号为斯凯测试商户号!");
		}

		if (merchantPasswd.equals("zz$r0oiljy")) { // 检查是否为斯凯测试商户密钥
			Log.w("[StartSmsPay]", "警告！当前商户密钥为斯凯测试商户密钥 1!");

		}

		String appId = PayConfig.getAppId(saga);// 这里输入实际得到的app
		// id
		if (appId == null) { // 检查app id是否填写
			Log.e("[StartSmsPay]", "Fail to startPay for not appId!");
			return; // return 后不能调用接口
		}

		// 检查是否斯凯给出的测试app id
		if (appId.equals("300001")) {
			Log.w("[StartSmsPay]", "警告！当前APP ID为斯凯测试APP ID!");

		}

		// The order id is the milliseconds since boot, as a decimal string.
		String orderId = "" + SystemClock.elapsedRealtime();

		// The signer collects the fields that getOrderString renders as the signed order part of
		// payParam; merchantPasswd is the signing key.
		SkyPaySignerInfo spsin = new SkyPaySignerInfo();
		spsin.setMerchantPasswd(merchantPasswd); // 签名时要用到的商户密钥值。
		spsin.setMerchantId(merchantId);
		spsin.setAppId(appId);
		spsin.setAppName(appName);
		spsin.setAppVersion(appVersion);
		spsin.setPayType("1"); // 需要设置为”1“表示支付
		spsin.setPrice(price);
		spsin.setOrderId(orderId);
		spsin.setReserved1("reserved1", false);
		spsin.setReserved2("reserved2", false);
		spsin.setReserved3("reserved3|=2/3", true);

		// 组织参数字符串，有关参数填写要求请参见接口文档
		String payParam = "payMethod=sms" + "&systemId=300024" + "&channelId="
				+ channelId + "&payPointNum=" + price_point + "&gameType=0"
				+ "&useAppUI=" + force_purchase + "&" + spsin.getOrderString();
		// appUserAccount 这个选项用于标识用户，例如手机号、cp自有id、deviceid等
		// 不要误填业务参数
		String orderDesc;
		// Price points "1" to "9" each map to their own description; any other value, such as "0"
		// or "10", falls back to mmsg_pack_6.
		if (price_point.equals("1")) {
			orderDesc = saga.getString(R.string.mmsg_pack_6_1);
		} else if (price_point.equals("2")) {
			orderDesc = saga.getString(R.string.mmsg_pack_6_2);
		} else if (price_point.equals("3")) {
			orderDesc = saga.getString(R.string.mmsg_pack_6_3);
		} else if (price_point.equals("4")) {
			orderDesc = saga.getString(R.string.mmsg_pack_6_4);
		} else if (price_point.equals("5")) {
			orderDesc = saga.getString(R.string.mmsg_pack_25);
		} else if (price_point.equals("6")) {
			orderDesc = saga.getString(R.string.mmsg_pack_30);
		} else if (price_point.equals("7")) {
			orderDesc = saga.getString(R.string.mmsg_pack_icon);
		} else if (price_point.equals("8")) {
			orderDesc = saga.getString(R.string.mmsg_pack_8);
		} else if (price_point.equals("9")) {
			orderDesc = saga.getString(R.string.mmsg_pack_ammo);
		} else {
			orderDesc = saga.getString(R.string.mmsg_pack_6);
		}

		// For point "2" payParam now reads
		// payMethod=sms&systemId=300024&channelId=…&payPointNum=2&gameType=0&useAppUI=true&<signed
		// order>&orderDesc=<text>, with force_purchase written as true or false; orderDesc is
		// appended without URL encoding.
		payParam = payParam + "&orderDesc=" + orderDesc;

		if (encrypt_data)
			payParam = payParam + "&appUserAccount=" + appUserAccount;

		// 调用接口计费
		int retval = epsEntry.startPay(saga, payParam, messageHandler);
		// A non-zero return, such as -1 from EpsEntry's two-second repeat guard, gives no callback
		// PayResultHandler acts on, so the failure is reported here.
		if (retval != 0) {
			ZuMarSaga.notifyResult(0);
			Toast.makeText(saga, "调用接口失败" + retval, Toast.LENGTH_LONG).show();

		}
	}
	

	
	
}
