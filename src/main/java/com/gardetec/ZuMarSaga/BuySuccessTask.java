/*
 * Runnable that reports a finished purchase to ZuMarSaga.BuySuccess using the saga's two spare
 * counters and channel number.
 */
package com.gardetec.ZuMarSaga;

class BuySuccessTask implements Runnable {

	final GameMessageHandler host;

	BuySuccessTask(GameMessageHandler host) {
		this.host = host;
	}

	@Override
	public void run() {
		// Counters are read when the task runs on the GL thread, so they hold whatever
		// GameMessageHandler stored last.
		ZuMarSaga.BuySuccess(host.saga.spareCounterB, host.saga.spareCounterA, host.saga.channelNumber);
	}
}
