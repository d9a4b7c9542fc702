/*
 * Bridges the game's Lua scripts and the OASIS SDK. Static methods called from Lua start login,
 * payment, sharing and event tracking through the single instance. SDK callbacks come back through
 * the inner OasisInterfaceImpl. Lua callbacks arrive as integer handles that are stored in fields
 * and later invoked through Cocos2dxLuaJavaBridge, so a handle must be stored before the SDK
 * answers. init must run first with the Worldship activity, since most calls use mApp and init
 * also starts the first login; the activity's lifecycle methods forward to the SDK's tracking
 * calls.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.oasis.sdk.OASISPlatform;
import com.oasis.sdk.OASISPlatformInterface;
import com.oasis.sdk.OasisCallback;
import com.oasis.sdk.base.entity.FBPageInfo;
import com.oasis.sdk.base.entity.UserInfo;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class OASISPlatformHelper {
    public static String TAG = "OASISPlatform";
    /**
     * Read by showOGMenu; while empty, that method does nothing.
     */
    private String uri = "";
    /**
     * Activity set by init and used as the context for SDK calls and toasts; ogsdkLogin's
     * runOnUiThread throws if init has not run.
     */
    public Worldship mApp = null;
    /**
     * Eagerly created singleton; the private constructor keeps every caller on this one instance.
     */
    private static OASISPlatformHelper mInstance = new OASISPlatformHelper();
    /**
     * Holds the url from the last successful loginSuccess payload and hands it to the SDK through
     * getExtendValue; null until then.
     */
    private String mExtValue;
    private int mRestartGameCallBack = 0;
    /**
     * Lua function handles, 0 until set; each setter overwrites the previous handle, so only the
     * latest registered callback is reached.
     */
    private int mLoginCallBack = 0;
    private int mSendInviteCallBack = 0; // fb
    private int mShareFriendCallBack = 0; //fb
    /**
     * Created by init on the calling thread's looper; loginSuccess posts OASIS_MESSAGE1 to it.
     */
    public OASISHandler myHandler = null;
    private SharedPreferences mPreferences; // 用于存储本地信息
    private SharedPreferences.Editor mEditor;
    public void setRestartGameCallBack(int func) {
        mRestartGameCallBack = func;
    }

    public int getRestartGameCallBack() {
        return mRestartGameCallBack;
    }

    public void setLoginCallBack(int func) {
        mLoginCallBack = func;
    }

    public int getLoginCallBack() {
        return mLoginCallBack;
    }

    public void setInviteCallBack(int func) {
        mSendInviteCallBack = func;
    }

    public int getInviteCallBack() {
        return mSendInviteCallBack;
    }

    public void setShareFriendCallBack(int shareFriendCallBack) {
        this.mShareFriendCallBack = shareFriendCallBack;
    }

    public int getShareFriendCallBack() {
        return mShareFriendCallBack;
    }

    public static OASISPlatformHelper getInstance() {
        return mInstance;
    }

    private OASISPlatformHelper() {

    }

    public void setExtValue(String extValue) {
        this.mExtValue = extValue;
    }

    public String getExtValue() {
        return mExtValue;
    }

    /**
     * Opens the last_login preferences and an editor, then starts the first login through ogLogin.
     */
    private void initPreferences() {
        mPreferences = mApp.getSharedPreferences("last_login",
                Context.MODE_APPEND);
        mEditor = mPreferences.edit();
        // 初始化上次登陆时的年、月、日
        mPreferences.getInt("last_login_time_day", 0);
        // 获取当前系统时间
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        ogLogin();
    }

    /**
     * The handler and mApp are set before the SDK is initialised and given its callback
     * implementation, and initPreferences runs last because the login it triggers needs all of
     * them.
     */
    public void init(Worldship m) {
        myHandler = new OASISHandler(m);
        mApp = m;
        // 初始化接口
        OASISPlatform.init(m);
        // 设置回调函数
        OASISPlatform.setOASISPlatformInterfaceImpl(new OasisInterfaceImpl());
        // 跟踪onCreate()方法
        OASISPlatform.trackOnCreate(mApp);
        // 初始化用于存储参数的preferences
        initPreferences();

    }

    /**
     * A cached user whose operation is not "1" is reported to Lua straight away; no user, or
     * operation "1", opens the SDK login instead. The work is posted to a new Handler, which
     * defers it to a later turn of the calling thread's looper, so that thread must have one.
     */
    public void ogLogin() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = OASISPlatform.getUserInfo();
                if (userInfo != null && !"1".equals(userInfo.getOperation())) {
                    getInstance().sendLoginMessage(userInfo.getUid(),
                            userInfo.getToken());
                } else {
                    Log.d(TAG, "ogLogin OASISPlatform.login");
                    OASISPlatform.login(getInstance().mApp, -1);
                }
            }
        };
        Handler handler = new Handler();
        handler.post(runnable);
    }

    // lua
    public static void ogsdkLogin() {
        // Moves to the UI thread so the Handler created inside ogLogin binds to the main looper.
        getInstance().mApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().ogLogin();
            }
        });
    }

    /**
     * Records the Lua callback first so sendLoginMessage reports to it. With no user yet nothing
     * is sent; the SDK's login then restarts the game through reloadGame.
     */
    public static void login(int loginCallBack) {
        getInstance().setLoginCallBack(loginCallBack);
        UserInfo userInfo = OASISPlatform.getUserInfo();
        Log.d(TAG, "login: "
                + (userInfo == null ? "null" : "uid " + userInfo.getUid()));
        // Unlike ogLogin, the operation is not checked here, so a user with operation "1" is still
        // reported.
        if (userInfo != null) {
            getInstance().sendLoginMessage(userInfo.getUid(), userInfo.getToken());
        }
    }

    /**
     * Expects a JSON object string with serverid, servername, username, uid and url. Any missing
     * key throws JSONException, which is only printed, so none of the later steps run. On success
     * the url becomes the extend value, the user info goes to the SDK, and OASIS_MESSAGE1 is sent
     * to the handler.
     */
    public static void loginSuccess(String msg) {
        try {
            JSONObject info = new JSONObject(msg);
            String serverid = info.getString("serverid");
            String servername = info.getString("servername");
            String username = info.getString("username");
            String uid = info.getString("uid");
            String url = info.getString("url");

            Log.d(TAG, "serverid=" + serverid + " servername=" + servername
                    + " username=" + username + " uid=" + uid + " url=" + url);
            getInstance().setExtValue(url);
            // username is passed as the role ID and uid as the account ID, with the third SDK
            // argument fixed to "all".
            getInstance().setUserInfo(serverid, servername, username, uid);
            getInstance().myHandler
                    .sendEmptyMessage(Config.OASIS_MESSAGE1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void loginFailed() {

    }

    public static void switchUser() {
        OASISPlatform.switchUser(getInstance().mApp);
    }

    public void getUserInfo() {

    }

    public void setUserInfo(String serverID, String serverName, String roleID,
            String accountID) {

        OASISPlatform.setUserInfo(serverID, serverName, "all", roleID,
                accountID);

    }

    private void showNotice(String msg) {
        Toast.makeText(mApp, msg, Toast.LENGTH_LONG).show();
    }

    public static void showMenu() {
        Log.d(TAG, "OG showMenu");
        OASISPlatform.showMenu(getInstance().mApp, 2, true);
    }

    public void cleanGameInfo() {
        OASISPlatform.cleanGameInfo(mApp);
    }

    /**
     * item_sale is parsed as a double, so "4.99" becomes 4.99 and a non-numeric string throws
     * NumberFormatException before the SDK is called; 100001, paykey, the price and itemID go
     * straight to the SDK's Google billing page.
     */
    public static void googlePayPage(String item_name, String paykey,
            String item_sale, String itemID) {
        double price = Double.valueOf(item_sale);
        Log.d(TAG, "itemName=" + item_name + " itemIndex=" + paykey + " itemSale="
                + price + " url=" + itemID);
        OASISPlatform.toGoogleBillPayPage(getInstance().mApp, 100001, paykey,
                price, itemID);
    }

    // adjust 不对接
    public void adjustTrackEvent() {
    }

    public void adjustTrackRevenue() {
    }

    public void adjustTrackDeepLink() {
    }

    public void onResume() {
        OASISPlatform.trackOnResume(mApp);
    }

    public void onStart() {
        OASISPlatform.trackOnStart(mApp);
    }

    public void onPause() {
        OASISPlatform.trackOnPause(mApp);

    }

    public void onStop() {
        OASISPlatform.trackOnStop(mApp);
    }

    /**
     * Records the destroy event with the SDK before tearing the SDK down.
     */
    public void onDestroy() {
        OASISPlatform.trackOnDestroy(mApp);
        OASISPlatform.destroy(mApp);

    }

    /**
     * Only a user whose operation is not "1" triggers the Lua global PlatformOASISRestart; no
     * user, or operation "1", does nothing. The Lua call is posted to a Handler on the current
     * thread's looper rather than made inline.
     */
    public void restartGame() {
        UserInfo userInfo = OASISPlatform.getUserInfo();
        if (userInfo == null || userInfo.getOperation().equals("1")) {
        } else {
            Log.d(TAG, "OasisInterfaceImpl restart");
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
                            "PlatformOASISRestart", "");
                }
            });
        }
    }

    /**
     * Receives the SDK's callbacks; as an inner class it reaches the outer helper's mApp and
     * showNotice.
     */
    class OasisInterfaceImpl implements OASISPlatformInterface {

        @Override
        public void reloadGame(UserInfo userinfo) {
            // A null user shows a login-failed toast, operation "1" only logs, and any other user
            // goes to restartGame, which checks the same condition again.
            if (userinfo == null) {
                Toast.makeText(mApp, "login failed!", Toast.LENGTH_LONG).show();
            } else if (userinfo.getOperation().equals("1")) {
                Log.d(OASISPlatformHelper.TAG,
                        "OasisInterfaceImpl reloadGame uid:"
                                + userinfo.getUid());
            } else {
                getInstance().restartGame();
            }
        }

        @Override
        public void paymentCallback(String paykey, int paymentResult,
                String orderInfo) {
            // 根据支付流程结果进行不同操作
            switch (paymentResult) {
            case -1:
                showNotice("\ufffd\ufffd\u05b5\ufffd\u0279\ufffd\ufffd\ufffd");
                break;
            case 0:
            case 1:
            case 2:
            case 11:
                showNotice("\ufffd\ufffd\u03f7\ufffd\ufffd\u02be\ufffd\ufffd" + orderInfo);
                break;
            }
        }

        @Override
        public void fbRequestCallback(int actionType, int actionState, String url) {
            Log.d("MainActvity", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + actionType + "   resultCode\ufffd\ufffd" + actionState);
            // Only RESULT_OK goes on. actionType 1 calls the invite handle and 0 calls the share
            // handle, each with an empty string. Lua must first have stored those handles through
            // showFaceBookInviteFriend or shareFaceBookFriends.
            if (actionState == Activity.RESULT_OK) {
                switch (actionType) {
                case 1:
                    Log.d(TAG, "call back to web send invite! 1");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                            getInstance().getInviteCallBack(), "");
                    break;
                case 0:
                    Log.d(TAG, "call back to web send share! 0");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                            getInstance().getShareFriendCallBack(), "");
                    break;
                }
            }

        }

        @Override
        public void fbFriendsListCallback(int requestType, int resultCode,
                FBPageInfo pageInfo) {
            if (resultCode == Activity.RESULT_OK) {
                Intent it = new Intent();
                it.putExtra("fbpageinfo", pageInfo);
                if (requestType == 100100) {
                    it.putExtra("friendType", 1);
                } else if (requestType == 100101) {
                    it.putExtra("friendType", 2);
                }
            }
        }

        @Override
        public void getExtendValue(final OasisCallback callback) {
            String strValue = getInstance().getExtValue();
            Log.d(TAG, "getExtendValue :" + getInstance().getExtValue()
                    + " extValue=" + strValue);
            callback.success(strValue);
        }
    }

    /**
     * Static, with a weak reference to the activity, so a queued message does not keep a finished
     * Worldship alive; outer may be null by the time a message arrives.
     */
    public static class OASISHandler extends Handler {
        private WeakReference<Worldship> mOuter;

        public OASISHandler(Worldship outer) {
            this.mOuter = new WeakReference<Worldship>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            Worldship outer = mOuter.get();
            switch (msg.what) {
            case Config.OASIS_MESSAGE1:
                // OASIS_MESSAGE1 comes from loginSuccess; any code other than the two listed is
                // ignored.
                getInstance().showOGMenu(true);
                break;
            case Config.OASIS_MESSAGE2:
                Toast.makeText(outer, "FB\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    // lua
    public static void showFaceBookFriendsList() {
        Log.d(TAG, "showFaceBookFriendsList");
        OASISPlatform.getFriends(getInstance().mApp, 10, true);
    }

    // lua
    public static void showFaceBookInviteFriend(int sendInviteCallBack) {
        Log.d(TAG, "showFaceBookInviteFriend");
        // The handle is stored before the request so fbRequestCallback with actionType 1 can reach
        // it.
        getInstance().setInviteCallBack(sendInviteCallBack);
        OASISPlatform.setAppRequest(getInstance().mApp, 1, "", "",
                "beatify!");
    }

    // lua
    public static void shareFaceBookFriends(String siteurl, String imgurl,
            String title, String nameurl, String content, int shareFriendCallBack) {
        Log.d(TAG, "shareFaceBookFriends icon="
                + imgurl);
        // The handle is stored before sharing so fbRequestCallback with actionType 0 can reach it.
        getInstance().setShareFriendCallBack(shareFriendCallBack);
        OASISPlatform.shareByFacebook(getInstance().mApp, siteurl, imgurl,
                title, nameurl, content);
    }

    // lua 各种打点
    public static void trackEventLevel(String level) {
        // Both tracking entry points send the given string as the event name with no parameters.
        Log.d(TAG, "trackEventLevel level=" + level);
        OASISPlatform.trackEvent(getInstance().mApp, level, null);
    }

    public static void trackEventStr(String eventStr) {
        Log.d(TAG, "trackEventStr eventStr=" + eventStr);
        OASISPlatform.trackEvent(getInstance().mApp, eventStr, null);
    }

    /**
     * Reached through OASIS_MESSAGE1; with an empty uri it returns at once, otherwise it parses
     * uri and reads its request_ids query parameter.
     */
    public void showOGMenu(boolean showLog) {
        if (uri != null && !TextUtils.isEmpty(uri)) {
            Uri mUri = Uri.parse(uri);
            String requestIds = mUri.getQueryParameter("request_ids");
            if (TextUtils.isEmpty(requestIds)) {
            }
        }
    }

    /**
     * Builds a JSON object and passes it to the stored login handle. For example, uid "42" and
     * token "abc" give {"uid":"42","token":"abc"}. JSONObject.put removes a key whose value is
     * null, so a null token is simply absent.
     */
    public void sendLoginMessage(String uid, String token) {
        Log.d(TAG, "OasisHelper sendLoginMessage uid:" + uid);
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getInstance()
                .getLoginCallBack(), json.toString());
    }
}
