/*
 * Debounces: each StartTimer drops a pending message 0 and posts it again one second later. As a
 * result, only a full pause lets it arrive.
 */
package com.telririo.utils;

import android.os.Handler;

/**
 * The pause timer: message 0 reaches the handler once the pause has passed since the last start.
 */
public class TimerUtils {
	private static final long PAUSE = 1000;
	private Handler handler;

	public TimerUtils(Handler handler) {
		this.handler = handler;
	}

	public void StartTimer() {
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, PAUSE);
	}
}
