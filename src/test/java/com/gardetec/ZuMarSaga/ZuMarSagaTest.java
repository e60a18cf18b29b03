/*
 * Robolectric tests that follow each game request through ZuMarSaga to billing, dialogs, analytics
 * or the native calls. Native calls are recorded in ShadowZuMarSaga.calls. The plugin's last
 * request and its paid flag live in EpsPluginEntry statics. Before each test these, the analytics
 * events and the EpsEntry and PluginLoader singletons are reset. Tests then launch the activity,
 * post requests with send, and check calls, requests, toasts and dialogs.
 */
package com.gardetec.ZuMarSaga;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SEND_SMS;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mellario.pay.plugin.main.main.EpsPluginEntry;
import com.mellario.pay.sdk.normal.zimon.EpsEntry;
import com.mellario.pay.sdk.normal.zimon.util.PluginLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import analytics.Analytics;
import gamecore.ShadowZuMarSaga;

@RunWith(RobolectricTestRunner.class)
public class ZuMarSagaTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> calls = ShadowZuMarSaga.calls;
	private final List<Message> received = new ArrayList<>();
	/**
	 * Each message is copied with Message.obtain(m), because the original is recycled after
	 * dispatch; returning true marks it handled.
	 */
	private final Handler receiver = new Handler(Looper.getMainLooper(), m -> received.add(Message.obtain(m)));
	private ZuMarSaga saga;

	/**
	 * Static state carries over between tests, so recorded calls, events, plugin flags and
	 * singletons are cleared here.
	 */
	@Before
	public void reset() throws Exception {
		calls.clear();
		Analytics.events.clear();
		EpsPluginEntry.paid = false;
		EpsPluginEntry.lastRequest = null;
		// Nulling the instance makes the next getInstance build a loader with an empty loaded set.
		clear(PluginLoader.class, "instance");
		newEpsEntry();
		// Granted before any launch, because onCreate reads the subscriber id and pays check
		// SEND_SMS.
		shadowOf(app).grantPermissions(READ_PHONE_STATE, SEND_SMS);
	}

	/**
	 * Works only on a static field: it sets it to null by reflection, so the class's getInstance
	 * builds a new object.
	 */
	private static void clear(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	// a new EpsEntry, so that its 2 s guard lets the next pay through
	private static void newEpsEntry() throws Exception {
		clear(EpsEntry.class, "instance");
	}

	private void launch() {
		saga = Robolectric.setupActivity(ZuMarSaga.class);
	}

	private void send(int what, int arg1, int arg2) {
		Message.obtain(ZuMarSaga.handler, what, arg1, arg2).sendToTarget();
		// idle runs only tasks already due; delayed ones wait for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap() {
		// Fails if no shown view in the latest dialog has a click listener.
		assertTrue(Play.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsFromLauncherIntentAndPrefetchesPrices() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		saga = (ZuMarSaga) Robolectric.buildActivity(ZuMarSaga.class, launch).setup().get();
		assertEquals(ZuMarSaga.class.getName(), launch.getComponent().getClassName());
		assertNotNull(ZuMarSaga.handler);
		assertNotNull(saga.smsPay);
		// The price list holds the prefetched parameters, which include the merchant and app ids
		// from the manifest.
		assertTrue(EpsEntry.getInstance().getPriceList().contains("merchantId=ZMMerchantId&appId=300001"));
	}

	@Test
	public void eachPurchaseStartsItsSignedPricePointAndUnpaidFails() throws Exception {
		launch();
		// Messages 51 to 58 and 60 map to pay points 1 to 9 in order; for example i = 4 sends 55
		// and expects payPointNum=5.
		int[] messages = { 51, 52, 53, 54, 55, 56, 57, 58, 60 };
		int[] descriptions = { R.string.mmsg_pack_6_1, R.string.mmsg_pack_6_2, R.string.mmsg_pack_6_3,
				R.string.mmsg_pack_6_4, R.string.mmsg_pack_25, R.string.mmsg_pack_30, R.string.mmsg_pack_icon,
				R.string.mmsg_pack_8, R.string.mmsg_pack_ammo };
		for (int i = 0; i < messages.length; i++) {
			// A new EpsEntry for each pay, so back-to-back pays are not refused.
			newEpsEntry();
			send(messages[i], 1, 0);
			String request = EpsPluginEntry.lastRequest;
			assertTrue(request, request.contains("payPointNum=" + (i + 1) + "&"));
			assertTrue(request, request.contains("&orderDesc=" + saga.getString(descriptions[i])));
			// reserved3 must appear URL-encoded in front of the signature.
			assertTrue(request, request.contains("&reserved3=reserved3%7C%3D2%2F3&merchantSign="));
		}
		// The plugin reports unpaid by default, so each of the nine pays fails with
		// notifyResult(0).
		assertEquals(Collections.nCopies(9, "notifyResult(0)"), calls);
		assertEquals(saga.getString(R.string.mmsg_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidPurchaseNotifiesSuccess() {
		launch();
		// paid makes the plugin answer pay_status 102, which gives notifyResult(1) and no toast.
		EpsPluginEntry.paid = true;
		send(55, 0, 0);
		assertEquals(asList("notifyResult(1)"), calls);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void secondPayInsideTwoSecondsIsRefused() {
		launch();
		// The second pay uses the same EpsEntry, so lastRequest stays at point 2 and both results
		// are 0.
		send(52, 0, 0);
		send(53, 0, 0);
		assertTrue(EpsPluginEntry.lastRequest.contains("payPointNum=2&"));
		assertEquals(asList("notifyResult(0)", "notifyResult(0)"), calls);
		assertEquals("调用接口失败-1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payWithoutSmsPermissionIsRefused() {
		launch();
		shadowOf(app).denyPermissions(SEND_SMS);
		send(51, 0, 0);
		// The pay stops before reaching the plugin, so no request is recorded.
		assertNull(EpsPluginEntry.lastRequest);
		assertEquals(asList("notifyResult(0)"), calls);
	}

	@Test
	public void payLoadsPluginFirstWhenNotLoaded() {
		// As the test name says, the pay is made while the plugin is not loaded. SEND_SMS is
		// denied only during launch, the pay still reaches the plugin, and no receiver is left
		// registered afterwards.
		shadowOf(app).denyPermissions(SEND_SMS);
		launch();
		shadowOf(app).grantPermissions(SEND_SMS);
		send(51, 0, 0);
		assertTrue(EpsPluginEntry.lastRequest.contains("payPointNum=1&"));
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		assertEquals(asList("notifyResult(0)"), calls);
	}

	@Test
	public void serviceErrorCodeFailsThePay() {
		launch();
		// Feeds the answer straight to PayResultHandler; a nonzero error_code fails the pay and
		// shows the error toast.
		new PayResultHandler(saga.smsPay).obtainMessage(EpsEntry.MSG_WHAT_TO_APP, "msg_code=101&error_code=7")
				.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("notifyResult(0)"), calls);
		assertEquals(saga.getString(R.string.mmsg_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sdkCallsAnswerThroughTheHandler() {
		launch();
		EpsEntry entry = EpsEntry.getInstance();
		// A null parameter string fails with RET_FAIL and code 900001. The other two calls are
		// answered by the plugin, and the three messages arrive in call order.
		entry.startPay(saga, null, receiver);
		entry.showSpotAdv(saga, receiver);
		entry.startOvsSmsPay(saga, Collections.singletonMap("price", "500"), receiver);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, received.size());
		assertEquals(EpsEntry.RET_FAIL, received.get(0).what);
		assertEquals(900001, received.get(0).obj);
		assertEquals(EpsEntry.ADVER_ERROR_NOAVAILABLESHOW, received.get(1).what);
		// Price 500 is echoed back, with pay_status 101 because paid is false.
		assertEquals("msg_code=100&pay_status=101&pay_price=500", received.get(2).obj);
	}

	@Test
	public void buySuccessReachesGameCore() {
		launch();
		send(10, 3, 4);
		// The last argument is channelNumber, which defaults to 1.
		assertEquals(asList("BuySuccess(3,4,1)"), calls);
	}

	@Test
	public void payResultReachesGameCore() {
		launch();
		send(40, 0, 0);
		send(41, 0, 0);
		assertEquals(asList("notifyResult(1)", "notifyResult(0)"), calls);
	}

	@Test
	public void monthlyConfirmAnswersByDayOfMonth() throws Exception {
		launch();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// today % 28 + 1 is always a valid day that differs from today: 5 gives 6, and 28 gives 1.
		for (int day : new int[] { today, today % 28 + 1 }) {
			newEpsEntry();
			send(60, day, 0);
			send(90, 0, 0);
			// Clears the unpaid monthly pay's result so only the tap's answer is checked: 0 when
			// the day is today, 1 otherwise.
			calls.clear();
			tap();
			assertEquals(asList(day == today ? "notifyResult(0)" : "notifyResult(1)"), calls);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void retryDialogConfirmsThenBuys() {
		launch();
		// retry 0 only opens the dialog, with position 3, and nothing reaches the plugin yet.
		send(56, 0, 3);
		assertNull(EpsPluginEntry.lastRequest);
		tap();
		assertEquals(asList("notifyResult(1)"), calls);
		// After the tap the pay arrives only once 50 ms have passed, so idleFor is needed before
		// the request is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(EpsPluginEntry.lastRequest.contains("payPointNum=6&"));
	}

	@Test
	public void exitEndsTheGame() {
		launch();
		send(9, 0, 0);
		assertTrue(saga.isFinishing());
	}

	@Test
	public void websiteOpensInBrowser() {
		launch();
		send(13, 0, 0);
		Intent started = shadowOf(saga).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(saga.getString(R.string.website_url), started.getDataString());
	}

	@Test
	public void delayedPollTellsWhetherPricesArrived() {
		launch();
		send(100, 0, 0);
		// The poll waits 3 s, so send's idle alone produces no call.
		assertTrue(calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// 1, because the price list was prefetched at launch.
		assertEquals(asList("notifyResult(1)"), calls);
	}

	@Test
	public void gameEventsReachAnalytics() {
		launch();
		send(80, 3, 1);
		send(81, 2, 5);
		send(101, 0, 0);
		// Messages 80, 81 and 101 become level, prop and start events, with their args in order.
		assertEquals(asList("level 3 1", "prop 2 5", "start"), Analytics.events);
	}
}
