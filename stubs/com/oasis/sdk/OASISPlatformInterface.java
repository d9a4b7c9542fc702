/*
 * Stand-in for the OASIS publishing SDK, which is not rebuilt here: the callbacks that the game
 * hands to OASISPlatform.
 */
package com.oasis.sdk;

import com.oasis.sdk.base.entity.FBPageInfo;
import com.oasis.sdk.base.entity.UserInfo;

public interface OASISPlatformInterface {
	void reloadGame(UserInfo userinfo);

	void paymentCallback(String paykey, int paymentResult, String orderInfo);

	void fbRequestCallback(int actionType, int actionState, String url);

	void fbFriendsListCallback(int requestType, int resultCode, FBPageInfo pageInfo);

	void getExtendValue(OasisCallback callback);
}
