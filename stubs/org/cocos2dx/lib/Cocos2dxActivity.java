package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Cocos2d-x engine's activity: the engine and the game (C++) are a host that is
 * not rebuilt here. It gives the app's activity a root layout, the engine's static context and a
 * "GL thread" that runs work at once. The messages the app hands to the game land in
 * onGameMessage, which logs them and keeps them so that a run can see them.
 */
public abstract class Cocos2dxActivity extends Activity {
	private static final String TAG = "Cocos2dxActivity";
	private static Context sContext;
	/** Every message that reached the game, as "what/arg1/arg2/text". */
	public static final List<String> gameMessages = Collections.synchronizedList(new ArrayList<String>());

	protected FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}

	public static Context getContext() {
		return sContext;
	}

	/** The stand-in has no GL thread: the game's work runs at once on the caller's thread. */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	/** Where the game receives a message from the Java side. */
	public static void onGameMessage(int what, int arg1, int arg2, String text) {
		String message = what + "/" + arg1 + "/" + arg2 + "/" + text;
		Log.i(TAG, "game got " + message);
		System.out.println("[game] message " + message);
		gameMessages.add(message);
	}
}
