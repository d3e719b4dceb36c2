/*
 * Handles an incoming broadcast by storing its Intent in AppActivity.m_intent and moving the
 * running AppActivity.instance's task to the front; when no instance exists, the broadcast is
 * ignored.
 */
package com.fennotia.readerkids;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FromYouXueTong extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("dev_tag","收到优学通的广播了");
		if (AppActivity.instance != null){
			AppActivity.m_intent = intent;
			moveTaskToFront(context);
		}
	}
	
	private void moveTaskToFront(Context context){
		final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // The flags value 0x0 asks for no extra behaviour when moving the task.
        am.moveTaskToFront(AppActivity.instance.getTaskId(), 0x0);
	}
}
