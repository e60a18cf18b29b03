/*
 * Dialog button handler that closes its dialog, reports result 1, and then 50 ms later posts
 * message 56 to ZuMarSaga.handler with arg1 1 and the stored position, which GameMessageHandler
 * turns into purchaseItem6.
 */
package com.gardetec.ZuMarSaga;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;

class RetryClickListener implements View.OnClickListener {
	private final AlertDialog dialog;
	private final int position;
	final ZuMarSaga saga;

	RetryClickListener(ZuMarSaga zumarsaga, AlertDialog dialog, int position) {
		saga = zumarsaga;
		this.dialog = dialog;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		dialog.cancel();
		try {
			ZuMarSaga.notifyResult(1);
		} catch (Exception exception) {
			exception.printStackTrace();
			ZuMarSaga.notifyResult(0);
			// When reporting 1 throws, 0 is reported instead and the purchase message is not
			// posted.
			return;
		}
		Message message = new Message();
		message.what = 56;
		message.arg1 = 1;
		message.arg2 = position;
		ZuMarSaga.handler.sendMessageDelayed(message, 50L);
	}
}
