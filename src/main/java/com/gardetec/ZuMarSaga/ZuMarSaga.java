/*
 * Connects the game core to billing, dialogs, analytics and the browser on the Android side.
 * Requests from the game reach the static handler, which onCreate builds on the main looper. Each
 * purchase method picks a pay point from 1 to 9 and hands it to SmsPay with its price. Results go
 * back to the core through the native notifyResult and BuySuccess. onCreate must run first,
 * because it creates the handler and the SmsPay and starts a price prefetch; sendPollMessage later
 * reports whether EpsEntry holds a price list.
 */
package com.gardetec.ZuMarSaga;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;

import com.mellario.pay.sdk.normal.zimon.EpsEntry;
import com.mellario.pay.sdk.normal.zimon.util.EpsAppExit;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Calendar;

import analytics.Analytics;

public class ZuMarSaga extends Cocos2dxActivity {
	// 游戏发来的请求由它处理
	public static Handler handler;

	// 计费点n的价格（分）在第n-1项
	private static final String[] PRICES = { "600", "600", "600", "600", "2500", "3000", "200", "1000", "400" };
	/**
	 * Delay for the poll message that scheduleDelayedPoll posts: a request at time t is answered
	 * at t + 3 s.
	 */
	private static final long POLL_DELAY = 3000L;

	String appName;
	String channelId;
	/**
	 * Defaults to 1, and onCreate copies it into channelId as the text "1".
	 */
	int channelNumber = 1;
	String subscriberId;
	int spareCounterA;
	int spareCounterB;
	/**
	 * purchaseMonthly sets monthlyDay just before pay point 9 starts, and showConfirmDialog sets
	 * dayOfMonth just before its dialog opens.
	 */
	int monthlyDay;
	int dayOfMonth;
	/**
	 * Created in onCreate, and every pay goes through it, so no purchase method may run before
	 * onCreate.
	 */
	SmsPay smsPay;

	// 由游戏核心（C++）实现
	public static native void notifyResult(int result);

	public static native void BuySuccess(int spareCounterB, int spareCounterA, int channelNumber);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static, so code without an activity reference, such as the tests, can post to it. It is
		// bound to the main looper, so requests run on the UI thread, where dialogs and toasts can
		// be shown. A recreated activity replaces it.
		handler = new GameMessageHandler(this, Looper.getMainLooper());
		appName = getString(R.string.app_name);
		channelId = String.valueOf(channelNumber);
		// Needs the READ_PHONE_STATE permission; the value is only passed on to prefetchPrice.
		subscriberId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
		smsPay = new SmsPay(this);
		// Must come after SmsPay is built; it runs at launch, so the price request is already
		// underway before any purchase.
		smsPay.prefetchPrice(subscriberId);
	}

	void onStatusText(String text) {
		Log.i("ZuMarSaga", text);
	}

	/**
	 * Pay points are 1-based and index PRICES at point - 1, so point 9 sends "400" and point 1
	 * sends "600"; a point outside 1..9 throws ArrayIndexOutOfBoundsException.
	 */
	private void pay(int point, boolean forcePurchase, boolean encryptData) {
		smsPay.startPay(String.valueOf(point), PRICES[point - 1], forcePurchase, encryptData);
	}

	/**
	 * Any nonzero int counts as true, so (2, 0) means force the purchase but don't encrypt the
	 * data.
	 */
	void startPayment(int forcePurchase, int encryptData) {
		pay(1, forcePurchase != 0, encryptData != 0);
	}

	void purchaseItem2() {
		pay(2, false, false);
	}

	void purchaseItem3() {
		pay(3, false, false);
	}

	void purchaseItem4() {
		pay(4, false, false);
	}

	void purchaseItem5() {
		pay(5, false, false);
	}

	// retry为1时购买，否则先问玩家是否重新购买
	void purchaseItem6(int retry, int position) {
		// Only retry == 1 pays at once; any other value, 0 included, just shows the retry dialog
		// and returns.
		if (retry == 1) {
			pay(6, false, false);
			return;
		}
		// The button is created before the dialog so showDialog can make it the dialog's view. The
		// listener is set afterwards because it needs the dialog that showDialog returns, and
		// position is passed to it unchanged.
		Button button = new Button(this);
		button.setOnClickListener(new RetryClickListener(this, showDialog(R.string.mmsg_retry, button), position));
	}

	void purchaseItem7(int forcePurchase, int encryptData) {
		pay(7, forcePurchase != 0, encryptData != 0);
	}

	void purchaseItem8() {
		pay(8, false, false);
	}

	void purchaseMonthly(int day) {
		monthlyDay = day;
		pay(9, false, false);
	}

	void showConfirmDialog(int arg1, int arg2) {
		// Today's day of month is read when the dialog opens, not when it is tapped.
		dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		Button button = new Button(this);
		button.setOnClickListener(new ConfirmClickListener(this, showDialog(R.string.mmsg_confirm, button)));
	}

	private AlertDialog showDialog(int message, Button button) {
		// The OK button is the dialog's only view, and the dialog has no built-in buttons; it is
		// shown at once and returned to the caller for its listener.
		button.setText(android.R.string.ok);
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setView(button).create();
		dialog.show();
		return dialog;
	}

	void sendPayResult(int result) {
		notifyResult(result);
	}

	void exitGame() {
		// The activity finishes only when exitApp invokes onExit.
		EpsEntry.getInstance().exitApp(this, new EpsAppExit() {
			@Override
			public void onExit() {
				finish();
			}
		});
	}

	void openWebsite() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url))));
	}

	void scheduleDelayedPoll() {
		// Posts what 8 to the same static handler, so the answer takes the game's request path
		// after POLL_DELAY instead of arriving at once.
		handler.sendEmptyMessageDelayed(8, POLL_DELAY);
	}

	// 告诉游戏价格列表是否已取到
	void sendPollMessage() {
		// Sends 1 when EpsEntry has a price list and 0 when it returns null, through notifyResult
		// just like a pay result.
		notifyResult(EpsEntry.getInstance().getPriceList() != null ? 1 : 0);
	}

	void trackLevel(int level, int state) {
		// An event is its name followed by the ints, so trackLevel(3, 1) records "level 3 1".
		Analytics.event("level", level, state);
	}

	void useProp(int prop, int count) {
		Analytics.event("prop", prop, count);
	}

	void uploadStartEvent() {
		Analytics.event("start");
	}
}
