/*
 * Stand-in for the OASIS publishing SDK (sign-in, billing, Facebook, tracking), which is not
 * rebuilt here. Sign-in makes a guest user; billing always answers unpaid; Facebook requests
 * answer success; every other call writes one log line naming itself and its arguments.
 */
package com.oasis.sdk;

import android.app.Activity;
import android.util.Log;

import com.oasis.sdk.base.entity.UserInfo;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public class OASISPlatform {
	public static final String TAG = "OASISPlatformStub";
	private static OASISPlatformInterface callbacks;
	private static UserInfo user;

	private static void log(String call, Object... args) {
		Log.i(TAG, call + " " + Arrays.toString(args));
	}

	public static void init(Activity activity) {
		log("init", activity);
	}

	public static void setOASISPlatformInterfaceImpl(OASISPlatformInterface impl) {
		callbacks = impl;
	}

	public static UserInfo getUserInfo() {
		return user;
	}

	/** Stands for the SDK's sign-in screen: signs in a new guest and reports it. */
	public static void login(Activity activity, int type) {
		user = new UserInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString(), "0");
		callbacks.reloadGame(user);
	}

	public static void switchUser(Activity activity) {
		login(activity, -1);
	}

	public static void toGoogleBillPayPage(Activity activity, int requestCode, String paykey,
			double price, String ext) {
		log("toGoogleBillPayPage", requestCode, paykey, price, ext);
		callbacks.paymentCallback(paykey, -1, "");
	}

	public static void setAppRequest(Activity activity, int action, String uids, String title,
			String message) {
		log("setAppRequest", action, uids, title, message);
		callbacks.fbRequestCallback(1, Activity.RESULT_OK, "");
	}

	public static void shareByFacebook(Activity activity, String link, String picture,
			String name, String caption, String description) {
		log("shareByFacebook", link, picture, name, caption, description);
		callbacks.fbRequestCallback(0, Activity.RESULT_OK, "");
	}

	public static void getFriends(Activity activity, int limit, boolean paged) {
		log("getFriends", limit, paged);
	}

	public static void setUserInfo(String serverId, String serverName, String serverType,
			String roleId, String accountId) {
		log("setUserInfo", serverId, serverName, serverType, roleId, accountId);
	}

	public static void showMenu(Activity activity, int position, boolean visible) {
		log("showMenu", position, visible);
	}

	public static void cleanGameInfo(Activity activity) {
		log("cleanGameInfo", activity);
	}

	public static void trackEvent(Activity activity, String event, Map<String, String> values) {
		log("trackEvent", event, values);
	}

	public static void trackOnCreate(Activity activity) {
		log("trackOnCreate", activity);
	}

	public static void trackOnStart(Activity activity) {
		log("trackOnStart", activity);
	}

	public static void trackOnResume(Activity activity) {
		log("trackOnResume", activity);
	}

	public static void trackOnPause(Activity activity) {
		log("trackOnPause", activity);
	}

	public static void trackOnStop(Activity activity) {
		log("trackOnStop", activity);
	}

	public static void trackOnDestroy(Activity activity) {
		log("trackOnDestroy", activity);
	}

	public static void destroy(Activity activity) {
		log("destroy", activity);
	}
}
