/*
 * Turns integer message codes sent by the game into calls on the ZuMarSaga activity, with arg1 and
 * arg2 carrying each call's parameters. Codes not listed are ignored.
 */
package com.gardetec.ZuMarSaga;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxActivity;

class GameMessageHandler extends Handler {
	final ZuMarSaga saga;

	/**
	 * Every handleMessage call runs on the thread of the looper passed here.
	 */
	GameMessageHandler(ZuMarSaga activity, Looper looper) {
		super(looper);
		saga = activity;
	}

	// 开放给游戏调用的函数。游戏可以通过发消息的方式调用这些函数，请求进行相关操作。
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 8:
			saga.sendPollMessage();
			break;
		case 9:
			saga.exitGame();
			break;
		case 10:
			// Code 10 stores both counters on the saga before queuing BuySuccessTask, so the task
			// reads these values when it runs on the GL thread.
			saga.spareCounterB = msg.arg1;
			saga.spareCounterA = msg.arg2;
			Cocos2dxActivity.mGLSurfaceView.queueEvent(new BuySuccessTask(this));
			break;
		case 13:
			saga.openWebsite();
			break;
		case 40:
			// Codes 40 and 41 report pay results 1 and 0.
			saga.sendPayResult(1);
			break;
		case 41:
			saga.sendPayResult(0);
			break;
		case 51:
			saga.startPayment(msg.arg1, msg.arg2);
			break;
		case 52:
			saga.purchaseItem2();
			break;
		case 53:
			saga.purchaseItem3();
			break;
		case 54:
			saga.purchaseItem4();
			break;
		case 55:
			saga.purchaseItem5();
			break;
		case 56:
			// RetryClickListener posts this code with arg1 set to 1 and arg2 set to its position.
			saga.purchaseItem6(msg.arg1, msg.arg2);
			break;
		case 57:
			saga.purchaseItem7(msg.arg1, msg.arg2);
			break;
		case 58:
			saga.purchaseItem8();
			break;
		case 60:
			saga.purchaseMonthly(msg.arg1);
			break;
		case 80:
			saga.trackLevel(msg.arg1, msg.arg2);
			break;
		case 81:
			saga.useProp(msg.arg1, msg.arg2);
			break;
		case 90:
			saga.showConfirmDialog(msg.arg1, msg.arg2);
			break;
		case 100:
			saga.scheduleDelayedPoll();
			break;
		case 101:
			saga.uploadStartEvent();
			break;
		}
	}

}
