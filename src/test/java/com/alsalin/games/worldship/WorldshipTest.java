package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.oasis.sdk.OASISPlatform;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WorldshipTest {
	static ActivityController<Worldship> launch() {
		ActivityController<Worldship> controller = Robolectric.buildActivity(Worldship.class).setup();
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static boolean luaGot(String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			if (item.msg.equals(line)) {
				return true;
			}
		}
		return false;
	}

	@Before
	public void signedOut() throws Exception {
		// The SDK stand-in's user and the game's statics outlive one test in the same sandbox.
		Field user = OASISPlatform.class.getDeclaredField("user");
		user.setAccessible(true);
		user.set(null, null);
		Worldship.isVideoBack = false;
	}

	@Test
	public void launchSignsInAndRestartsLua() {
		ActivityController<Worldship> controller = launch();
		assertTrue(controller.get().isResumed());
		assertEquals("Worldship", Worldship.app_name);
		assertTrue(luaGot("global PlatformOASISRestart "));
	}
}
