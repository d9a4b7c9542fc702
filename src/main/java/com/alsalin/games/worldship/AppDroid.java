/*
 * Stores the running Application statically and installs GlobalExceptionHandler for uncaught
 * exceptions at startup.
 */
package com.alsalin.games.worldship;

import android.app.Application;

public class AppDroid extends Application {
private static Application  instance=null;
@Override
public void onCreate() {
	instance=this;
	Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler());
	super.onCreate();
}
public static Application getInstance(){
	return instance;
}
}
