/*
 * A one-shot receiver: when the plugin-loaded broadcast arrives, it unregisters from EpsEntry's
 * app context, clears itself from EpsEntry and starts the pay.
 */
package com.mellario.pay.sdk.normal.zimon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 插件载入后开始计费，并注销自己
class PluginLoadReceiver extends BroadcastReceiver {
	private final EpsEntry entry;

	PluginLoadReceiver(EpsEntry entry) {
		this.entry = entry;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unregistering first means a later broadcast cannot start a second pay through this
		// receiver.
		entry.appContext.unregisterReceiver(this);
		EpsEntry.clearReceiver(entry);
		entry.pluginStartPay();
	}
}
