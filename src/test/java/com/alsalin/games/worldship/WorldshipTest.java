package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.VideoView;

import com.oasgames.android.mcobru.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class WorldshipTest extends GameTest {
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void launchSignsInAndRestartsLua() {
		// A notification posted before launch must be gone afterwards.
		notifications().notify(3, new Notification());
		ActivityController<Worldship> controller = launch();
		Worldship game = controller.get();
		assertTrue(game.isResumed());
		assertEquals("Worldship", Worldship.app_name);
		// m_scaleX is the screen width over a design width of 1136; a 568 px wide screen gives
		// 0.5.
		assertEquals(game.getWindowManager().getDefaultDisplay().getWidth() / 1136f, Worldship.m_scaleX, 0.0001f);
		assertSame(game.getWindow().getDecorView().findViewById(android.R.id.content), Worldship.m_webLayout.getParent());
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(1, lua("global PlatformOASISRestart "));
	}

	@Test
	public void crashIsLoggedAndHandedOn() {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// The handler that is default when AppDroid.onCreate runs is the one crashes are handed
		// to; the finally block restores the JVM-wide default for later tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			((AppDroid) app()).onCreate();
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(Collections.singletonList(crash), handedOn);
			// The crash must be logged with its throwable under the GlobalExceptionHandler tag and
			// then reach the lambda exactly once.
			assertSame(crash, ShadowLog.getLogsForTag("GlobalExceptionHandler").get(0).throwable);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void lifecycleTracksHoldsWakeLockAndTellsLua() throws Exception {
		ActivityController<Worldship> controller = launch();
		// Resuming holds the wake lock and pausing releases it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		gl().idle();
		// Before setLuaInit, resuming queues no gameOnResume even once the GL looper drains.
		assertEquals(0, lua("global gameOnResume"));
		Worldship.setLuaInit();
		// Pausing the GL looper keeps posted runnables waiting, so the check below can see that
		// nothing has run yet.
		gl().pause();
		controller.pause().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Lua runs on the GL thread, so resume only queues the call there.
		assertEquals(0, lua("global gameOnResume"));
		gl().idle();
		// Draining the looper runs the one queued call, which passes "1".
		assertEquals(1, lua("global gameOnResume 1"));
		// The back key is not consumed: onKeyDown returns false.
		assertFalse(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		controller.pause().stop().destroy();
		for (String call : new String[] {"trackOnCreate", "trackOnStart", "trackOnResume", "trackOnPause", "trackOnStop", "trackOnDestroy", "destroy"}) {
			// Each lifecycle step and destroy must reach the SDK at least once; the extra pause
			// and resume repeat some, so counts are only checked above zero.
			assertTrue(call, sdk(call + " ") > 0);
		}
	}

	@Test
	public void scheduledNotificationIsPostedAndCancelled() throws Exception {
		launch();
		Worldship.send("Your fleet is back", 7, 60, 0, 0);
		// Sending the alarm's PendingIntent by hand plays the alarm going off after the 60
		// seconds.
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		Notification posted = shadowOf(notifications()).getNotification(7);
		assertEquals("Worldship", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your fleet is back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, posted.icon);
		// Tapping the notification is expected to open Worldship.
		assertEquals(Worldship.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		Worldship.cancel(7);
		assertNull(shadowOf(notifications()).getNotification(7));
	}

	@Test
	public void sendSchedulesByIdKindAndSkipsPastTimes() {
		launch();
		// Robolectric's clock, which the game reads, is moved to 10:30 on a later day.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(ShadowSystem.currentTimeMillis());
		day.add(Calendar.DAY_OF_MONTH, 1);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 30);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long now = day.getTimeInMillis();
		// Five sends leave three RTC alarms, at 90 s, 45 min and 9 h 30 min after 10:30, that is
		// 10:31:30, 11:15 (as "b" asks) and 20:00.
		assertTrue(SystemClock.setCurrentTimeMillis(now));

		Worldship.send("a", 1005, 0, 20, 45);
		Worldship.send("b", 2005, 0, 11, 15);
		Worldship.send("c", 3005, 90, 0, 0);
		Worldship.send("d", 1006, 0, 9, 0);
		Worldship.send("e", 2006, 0, 10, 29);

		List<Long> times = new ArrayList<>();
		// The order in which the shadow returns alarms is not relied on; trigger times are sorted
		// before comparing.
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			assertEquals(AlarmManager.RTC, alarm.type);
			times.add(alarm.triggerAtTime);
		}
		Collections.sort(times);
		List<Long> expected = new ArrayList<>();
		expected.add(now + 90_000);
		expected.add(now + 45 * 60_000);
		expected.add(now + (9 * 60 + 30) * 60_000);
		assertEquals(expected, times);
	}

	@Test
	public void noNotificationWhenGameIsOnTopOrIntentIsEmpty() throws Exception {
		launch();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app().getPackageName(), Worldship.class.getName());
		// With Worldship as the top task, the fired alarm is expected to post nothing.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		Worldship.send("Your fleet is back", 7, 60, 0, 0);
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		// An intent with only the action and no extras must post nothing either.
		new DelayNotificationReceiver().onReceive(app(), new Intent("TUISONG"));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void webPanelOpensSizedAndCloses() {
		Worldship game = launch().get();
		Worldship.openWebview("https://example.com/news");
		idle();
		assertEquals(1, Worldship.m_webLayout.getChildCount());
		// The web view is the first child of m_topLayout, and m_webLayout gets exactly one child.
		assertSame(Worldship.m_webView, Worldship.m_topLayout.getChildAt(0));
		assertEquals("https://example.com/news", shadowOf(Worldship.m_webView).getLastLoadedUrl());
		// The news panel is 712 by 472 design units times the scales; at 0.5 it is 356 px wide.
		assertEquals((int) (712 * Worldship.m_scaleX), Worldship.m_lytp.width);
		assertEquals((int) (472 * Worldship.m_scaleY), Worldship.m_lytp.height);
		Worldship.removeWebView();
		idle();
		assertEquals(0, Worldship.m_webLayout.getChildCount());

		// turnToPage hands the URL to an ACTION_VIEW intent rather than the panel.
		Worldship.turnToPage("https://example.com/forum");
		idle();
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/forum"), view.getData());
	}

	@Test
	public void helpViewFollowsLinksButNotTel() {
		launch();
		Worldship.openHelpView("https://example.com/help");
		idle();
		// The help view is 870 design units wide, against the news panel's 712.
		assertEquals((int) (870 * Worldship.m_scaleX), Worldship.m_lytp.width);
		WebViewClient client = shadowOf(Worldship.m_webView).getWebViewClient();
		// Ordinary links stay in the same web view: the client loads the URL itself and returns
		// true.
		assertTrue(client.shouldOverrideUrlLoading(Worldship.m_webView, "https://example.com/faq"));
		assertEquals("https://example.com/faq", shadowOf(Worldship.m_webView).getLastLoadedUrl());
		// tel: links are also claimed with true but not loaded, so the last URL stays the FAQ
		// page.
		assertTrue(client.shouldOverrideUrlLoading(Worldship.m_webView, "tel:5550100"));
		assertEquals("https://example.com/faq", shadowOf(Worldship.m_webView).getLastLoadedUrl());
	}

	@Test
	public void introVideoPlaysSkipsAndTellsLuaOnce() throws Exception {
		ActivityController<Worldship> game = launch();
		Worldship.playVideo4Android("file:///sdcard/intro.mp4", "intro");
		Intent play = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		// The video plays in its own activity started for a result; building it from the same
		// intent shows what it plays.
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
		ViewGroup layout = video.findViewById(android.R.id.content);
		// The root inside content holds the VideoView first and the skip image second.
		ViewGroup root = (ViewGroup) layout.getChildAt(0);
		ShadowVideoView player = shadowOf((VideoView) root.getChildAt(0));
		assertEquals("file:///sdcard/intro.mp4", player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		ImageView skip = (ImageView) root.getChildAt(1);
		assertTrue(skip.getDrawable() != null && skip.performClick());
		assertTrue(video.isFinishing());
		// A second click on the finishing activity must not throw.
		skip.performClick();

		game.pause();
		// The result arrives while paused and two resumes follow, yet movieCallBack with "1" is
		// expected once after the GL looper drains.
		shadowOf(game.get()).receiveResult(play, Activity.RESULT_CANCELED, null);
		game.resume();
		game.pause().resume();
		gl().idle();
		assertEquals(1, lua("global movieCallBack 1"));
	}

	@Test
	public void restartReceiverStartsGameInNewTask() {
		new RestartReceiver().onReceive(app(), new Intent());
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(Worldship.class.getName(), started.getComponent().getClassName());
		// Starting an activity from the application context rather than an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void deviceInfoForLua() {
		launch();
		assertEquals("Worldship", Worldship.getApplicationName());
		String uuid = Worldship.getUUID();
		// Parsing and printing the value back checks that it is a canonical UUID string; the next
		// call must give a different one.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertNotEquals(uuid, Worldship.getUUID());
		assertEquals(Build.MODEL, Worldship.getDeviceName());
	}
}
