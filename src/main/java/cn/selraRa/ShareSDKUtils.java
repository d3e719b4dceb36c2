/*
 * Bridges a Cocos2d-x game to native social sharing through static calls that pick a platform by
 * numeric id. prepare must run first: it stores the application context and the JSON parser that
 * the later calls read. setPlatformConfig parses a JSON config and passes its values to the Weibo
 * activity's static fields or to the Tencent or WeChat managers. share parses JSON content and
 * sends it down the same routes, starting the Weibo activity on the main thread. toast logs a
 * message and shows it on the UI thread.
 */
package cn.selraRa;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fennotia.readerkids.WBShareActivity;
import com.fennotia.sdk.TSManager;
import com.fennotia.sdk.WXManager;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShareSDKUtils {
	
	/**
	 * Set only by prepare; if share runs first, the NullPointerException is caught and logged and
	 * nothing is shared.
	 */
	private static Hashon hashon;
    private static boolean DEBUG = true;
    /**
     * Holds the application context rather than an activity, which is why the Weibo intent below
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context context;

    private ShareSDKUtils() {
    }

    public static void prepare() {
        context = Cocos2dxActivity.getContext().getApplicationContext();

        hashon = new Hashon();
    }

    @SuppressWarnings("unchecked")
	private static Object reorganizeRes(HashMap<String, Object> res) {
        Iterator<Map.Entry<String, Object>> iter = res.entrySet().iterator();
        ArrayList<HashMap<String, Object>> arrayList = null;
        // Returns the last list-valued entry found in the map
        while(iter.hasNext()){
        	Map.Entry<String, Object> entry = iter.next();
        	if(entry.getValue() instanceof ArrayList){
        		System.out.println("instanceof = " + entry.getValue());
        		arrayList  = (ArrayList<HashMap<String, Object>>) entry.getValue();
        		System.out.println("data = " + arrayList );
        	}
        }
		return arrayList;        
    }

    private static HashMap<String, Object> throwableToMap(Throwable t) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("msg", t.getMessage());
        Throwable cause = t.getCause();
        if (cause != null) {
            hashMap.put("cause", throwableToMap(cause));
        }
        return hashMap;
    }    
  
    /**
     * Only ids 1, 24 and 98 act; any other id parses the JSON and does nothing. There is no try
     * block here, so a parse failure or a non-string AppKey throws to the caller.
     */
    public static void setPlatformConfig(int platformId, String configs) {
        if (DEBUG) {
            System.out.println("setPlatformConfig");
        }
        HashMap<String, Object> conf = new Hashon().fromJson(configs);        
        switch (platformId)  
        {  
	        case 1:
		        // sina weibo 的具体配置  
	        	WBShareActivity.AppKey =  (String) conf.get("AppKey");
	        	WBShareActivity.REDIRECT_URL = (String) conf.get("RedirectUrl");
		        break;
	        case 24:
	        	// Passes the stored context, so prepare must have run before this id is
	        	// configured.
	        	TSManager.getInstance().constructionTencent(context, conf);
		        break;
	        case 98:
	        	WXManager.initWXManager(context, conf);
	            break;  
	        default:  
	            break;  
        }  
    }
    
    public static void share(int platformId, String contentJson, boolean isSSO) {
        if (DEBUG) {
            System.out.println("share");
        }    	
    	// Any Throwable from parsing or dispatch ends the share here and is logged; it does not
    	// reach the caller.
    	try{
            HashMap<String, Object> content = hashon.fromJson(contentJson);
            switch (platformId) {
            	case 1 :
            		// String.valueOf turns a missing key into the text "null", not a null
            		// reference, so the activity always gets non-null strings.
            		WBShareActivity.url = String.valueOf(content.get("url"));
            		WBShareActivity.title = String.valueOf(content.get("title"));
            		WBShareActivity.message = String.valueOf(content.get("content"));
            		WBShareActivity.imageUrl = String.valueOf(content.get("image"));
            		// The static fields are filled before the post, so the activity reads this
            		// call's content when it starts on the main looper.
            		Handler handler = new Handler(context.getMainLooper());
            		handler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(context, WBShareActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
                	break;

            	case 6 :
            	case 24 :
            		// Id 6 takes the Tencent route with Qzone set, while id 24 shares with Qzone
            		// false.
            		boolean Qzone = false;
            		if (platformId == 6) {
            			Qzone = true;
            		}
            		TSManager.getInstance().shareContent(
            				String.valueOf(content.get("url")), 
            				String.valueOf(content.get("title")),
            				String.valueOf(content.get("content")),
        					String.valueOf(content.get("image")),
        					String.valueOf(content.get("type")), Qzone);            		
                	break;
                	
            	case 22 :
            	case 23 :
                    // Id 23 sets friendsCircle and id 22 does not; both go to WXManager with the
                    // same five fields.
                    boolean friendsCircle = false;
                    if (platformId == 23) {
                    	friendsCircle = true;
                    }
                    WXManager.shareContent(String.valueOf(content.get("url")),
                    		String.valueOf(content.get("title")),
            				String.valueOf(content.get("content")),
        					String.valueOf(content.get("image")),
        					String.valueOf(content.get("type")), friendsCircle);
                	break;
            }       	    	
    	}catch(Throwable t){
    		Log.e(ShareSDKUtils.class.getName(), "share failed", t);
    	}    	      
    }
 
    /**
     * Logs at error level first, so the message is recorded even if the toast never shows.
     */
    public static void toast(final String message){
    	Log.e(ShareSDKUtils.class.getName(), message);
    	// The toast is built inside the UIHandler callback, so it runs on the UI thread and not on
    	// the caller's thread.
    	UIHandler.sendEmptyMessage(1, new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				return true;
			}
    	});
    }    

    private static native void onJavaCallback(String json);

}
