/*
 * Starts or brings forward the main AppActivity, then removes itself through a self-rescheduling
 * Handler. If AppActivity.instance is null it starts AppActivity and passes on a non-empty "token"
 * extra; otherwise it moves that activity's task to the front. The first onResume posts
 * MSG_FINISH, which finishes this activity and any TSActivity. While AppActivity.isBackground
 * stays true, MSG_FINISH and MSG_CHECK keep re-posting each other, sending a back key press
 * whenever AppActivity.isInShareMode is set.
 */
package com.evlelor.main.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.fennotia.readerkids.AppActivity;
import com.fennotia.readerkids.TSActivity;

@SuppressLint("NewApi")
public class ActSplashScreen extends Activity {
	public final static int MSG_CHECK = 888;
	public final static int MSG_FINISH = 999;
	boolean isFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AppActivity.instance == null) {

			// 获取意图
			Intent intent_From_YXT = this.getIntent();
			String token = "";
			if (null != intent_From_YXT) {
				token = intent_From_YXT.getStringExtra("token");
			}

			Intent intent = new Intent(this, AppActivity.class);
			// getStringExtra returns null when the extra is absent, so only a present, non-empty
			// token is forwarded.
			if (token != null && !token.equals("") && token.length() != 0)
				intent.putExtra("token", token);
			startActivity(intent);

		} else {

			moveTaskToFront(this);

		}
		// The handler is built here, before onResume posts to it, and msg.obj carries this
		// activity through every re-post.
		handleFinish = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHECK:
					// When AppActivity is no longer in the background, nothing is re-posted and
					// the loop ends.
					if (AppActivity.isBackground) {
						Message msg1 = new Message();
						msg1.what = MSG_FINISH;
						msg1.obj = msg.obj;
						handleFinish.sendMessageDelayed(msg1, 100);
					}
					break;
				case MSG_FINISH:
					try {
						((ActSplashScreen) msg.obj).finish();
					} catch (Exception e) {
					}
					if (TSActivity.instance != null) {
						try {
							TSActivity.instance.finish();
						} catch (Exception e) {
						}
						TSActivity.instance = null;
					}
					// The loop then runs finish, 500 ms, check, 100 ms, finish again, so one pass
					// takes about 600 ms.
					if (AppActivity.isBackground) {
						if (AppActivity.isInShareMode) {
							actionKey(KeyEvent.KEYCODE_BACK);
						}
						Message msg1 = new Message();
						msg1.what = MSG_CHECK;
						msg1.obj = msg.obj;
						handleFinish.sendMessageDelayed(msg1, 500);
					}
					break;
				}
			}
		};

	}

	Handler handleFinish;

	/**
	 * Runs on a new thread because Instrumentation.sendKeyDownUpSync waits until the event is
	 * handled and may not be called from the main thread.
	 */
	public void actionKey(final int KEYCODE) {
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KEYCODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isFinished makes the finish loop start only on the first resume.
		if (!isFinished) {
			isFinished = true;
			Message msg = new Message();
			msg.what = MSG_FINISH;
			msg.obj = this;
			handleFinish.sendMessageDelayed(msg, 100);
		}
	}

	private void moveTaskToFront(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// This needs AppActivity.instance to be non-null, which holds because it is only called
		// from the else branch in onCreate.
		am.moveTaskToFront(AppActivity.instance.getTaskId(), 0);
	}

}
