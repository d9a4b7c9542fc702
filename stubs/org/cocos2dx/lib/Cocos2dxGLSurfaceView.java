/*
 * Stand-in for the Cocos2d-x engine's GL view, which is not rebuilt here: a GLSurfaceView with no
 * renderer, whose queued events run on a thread of its own that stands for the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final HandlerThread glThread = new HandlerThread("GLThread");
	private final Handler glHandler;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		glThread.start();
		glHandler = new Handler(glThread.getLooper());
	}

	@Override
	public void queueEvent(Runnable event) {
		glHandler.post(event);
	}
}
