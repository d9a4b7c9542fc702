package com.alsalin.games.worldship;

import android.util.Log;

/**
 * Logs an uncaught exception with its thread's name, then hands it to the handler that was the
 * default when this one was made, so a crash still ends the app as before.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * The earlier default is read once, when this handler is built, so build it after any handler
	 * it should pass crashes on to.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("GlobalExceptionHandler", "uncaught exception in thread " + thread.getName(), ex);
		// With no earlier default, the crash is only logged.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
