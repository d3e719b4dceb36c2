/*
 * Shows a landscape-locked screen that stays on while visible, and adds each visit's visible time
 * in whole seconds to AppActivity.bluePinDuratio. onResume records the start time and onPause adds
 * the elapsed seconds, relying on the lifecycle to alternate the two. finish and onPause block the
 * calling thread 100 ms before and 200 ms after the super call. onDestroy notifies AppActivity
 * with message 10043 after the super call.
 */
package com.fennotia.readerkids;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

public class bluepin2Activity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("info","bluepin2Activity _ onCreate()");
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//锁定成横屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	@Override
	public void finish() {
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {}
		
		super.finish();
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {}
	}

	@Override
	protected void onPause() {
		
		// Integer division drops the fraction on each visit: resumed at 10000 ms and paused at
		// 12700 ms adds 2.
		AppActivity.bluePinDuratio += (int)(System.currentTimeMillis()  - showDuratioStart)/1000 ;
		Log.i("info4","bluepin2Activity bluePinDuratio  : " + AppActivity.bluePinDuratio );
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {}
		
		super.onPause();
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {}
	}
	
	private long showDuratioStart = 0;
	@Override
	protected void onResume() {
		
		showDuratioStart = System.currentTimeMillis() ;
		Log.i("info4","bluepin2 showDuratioStart : " + showDuratioStart );
		
		// Landscape is requested again on every resume and configuration change, not only in
		// onCreate.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		super.onResume();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        //保持横屏
         super.onConfigurationChanged(newConfig);
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
	

	@Override
	protected void onStop() {
		Log.i("info","bluepin2Activity _ onStop()");
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		Log.i("info","bluepin2Activity _ onStart()");
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		Log.i("info","bluepin2Activity _ onRestart()");
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("info","bluepin2Activity _ onDestroy()");
		super.onDestroy();
		
		// Needs AppActivity.instance to be set.
		AppActivity.instance.onNotifyMessage(10043, 0, 0, null);
	
	}
}
