package com.alsalin.games.worldship;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The GL surface that the Lua game draws on.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
	/**
	 * Adds no behaviour; every call goes to Cocos2dxGLSurfaceView.
	 */
	public LuaGLSurfaceView(Context context) {
		super(context);
	}
}
