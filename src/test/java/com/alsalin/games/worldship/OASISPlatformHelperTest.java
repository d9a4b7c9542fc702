package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oasis.sdk.OASISPlatform;
import com.oasis.sdk.base.entity.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OASISPlatformHelperTest extends GameTest {
	/**
	 * Instance state such as the handler and the stored URL is reached through the shared
	 * instance, so it carries over between calls within one test.
	 */
	private static OASISPlatformHelper helper() {
		return OASISPlatformHelper.getInstance();
	}

	@Test
	public void luaLoginGetsSignedInUser() {
		OASISPlatformHelper.login(42);
		assertEquals(0, lua("function 42"));
		launch();
		UserInfo user = OASISPlatform.getUserInfo();
		// The expected line is the handle, a space, then JSON with uid before token, filled from
		// the guest that launch signed in.
		String line = "function 42 {\"uid\":\"" + user.getUid() + "\",\"token\":\"" + user.getToken() + "\"}";
		OASISPlatformHelper.login(42);
		assertEquals(1, lua(line));
		// ogsdkLogin is expected to send the same user line to handle 42 once more; the check
		// follows idle() so any posted work has run.
		OASISPlatformHelper.ogsdkLogin();
		idle();
		assertEquals(2, lua(line));
	}

	@Test
	public void loginSuccessKeepsUrlAndRoleAndIgnoresIncompleteJson() {
		launch();
		// A complete JSON has serverid, servername, username, uid and url; the helper queues
		// OASIS_MESSAGE1, and the stored URL is checked only after the looper runs it.
		OASISPlatformHelper.loginSuccess("{\"serverid\":\"s1\",\"servername\":\"North\",\"username\":\"hero\",\"uid\":\"u1\",\"url\":\"https://example.com/north\"}");
		assertTrue(helper().myHandler.hasMessages(Config.OASIS_MESSAGE1));
		idle();
		assertEquals("https://example.com/north", helper().getExtValue());
		// setUserInfo is expected with the server type fixed as "all" and username before uid,
		// giving [s1, North, all, hero, u1].
		assertEquals(1, sdk("setUserInfo [s1, North, all, hero, u1]"));

		// Without a url field the JSON is dropped: the URL stays North's and setUserInfo still
		// counts one.
		OASISPlatformHelper.loginSuccess("{\"serverid\":\"s2\",\"servername\":\"South\",\"username\":\"hero\",\"uid\":\"u1\"}");
		assertEquals("https://example.com/north", helper().getExtValue());
		assertEquals(1, sdk("setUserInfo"));
	}

	@Test
	public void switchUserSignsInNewUserAndRestartsLua() {
		launch();
		String first = OASISPlatform.getUserInfo().getUid();
		OASISPlatformHelper.switchUser();
		idle();
		assertNotEquals(first, OASISPlatform.getUserInfo().getUid());
		assertEquals(2, lua("global PlatformOASISRestart "));
	}

	@Test
	public void sdkCallbacksReloadExtendValueAndFacebookNotice() {
		launch();
		OASISPlatformHelper.OasisInterfaceImpl sdk = helper().new OasisInterfaceImpl();
		sdk.reloadGame(null);
		assertEquals("login failed!", ShadowToast.getTextOfLatestToast());
		sdk.reloadGame(new UserInfo("u2", "t2", "1"));
		idle();
		assertEquals(1, lua("global PlatformOASISRestart "));
		sdk.reloadGame(new UserInfo("u2", "t2", "0"));
		idle();
		assertEquals(2, lua("global PlatformOASISRestart "));

		helper().setExtValue("https://example.com/ext");
		String[] got = new String[1];
		// The check runs right after the call, so the callback must answer before getExtendValue
		// returns.
		sdk.getExtendValue(value -> got[0] = value);
		assertEquals("https://example.com/ext", got[0]);

		helper().myHandler.sendEmptyMessage(Config.OASIS_MESSAGE2);
		idle();
		// Two toasts in all: the login failure and the notice that OASIS_MESSAGE2 shows.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void menuAndTrackingReachSdk() {
		launch();
		OASISPlatformHelper.showMenu();
		// The level string is passed as the event name with null values, just as trackEventStr
		// passes its string.
		OASISPlatformHelper.trackEventLevel("12");
		OASISPlatformHelper.trackEventStr("tutorial_done");
		assertEquals(1, sdk("showMenu [2, true]"));
		assertEquals(1, sdk("trackEvent [12, null]"));
		assertEquals(1, sdk("trackEvent [tutorial_done, null]"));
	}

	@Test
	public void paymentOpensBillPageAndRejectsBadPrice() {
		launch();
		OASISPlatformHelper.googlePayPage("Gems", "pk1", "4.99", "item9");
		assertEquals(1, sdk("toGoogleBillPayPage [100001, pk1, 4.99, item9]"));
		assertEquals(1, ShadowToast.shownToastCount());
		// A price that is not a number throws NumberFormatException before the SDK is reached, so
		// the bill page count stays one.
		assertThrows(NumberFormatException.class, () -> OASISPlatformHelper.googlePayPage("Gems", "pk1", "free", "item9"));
		assertEquals(1, sdk("toGoogleBillPayPage"));
	}

	@Test
	public void facebookResultsReachTheirLuaFunctions() {
		launch();
		OASISPlatformHelper.showFaceBookInviteFriend(11);
		assertEquals(1, lua("function 11 "));
		OASISPlatformHelper.shareFaceBookFriends("https://example.com", "https://example.com/i.png", "t", "n", "c", 12);
		assertEquals(1, lua("function 12 "));
		// A cancelled action-1 result must not call handle 11 again: the count stays one.
		helper().new OasisInterfaceImpl().fbRequestCallback(1, Activity.RESULT_CANCELED, "");
		assertEquals(1, lua("function 11 "));
		OASISPlatformHelper.showFaceBookFriendsList();
		// The friends list is expected to ask for 10 friends, paged.
		assertEquals(1, sdk("getFriends [10, true]"));
	}
}
