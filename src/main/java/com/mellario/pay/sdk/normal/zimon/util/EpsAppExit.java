/*
 * Callback handed to exitApp; ZuMarSaga's version finishes the activity.
 */
package com.mellario.pay.sdk.normal.zimon.util;

// 退出游戏的回调
public interface EpsAppExit {
	void onExit();
}
