/*
 * Stand-in for the Cocos2d-x Lua bridge, which is not rebuilt here: no Lua VM runs, so each call
 * writes one log line with the function's name or handle and the string, and returns 0.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i(TAG, "global " + luaFunctionName + " " + value);
		return 0;
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "function " + luaFunctionId + " " + value);
		return 0;
	}
}
