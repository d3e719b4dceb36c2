/*
 * Stores and reads values in the private "new_game" SharedPreferences file; every method here
 * opens it by that name, so they all share one key space with keys such as "access_token",
 * "client_id" and "login_history". Writes use commit, which blocks until the data is saved, and
 * swallow exceptions. A null context turns writes into no-ops and makes reads return "" or false.
 * loadAppInfo copies manifest metadata and the device id into the file and into ApkInfo, and
 * addLoginHistory keeps the two forms of login history.
 */
package com.altetix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.altetix.sdk.bean.AccountHistory;
import com.altetix.sdk.bean.ApkInfo;
import com.altetix.sdk.bean.UserInfo;

import java.util.List;

public class PrefsHelper
{
    /**
     * Logs after each successful commit.
     */
    public static void putString(Context context, String key, String value)
    {
        SharedPreferences sp;
        if (null != context)
        {
            try
            {
                sp = context.getSharedPreferences("new_game", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(key, value);
                editor.commit();
                LogHelper.logInfo("SPHelper----------保存成功----------");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * History is one "-"-joined string; for example adding "a" and then "b" gives "a-b". The
     * duplicate check is a substring match, so "ab" is skipped if "abc" is already stored.
     * The account also goes into the "tv_login_history" list that getLoginHistory reads, once per
     * account, with the stored access token and the user's bound-phone flag of this login.
     */
    public static void addLoginHistory(Context context, String value)
    {
        SharedPreferences sp;
        if (null != context)
        {
            try
            {
                sp = context.getSharedPreferences("new_game", Context.MODE_PRIVATE);

                List<AccountHistory> accounts = AccountHistory.toList(sp.getString("tv_login_history", "[]"));
                AccountHistory account = null;
                // If several stored entries match, the last one is updated.
                for (AccountHistory a : accounts)
                {
                    if (value.equals(a.account))
                    {
                        account = a;
                    }
                }
                if (account == null)
                {
                    account = new AccountHistory();
                    account.account = value;
                    accounts.add(account);
                }
                // Token and bound flag are refreshed even for a known account and read at call
                // time, so calling before the new token is saved records the old one.
                account.token = sp.getString("access_token", "");
                account.isBindMobile = UserInfo.getInstance().is_bind_phone();
                // The list is saved before the duplicate check below, so it is updated even when
                // that check returns early.
                sp.edit().putString("tv_login_history", AccountHistory.toJsonListString(accounts)).commit();

                String history = sp.getString("login_history", "");
                if (history.contains(value))
                {
                    LogHelper.logInfo("SPHelper history " + history);
                    return;
                }
                SharedPreferences.Editor editor = sp.edit();

                // An empty history gets the value alone, with no leading "-".
                if (history.equals(""))
                {
                    editor.putString("login_history", value);
                }
                else
                {
                    editor.putString("login_history", history + "-" + value);
                }
                LogHelper.logInfo("SPHelper history " + history);
                editor.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void putBoolean(Context context, String key, Boolean value)
    {
        SharedPreferences sp;
        if (null != context)
        {
            try
            {
                sp = context.getSharedPreferences("new_game", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(key, value);
                editor.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing key gives "".
     */
    public static String getString(Context context, String key)
    {
        if (null != context)
        {
            SharedPreferences sp = context.getSharedPreferences("new_game", Context.MODE_PRIVATE);
            return sp.getString(key, "");
        }
        else {
            LogHelper.logInfo("SPHelper-----get failed--------");
            return "";
        }

    }
    /**
     * The default applies only with a context; a null context gives "" whatever default is passed.
     */
    public static String getStringWithDefault(Context context, String key, String defaultValue)
    {
        if (null != context)
        {
            SharedPreferences sp = context.getSharedPreferences("new_game", Context.MODE_PRIVATE);
            return sp.getString(key, defaultValue);
        }
        return "";

    }

    /**
     * With a null context the result is false, not defaultValue.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue)
    {
        if (null != context)
        {
            SharedPreferences sp = context.getSharedPreferences("new_game", Context.MODE_PRIVATE);
            return sp.getBoolean(key, defaultValue);
        }
        return false;
    }

    public static void remove(Context context, String key)
    {
        if (null != context)
        {
            try
            {
                SharedPreferences sp = context.getSharedPreferences("new_game", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(key);
                editor.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * NG_APP_ID must be integer metadata, and a missing one reads as 0. Only NameNotFoundException
     * is caught here; other exceptions reach the caller.
     */
    public static void loadAppInfo(Context context)
    {
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int appId = appInfo.metaData.getInt("NG_APP_ID");
            String appSecret = (String) appInfo.metaData.get("NG_APP_SECRET");
            // The device id is the platform's ANDROID_ID, saved both in preferences and in
            // ApkInfo.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            putString(context, "client_id", appId + "");
            putString(context, "client_secret", appSecret);
            putString(context, "device_id", deviceId);

            ApkInfo.getInstance().setDeviceId(deviceId);
            ApkInfo.getInstance().setAppId(appId);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogHelper.logInfo("读取xml配置失败");
            e.printStackTrace();
        }
    }

    /**
     * Reads the "tv_login_history" list that addLoginHistory keeps as AccountHistory entries.
     */
    public static List<AccountHistory> getLoginHistory(Context context)
    {
        // getString gives "" when nothing is stored, unlike addLoginHistory, which reads with a
        // "[]" default.
        return AccountHistory.toList(getString(context, "tv_login_history"));
    }
}
