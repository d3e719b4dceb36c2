/*
 * Creates one shared TSManager on first use, under a lock. constructionTencent stores the context
 * and creates the Tencent instance once, and it must run before shareContent, which reads that
 * context. shareContent saves its arguments on the instance, then posts a start of TSActivity to
 * the main thread.
 */
package com.fennotia.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fennotia.readerkids.TSActivity;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

public class TSManager {
	
	public static TSManager mInstance	= null;
	public Tencent mTencent;
	private static final Object LOCK = new Object();
	
	public String url = null;
	public String title = null;
	public String message = null;
	public String imageUrl = null;
	public String type = null;
	public boolean QQZone = false;
	private static Context _context;
	private TSManager(){
	}
	
	// 单例
	public static TSManager getInstance() {
		synchronized (LOCK) {
			if ( null == mInstance ) 
				mInstance = new TSManager();
			return mInstance;
		}
	}
	
	public void constructionTencent(Context context , HashMap<String,Object> conf){
		_context = context;
		// A missing "AppId" entry becomes the string "null" through String.valueOf.
		String QQAppId = String.valueOf(conf.get("AppId"));
		
		// Later calls keep the first Tencent instance even with another AppId, though the stored
		// context is still replaced.
		if(mTencent == null){
			mTencent = Tencent.createInstance(QQAppId,_context);
		}
	}
	
	public void shareContent(String url, String title, String message, String imageUrl, String type, boolean QQZone) {
		this.url = url;
		this.title = title;
		this.message = message;
		this.imageUrl = imageUrl;
		this.QQZone = QQZone;
		this.type = type;
		
		
		new Handler(_context.getMainLooper()).post(
				new Runnable(){
					public void run() {
						Intent  intent = new Intent(_context, TSActivity.class);

						// Needed because the stored context may not be an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						_context.startActivity(intent);
					}
				}
			);
	}
}
