/*
 * Receives asynchronous billing callbacks for SmsPay from the payment SDK and reports the outcome
 * through ZuMarSaga.notifyResult. Each callback string is first passed to the saga's onStatusText,
 * then parsed from key=value pairs joined by & into a map. A failed payment also shows the
 * mmsg_error toast.
 */
package com.gardetec.ZuMarSaga;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mellario.pay.sdk.normal.zimon.EpsEntry;

import java.util.HashMap;
import java.util.Map;

// ------------------------------------------------------------------------
// 消息处理函数所在的Handler对象，计费结果的异步回调在此
class PayResultHandler extends Handler {
	final SmsPay owner;

	PayResultHandler(SmsPay obj) {
		owner = obj;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Only MSG_WHAT_TO_APP messages are handled; RET_FAIL messages from EpsEntry (what 1001)
		// fall through with no report.
		if (msg.what == EpsEntry.MSG_WHAT_TO_APP) { // 判断是否为EPS定义的消息ID

			String paramStr = (String) msg.obj; // 取得sdk回调参数字符串

			Map<String, String> retParam = new HashMap<String, String>();

			owner.saga.onStatusText(paramStr);

			// 解析出计费回调参数
			String[] params = paramStr.split("&|=");
			for (int i = 0; i < params.length; i += 2)
				retParam.put(params[i], params[i + 1]);

			int msgcode = Integer.parseInt(retParam.get("msg_code"));

			// msg_code 100 carries a payment status; any other code is reported as failure.
			if (msgcode == 100) {

				// With msg_code 100 but no pay_status, nothing is reported.
				if (retParam.get("pay_status") != null) {
					int status = Integer.parseInt(retParam.get("pay_status"));
					int pay_price = Integer.parseInt(retParam.get("pay_price"));
					int error_code = -1;
					if (retParam.get("error_code") != null)
						error_code = Integer.parseInt(retParam.get("error_code"));

					// Only status 101 (failure) and 102 (success) report a result; any other
					// status reports nothing.
					switch (status) {

					case 101: // 计费失败

						ZuMarSaga.notifyResult(0);
						Toast.makeText(owner.saga, owner.saga.getString(R.string.mmsg_error), Toast.LENGTH_LONG)
								.show();
						break;

					case 102: // 计费成功
						ZuMarSaga.notifyResult(1);
						break;

					}
				}

			} else {
				ZuMarSaga.notifyResult(0);

				int error_code = Integer.parseInt(retParam.get("error_code"));

				Toast.makeText(owner.saga, owner.saga.getString(R.string.mmsg_error), Toast.LENGTH_LONG).show();

			}

		}
	}

}
