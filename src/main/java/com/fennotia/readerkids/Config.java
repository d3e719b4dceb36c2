/*
 * Holds app-wide static settings: screen sizes, the app variant, storage paths, broadcast action
 * and preference key strings, and download and login status codes. initPath builds the storage
 * root from TYPE_APP and the Android version, then fills all six one-slot path arrays and
 * SPLASH2_IMG from that root. So TYPE_APP must be set before initPath runs, and initPath must run
 * before any path is read. getExterPath works separately: it parses the output of the mount
 * command to pick a storage mount point. All state is static and shared by every caller.
 */
package com.fennotia.readerkids;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class  Config {
	
	/**
	 * Default screen size in pixels; these are not final, so other code may overwrite them with
	 * the real dimensions.
	 */
	public static  int WIDTH = 480;
	public static  int HEIGHT = 800;
	
	/**
	 * Fixed 1280x800 reference size stored as float, so dividing by it gives fractional scale
	 * factors instead of truncated integers.
	 */
	public static final float MAINSCREEN_WIDTH = 1280;
	public static final float MAINSCREEN_HEIGHT = 800;
	
	/**
	 * Chooses the branch taken in initPath and starts as TYPE_APP_NORMAL. Any value other than
	 * TYPE_APP_NORMAL or TYPE_APP_SS leaves sdcardName and packageName null, and the built paths
	 * then contain the text "null".
	 */
	public static  int TYPE_APP = 1;
	public static final int TYPE_APP_NORMAL = 1;
	public static final int TYPE_APP_SS = 2;
	
	public static String sdcardName;
	public static String packageName;
	
	
	public static final String UPDATA_BOOK_STORE_CONTENT = "update_book_store_content";
	
	/**
	 * Each path is a one-element array read at MAIN_INDEX, so MAIN_INDEX must stay 0. Every array
	 * holds an empty string until initPath runs.
	 */
	public static String[] ROOT_PATH = {""};
	public static String[] COVER_PATH = {""};
	public static String[] TEMP_COVER_PATH = {""};
	public static String[] BOOK_PATH = {""};
	public static String[] PROPERTIES_PATH = {""};
	public static String[] TEMP_BOOK_PATH = {""};
	public static int MAIN_INDEX = 0;
	
	// 启动图 splash.jpg 的路径
	public static String SPLASH2_IMG = null;
	
	// 包月状态
	public static final int BAG_DEFAULT = 0;	// Listener  没有包月  
	public static final int BAG_DOWNLOAD = 1;	// 包月下载完书籍后的  状态
	public static final int BAG_NEW = 2;			// 下载书籍  跳转到 读书页面后的  状态
	
	
	
	public static void initPath(Context context)
	{
		switch (TYPE_APP) {
		case TYPE_APP_NORMAL:
			sdcardName = "daishutiaotiao";
			packageName = "com.renrilia.gl";
			break;

		case TYPE_APP_SS:
			sdcardName = "babyclub";
			packageName = "com.babyfunclab.gl";
			break;

		default:
			break;
		}
		
		
		// JELLY_BEAN_MR2 is API 18, so API 19 and later use the app-specific
		// Android/data/<package> directory. Older versions use a folder named after sdcardName at
		// the storage root.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
			ROOT_PATH[MAIN_INDEX] =Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+ "Android" + File.separator
					+ "data" + File.separator + packageName + File.separator + "daishutiaotiao";
			File fileold = new File(ROOT_PATH[MAIN_INDEX]);
			// An existing "daishutiaotiao" folder is kept as the root. Otherwise the root falls
			// back to "cache" whether or not that folder exists, since nothing is created here.
			// For example, TYPE_APP_NORMAL on API 21 with no old folder gives
			// <external>/Android/data/com.renrilia.gl/cache.
			if (!fileold.exists())
				ROOT_PATH[MAIN_INDEX] =Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+ "Android" + File.separator
				+ "data"  + File.separator + packageName + File.separator  + "cache";
		}else{
			ROOT_PATH[MAIN_INDEX] =Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +sdcardName+ File.separator
					+ "data" + File.separator + packageName + File.separator + "daishutiaotiao";
			File fileold = new File(ROOT_PATH[MAIN_INDEX]);
			// Same existence check for older versions. With TYPE_APP_NORMAL and no old folder, the
			// root becomes <external>/daishutiaotiao/data/com.renrilia.gl/cache.
			if (!fileold.exists())
				ROOT_PATH[MAIN_INDEX] =Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +sdcardName+ File.separator
				+ "data"  + File.separator + packageName + File.separator  + "cache";
		}
		// Folder paths end with a separator so file names can be appended directly;
		// PROPERTIES_PATH is a file and has none. With root ".../com.renrilia.gl/cache", COVER_PATH is
		// ".../com.renrilia.gl/cache/cover/".
		COVER_PATH[MAIN_INDEX]= ROOT_PATH[MAIN_INDEX]+File.separator+"cover"+File.separator;
		BOOK_PATH[MAIN_INDEX] = ROOT_PATH[MAIN_INDEX]+File.separator+"book"+File.separator;
		TEMP_COVER_PATH[MAIN_INDEX] = ROOT_PATH[MAIN_INDEX]+File.separator+"tempCover"+File.separator;
		PROPERTIES_PATH[MAIN_INDEX] = ROOT_PATH[MAIN_INDEX]+File.separator+"keys.properties";
		TEMP_BOOK_PATH[MAIN_INDEX] = ROOT_PATH[MAIN_INDEX]+File.separator+"tempBook"+File.separator;
		
		// The splash image sits directly in the root, next to keys.properties.
		SPLASH2_IMG = ROOT_PATH[MAIN_INDEX] + File.separator + "splash.jpg";
		
	}
	
	
	
	/* * WebView 加载网页会用到的 置顶 html 模板 */
	public static final String HTML_LOAD_MODEL = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=1.0, user-scalable=yes\" /><meta http-equiv=\"Pragma\" content=\"no-cache\" /><title>百度手机助手用户专享</title><style type=\"text/css\">html,body{margin:0;padding:0;text-align:center;}a{border:0;text-decoration:none;}img{border:0;}#aTitle{margin:0;padding:0;margin-left:auto;margin-right:auto;text-align:center;border:0px;border-style:solid;border-color:red;width:100%;overflow:hidden;font-weight:bold;font-size:28px;letter-spacing:3px;color:#000000;line-height:30px;}#mainBox{margin:0;padding:0;padding-top:5px;margin-left:auto;margin-right:auto;border:0px;border-style:solid;border-color:red;width:100%;text-align:center;}#info{margin:0;margin-top:15px;padding:0;padding:20px;margin-left:auto;margin-right:auto;text-align:left;border:0px;border-top:2px;border-style:dashed;border-color:#cccccc;width:100%;height:auto;overflow:visible;word-wrap: break-word;}#jbtn{margin:0;padding:0;margin-left:auto;margin-right:auto;border:0px;border-style:solid;border-color:red;width:339px;height:48px;line-height:48px;color:#005860;font-weight:bold;font-size:22px;letter-spacing:2px;background-image:url(\"./jbtn.png\");background-repeat:no-repeat;display:inline-block;}#failure{margin:0;padding:0;margin-top:20%;margin-left:auto;margin-right:auto;border:0px;width:60%;display:block;}#topPic{margin:0;padding:0;margin-top:2%;;margin-left:auto;margin-right:auto;border:0px;width:100%;display:block;}#waitingPic{margin:0;padding:0;margin-top:20%;margin-left:auto;margin-right:auto;border:0px;width:25%;display:block;}#waiting{margin:0;padding:0;margin-left:auto;margin-right:auto;border:0px;width:25%;display:block;}</style><script type=\"text/javascript\" src=\"./jquery-1.11.1.min.js\"></script><script type=\"text/javascript\">$(document).ready(function(){var h = document.documentElement.clientHeight/2-100;$(\"#waitingPic\").css({'marginTop':h + \"px\"});$(\"#failure\").css({'marginTop':h + \"px\"});var t=window.setInterval(\"waiting()\", 500);$.ajax({type : \"get\",async:true,url :'http:xxxx',timeout:5000,dataType : \"jsonp\",jsonp: \"callback\",jsonpCallback:\"sos\",success : function(json){window.clearInterval(t);$('body').html(decodeURIComponent(json));},error:function(){window.clearInterval(t);$('body').html(\"<a href='javascript:refresh();'><img id='failure' src='./failure.png'></a>\");}});});var waitCt=1;function waiting(){if(waitCt==0){ $('#waiting').attr('src','./waiting1.png');waitCt++;}else if(waitCt==1){ $('#waiting').attr('src','./waiting2.png');waitCt++;}else if(waitCt==2){ $('#waiting').attr('src','./waiting3.png');waitCt=0;}}function refresh(){window.location.reload();}</script></head><body><img id=\"waitingPic\" src=\"./waitingPic.png\" /><img id=\"waiting\" src=\"./waiting1.png\" /></body></html>";
	public static final String LOGIN_AVATAR_URL = "LOGIN_AVATAR_URL";

	/* * 下载状态 */
	// 准备下载
	public static final int DOWN_STATUS_LOADING = 0;
	// 暂停
	public static final int DOWN_STATUS_PAUSE = 1;
	// 等待下载
	public static final int DOWN_STATUS_WAIT = 2;
	// 下载出错
	public static final int DOWN_STATUS_ERROR = 3;
	// 下载刷新
	public static final int DOWN_STATUS_REFRESH = 4;
	// 下载马上结束了  在解压
	public static final int DOWN_STATUS_FINISH = 5;
	//解压
	public static final int DOWN_STATUS_UNZIP = 6;

	// 下载完成
	public static final int DOWN_FINISH = 1104;
	/**
	 * The message codes 1101 to 1104 and 1123434 differ from each other and from the DOWN_STATUS
	 * values 0 to 6, so they can share one switch without clashing.
	 */
	public static final int DOWN_FINISH_NEXT = 1123434;

	public static final int DOWN_ERROR = 1102;
	public static final int UPDATE_PROCESS = 1101;
	public static final int UPDATE_ALL_LENGTH = 1103;

	/**
	 * Of the login codes, LOGIN_SUCCESS is the only zero and LOGIN_PARAM_ERROR the only negative
	 * value; the rest are positive server-style codes.
	 */
	public static final int LOGIN_PARAM_ERROR = -1;	// 参数错误  重新输入
	public static final int LOGIN_SUCCESS = 0;			// 请求成功  返回 jsonData    获取sessionKey
	public static final int LOGIN_INDENTFY = 101;		// 用户的SessionToken 状态异常   重新登陆  Intent
	public static final int LOGIN_PASSWORD_ERROR = 203;	// 登陆密码错误
	public static final int LOGIN_NO_USERNAME = 205;		// 移动通信账号不存在，请先注册
	public static final int LOGIN_SID_ERROR = 206;		// 返回sessionkey错误
	public static final int NAME_ERROR = 210;                	// 用户名无效 正常的的QQ
	public static final String LOGIN_QQ_SET_KEY = "LOGIN_QQ_SET_KEY";
	public static final String LOGIN_ISLOGIN = "LOGIN_ISLOGIN";        // 登陆过的标志
	public static final String LOGIN_USID = "LOGIN_USID";	         // 用户id
	public static final String LOGIN_PASSWARD = "LOGIN_PASSWARD";	// 密码
	public static final String CURRENT_LOGIN_QQ = "CURRENT_LOGIN_QQ";	// 用户当前的帐号

	/* * ListView */
	public static final int RADIO_SIZE = 10; // 每次取数据的数量

	public static final String UPDATE_DOWN_STATUS_ACTION = "UPDATE_DOWN_STATUS_ACTION";

	/* * 切换Listview的 广播 */
	public static final String REFRESH_TONGYAO = "REFRESH_TONGYAO";

	public static final String REFRESH_TALE = "REFRESH_TALE";

	public static final String REFRESH_ABC = "REFRESH_ABC";

	public static final String REFRESH_EDUCATION = "REFRESH_EDUCATION";

	public static final String REFRESH_GAME = "REFRESH_GAME";

	public static final String CRAHS_INFO_KEY = "CRAHS_INFO_KEY";

	/* * 侧栏 是否 刷新的 标志 */
	public static final String UPDATE_ABOUT_SETTING = "UPDATE_ABOUT_SETTING";
	public static final String UPDATE_UN_VIP_REFRESH = "update_un_vip_refresh";

	public static final String UPDATE_PERSONAL_CENTER_VIP = "update_personal_center_vip";

	public static final int START_BLUPIN = 88665387;
	public static enum WebViewType{
		ACTIVITY,ABOUT,READRECORD,TRIBE,PAY_FOR_CMCC,ANSWER,PAY_FOR_CT
	}
	//更新交换列表的下载状态
	public static final String UPDATE_EXCHANGE_DOWN_STATUS_ACTION = "update_exchange_down_staus_action";
	
	public static final String USER_VIP_MODEL = "USER_VIP_MODEL";
	
	public static final String USER_LOGIN_PASSWORD_PLAINTEXT = "user_login_password_plaintext";
	public static final String USER_LOGIN_SKEY = "user_login_skey";

	/**
	 * Holds one of the BAG_ values and starts at BAG_DEFAULT; it is mutable and shared by all
	 * callers.
	 */
	public static int bagStatus = BAG_DEFAULT;
	/*
	 * 遍历系统log单挑命令,得到所有挂载信息  搜索Android系统中，所有的路径，并找到SDcard相应的路径
	 */
	public static String sdcard_path = "";
	public static String[] paths = null; // 系统所有的  路径 数据

	/**
	 * Runs the mount command and returns the mount point from the last qualifying line of its
	 * output. It returns "" when no line qualifies and null when starting the command or reading
	 * its output throws. Lines containing "secure" or "asec" are skipped. The "fat" test comes
	 * before the "fuse" test, so a line containing both is treated as fat. This method does not
	 * set sdcard_path.
	 */
	public static String getExterPath() {
		String path = "";
		
		//	获取到的命令:mount  所有的挂载路径信息
		Process proc = null;
		try {
			proc = Runtime.getRuntime().exec("mount"); // 执行命令 得到 系统文件信息流
			InputStream is = proc.getInputStream();	// 得到系统文件的输入流
			InputStreamReader isr = new InputStreamReader(is);
			String line;	// 存放 next  每一行的内容
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				if (line.contains("secure") || line.contains("asec"))
					continue;

				// 显示为外置设备
				if (line.contains("fat")) {
					// Splitting on single spaces means runs of spaces yield empty tokens, which
					// shift the column positions.
					String[] columns = line.split(" ");
					if (columns != null && columns.length > 1) {
						for (int i = 0; i < columns.length; i++)
							Log.e("columns", "columns[" + i + "] = " + columns[i]);

						Log.e("columns[1]", "columns[1] = " + columns[1]);
						// 某些情况columns[1]会为"on"  如：/dev/block/dm-3 on /storage/emulated/0 type vfat (rw,dirsync,nosuid,nodev,noexec,relatime,uid=0,gid=1015,fmask=0000,dmask=0000,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro)
						if (columns[1].equals("on")) {
							path = path.concat("*" + columns[2]);
							// Appending "*" and then keeping only what follows the last "*"
							// discards the earlier value, so each fat line replaces path. A mount
							// point that itself contains "*" is cut after its last star.
							int positon = path.lastIndexOf("*"); 
							path = path.substring(positon + 1);
							Log.e("fat", "fat sdcard_path = " + path);
						} else {
							path = path.concat("*" + columns[1]);
							int positon = path.lastIndexOf("*");
							path = path.substring(positon + 1);
							Log.e("fat", "fat sdcard_path = " + path);
						}
					}
				}
				else if (line.contains("fuse")) {  // 显示为内置设备
					// Both branches below set path to columns[1], so a fuse line also replaces any
					// earlier result and the last fat or fuse line wins.
					String[] columns = line.split(" ");
					if (columns != null && columns.length > 1) {
						if (path == null || path.equals("")) {
							path = path.concat(columns[1]);
							Log.e("fuse else ", "fuse sdcard_path = " + sdcard_path);
						} else {
							// 已有路径时以当前挂载点替换
							path = "".concat(columns[1]);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// null marks a failed command, as distinct from a run with no match, which returns "".
			path = null;
		} finally {
			// also closes the process's streams
			if (proc != null) proc.destroy();
		}
		
		return path;
	}
	
}
