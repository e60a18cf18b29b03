/*
 * Dialog button handler that closes its dialog and reports a result through
 * ZuMarSaga.notifyResult: 1 when monthlyDay differs from dayOfMonth, otherwise 0.
 */
package com.gardetec.ZuMarSaga;

import android.app.AlertDialog;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	private final AlertDialog dialog;
	final ZuMarSaga saga;

	ConfirmClickListener(ZuMarSaga zumarsaga, AlertDialog dialog) {
		saga = zumarsaga;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.cancel();
		if (saga.monthlyDay != saga.dayOfMonth)
			try {
				// If reporting 1 throws, the stack trace is printed and 0 is reported instead.
				ZuMarSaga.notifyResult(1);
			} catch (Exception exception) {
				exception.printStackTrace();
				ZuMarSaga.notifyResult(0);
			}
		else
			ZuMarSaga.notifyResult(0);
	}
}
