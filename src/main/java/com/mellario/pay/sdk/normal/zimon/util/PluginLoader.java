/*
 * A lazily created singleton that loads plugin classes by name and keeps the set of packages whose
 * class loaded, so loadPluginDCL can later answer from that set.
 */
package com.mellario.pay.sdk.normal.zimon.util;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

// 插件载入器：插件的类由应用的类载入器载入，记录已载入的插件包
public class PluginLoader {
	private static PluginLoader instance = null;
	private final Set<String> loaded = new HashSet<String>();

	/**
	 * Synchronized, so concurrent first calls share one instance and one loaded set.
	 */
	public static synchronized PluginLoader getInstance(Context context) {
		if (instance == null)
			instance = new PluginLoader();
		return instance;
	}

	public Class<?> loadClass(String pkg, String name) throws ClassNotFoundException {
		// initialize is true, so the class's static initializers run here. On
		// ClassNotFoundException the next line is skipped and pkg is not recorded.
		Class<?> cls = Class.forName(pkg + name, true, PluginLoader.class.getClassLoader());
		loaded.add(pkg);
		return cls;
	}

	// 插件是否已载入
	public boolean loadPluginDCL(String pkg) {
		// True only after loadClass succeeded for exactly this package string; a new instance
		// starts with an empty set.
		return loaded.contains(pkg);
	}
}
