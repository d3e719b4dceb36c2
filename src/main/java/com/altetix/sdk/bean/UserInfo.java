/*
 * Holds the signed-in user's profile in one lazily created shared instance. toUserInfo copies a
 * server JSON object into that instance and marks the account as phone-based or device-based.
 * getAccount and getSecretMobileAccount prefer the mobile number and fall back to the device id.
 * clear_user_info swaps in a fresh instance that keeps only the account.
 */
package com.altetix.sdk.bean;

import android.text.TextUtils;

import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.PhoneMasker;

import org.json.JSONObject;

public class UserInfo {
    private String device_id;
    private String avatar_url;
    private String open_id;
    private String mobile;
    private String mobile_zone;
    private String id;
    private String nick_name;
    private String name;
    private int sex;
    private String email;
    private String ctime;
    /**
     * completed and idVerify are stored as ints, and isCompleted and isIdVerify treat only 1 as
     * true. Any other value, including the default 0, reads as false.
     */
    private int completed = 0;
    private int idVerify; // 身份证是否已验证

    public boolean isIdVerify() {
        return idVerify == 1;
    }

    //用户账号类型 0:手机号；1：设备访客账号
    public final static int sms_user = 0;
    public final static int device_user = 1;
    /**
     * New instances start as phone users; toUserInfo resets the category based on whether a mobile
     * arrived.
     */
    private int user_category = sms_user;
    private boolean isLogin = false;
    private static UserInfo instance = null;

    /**
     * toUserInfo and clear_user_info read the static field directly, so clear_user_info throws a
     * NullPointerException if this has never run.
     */
    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getCtime() {
        return ctime;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getMobile_zone() {
        return mobile_zone;
    }

    public String getId() {
        return id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobile_zone(String mobile_zone) {
        this.mobile_zone = mobile_zone;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getUser_category() {
        return user_category;
    }

    public void setUser_category(int user_category) {
        this.user_category = user_category;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean login) {
        this.isLogin = login;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public boolean isCompleted() {
        return this.completed == 1;
    }

    /**
     * 用户登录名 ：账号 / 设备id
     *
     * @return 账号 / 设备id
     */
    public String getAccount() {
        // A null or empty mobile falls back to device_id. After toUserInfo a missing mobile is
        // stored as an empty string, so this still picks the device id.
        return !TextUtils.isEmpty(mobile) ? mobile : device_id;
    }

    /**
     * @return 展示的加密账号
     */
    public String getSecretMobileAccount() {
        // Only a mobile goes through maskPhone; a device id is returned as it is.
        return !TextUtils.isEmpty(mobile) ? PhoneMasker.maskPhone(mobile) : device_id;
    }

    /**
     * Writes into the static instance and returns it rather than a new object. String keys missing
     * from the JSON become empty strings, and sex, completed and id_verify become 0.
     */
    public UserInfo toUserInfo(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        LogHelper.logInfo("user -----" + jsonObject.toString());
        instance.setAvatar_url(jsonObject.optString("avatar_url", ""));
        instance.setCtime(jsonObject.optString("ctime", ""));
        instance.setEmail(jsonObject.optString("email", ""));
        instance.setId(jsonObject.optString("id", ""));
        instance.setMobile(jsonObject.optString("mobile", ""));
        instance.setMobile_zone(jsonObject.optString("mobile_zone", ""));
        instance.setName(jsonObject.optString("name", ""));
        instance.setNick_name(jsonObject.optString("nick_name", ""));
        instance.setSex(jsonObject.optInt("sex", 0));
        instance.setOpen_id(jsonObject.optString("open_id", ""));
        instance.setDevice_id(jsonObject.optString("device_id", ""));
        instance.setCompleted(jsonObject.optInt("completed", 0));
        instance.setIdVerify(jsonObject.optInt("id_verify"));

        // Reads this.mobile, which holds the value just stored only when the method is called on
        // the shared instance, as in getInstance().toUserInfo(json).
        if (!TextUtils.isEmpty(this.mobile)) {
            instance.setUser_category(sms_user);
        } else {
            instance.setUser_category(device_user);
        }
        // toString leaves out device_id, open_id, login state, category and idVerify, so this log
        // line does not show them.
        LogHelper.logInfo("user -----" + instance.toString());
        return instance;
    }

    @Override
    public String toString() {
        return "{" +
                "avatar_url:" + avatar_url +
                ", ctime:" + ctime +
                ", email:" + email +
                ", id:" + id +
                ", mobile:" + mobile +
                ", mobile_zone:" + mobile_zone +
                ", name:" + name +
                ", nick_name:" + nick_name +
                ", sex:" + sex +
                ", completed:" + completed +
                '}';
    }

    /**
     * The instance is replaced, not reset, so references held elsewhere keep the old data. Login
     * state, category and all other fields start fresh. The account is copied into mobile, so if
     * the user had no mobile the device id ends up there and is_bind_phone then returns true.
     */
    public static void clear_user_info() {
        String account = instance.getAccount();
        instance = new UserInfo();
        instance.setMobile(account);
    }

    public boolean is_bind_phone() {
        return !TextUtils.isEmpty(this.mobile);
    }

    public String getMobile() {
        return mobile;
    }

    public int getIdVerify() {
        return idVerify;
    }

    public void setIdVerify(int idVerify) {
        this.idVerify = idVerify;
    }
}
