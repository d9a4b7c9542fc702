package com.alsalin.games.worldship;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.oasis.sdk.OASISPlatform;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** Starts the game as the launcher does and reads what reached Lua and the SDK from the log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	@Before
	public void signedOut() throws Exception {
		// The SDK stand-in's user and the game's statics outlive one test in the same sandbox.
		Field user = OASISPlatform.class.getDeclaredField("user");
		user.setAccessible(true);
		user.set(null, null);
		Worldship.isVideoBack = false;
	}

	static ActivityController<Worldship> launch() {
		ActivityController<Worldship> controller = Robolectric.buildActivity(Worldship.class).setup();
		// Runs what the launch posted to the main looper, so callers see its effects before
		// asserting.
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The looper of the GL view's thread, where the engine runs Lua. */
	static ShadowLooper gl() throws Exception {
		Field thread = Cocos2dxGLSurfaceView.class.getDeclaredField("glThread");
		thread.setAccessible(true);
		// The field is private, so reflection is needed; tests then pause() or idle() this looper
		// to hold or run queued Lua calls.
		return shadowOf(((HandlerThread) thread.get(Worldship.getGLSurfaceView())).getLooper());
	}

	/** How many calls to Lua, as the bridge logs them, start with prefix. */
	static int lua(String prefix) {
		return logged(Cocos2dxLuaJavaBridge.TAG, prefix);
	}

	/** How many calls to the SDK, as its stand-in logs them, start with prefix. */
	static int sdk(String prefix) {
		return logged(OASISPlatform.TAG, prefix);
	}

	/**
	 * Log lines pile up over the whole test, so a count includes every earlier matching call in
	 * it.
	 */
	private static int logged(String tag, String prefix) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}
}
