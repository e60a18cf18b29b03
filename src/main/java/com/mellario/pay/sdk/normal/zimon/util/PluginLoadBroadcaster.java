/*
 * Tries to load the plugin entry class, then always broadcasts that the plugin package was loaded.
 */
package com.mellario.pay.sdk.normal.zimon.util;

import android.app.Activity;
import android.content.Intent;

// 载入计费插件，然后广播插件已载入
public class PluginLoadBroadcaster {
	public static void loadAndBroadcast(Activity activity) {
		String pkg = "com.mellario.pay.plugin.main";
		try {
			// The class name is pkg plus the suffix:
			// com.mellario.pay.plugin.main.main.EpsPluginEntry.
			PluginLoader.getInstance(activity).loadClass(pkg, ".main.EpsPluginEntry");
		} catch (ClassNotFoundException e) {
			// 收到广播后计费时报错
		}
		// Sent whether or not loading worked, with the action
		// Action_Plugin_Load_com.mellario.pay.plugin.main.
		activity.sendBroadcast(new Intent("Action_Plugin_Load_" + pkg));
	}
}
