/*
 * Keeps static layout, size and video-name fields next to an instance that stores the host
 * activity; the playback and lifecycle methods have empty bodies, so calling them has no effect
 * and closeVideoPlayer always returns 0.
 */
package com.fennotia.readerkids;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class VideoPlayer {
	public static FrameLayout rootLayout = null;  //根布局
	public static RelativeLayout backgroundLayout = null;  //播放器视图的背景layout
	public static int  smallWidth  = 0;
	public static int  smallHeight = 0;
	public static int  fullWidth = 0;
	public static int  curHeight = 0;
	public static int  curWidth  = 0;
	public static String videoName = "";  //视频的名称
	/**
	 * Starts true and no code in this class changes it.
	 */
	public static boolean isPlaying = true;
	private Activity context;
	private boolean userPlayerState = false;
	private LayoutInflater mInflater;
	/**
	 * Logs at error level and stores the given activity in context.
	 */
	public VideoPlayer(Activity act) { 
		Log.e("VideoPlayer", "-------onCreate");
		
		context = act;
	}
	
	public void initVideo(){
		
	}
	
	public void startVideoPlayer(String vid,String name,int _fullWidth){
		
	}
	
	public void player_start(String mVid, int mPlayType, int _fullWidth){
		
	}
	
	public void showVideoPlayer(){
		
	}
	
	public void hideVideoPlayer(){
		
	}
	
	public long closeVideoPlayer(){
		return 0;
	}

	public void pause(){
		
	}
	public void DestroySelf() {
		
	}

	public void restoreState(){
    	
    }

	public void onPause() {
		
	}
	
	
	public void onPlayerrorResume(){
		
	}

	public void onResume() {
		
	}

	public void onDestroy() {
		
	}
	
	public static void xgPushCallBack(Runnable callBack)
	{

	}
	
	static Runnable xgPushCallBackRunnable = null;
	
}
