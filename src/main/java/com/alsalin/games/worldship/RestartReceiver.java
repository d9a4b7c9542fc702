/*
 * Restarts the game by reusing the received intent to launch Worldship in a new task, keeping its
 * action and extras.
 */
package com.alsalin.games.worldship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartReceiver extends BroadcastReceiver{
	public void onReceive(Context context, Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass( context , Worldship.class); 
		context.startActivity(intent);
	}	
}
