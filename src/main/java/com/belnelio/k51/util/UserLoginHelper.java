/*
 * Keeps the user's login state in the private "userinfo" SharedPreferences behind one shared
 * instance. This covers the login flag, the user fields from a Register, the token expiry, an
 * on/off switch and a last ID. getInstance must run before any instance method because it binds
 * the static preferences handle. All getters read straight from the preferences, and every write
 * uses commit, so the data is on disk when the call returns.
 */
package com.belnelio.k51.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnelio.k51.bean.http.Register;

/**
 * 用户登录
 *
 */
public class UserLoginHelper {
    private static UserLoginHelper userLoginHelper;
    public static final String ISOPEN = "isopen";
    private boolean whereExist;

    public void setWhereExist(boolean f) {
        spf.edit().putBoolean("whereExist", f).commit();
    }

    public boolean getWhereExist() {
        return spf.getBoolean("whereExist", false);
    }

    private boolean isLogin;
    private Register register;
    public static final String LASTID = "lastid";
    private static SharedPreferences spf;

    private UserLoginHelper() {
    }

    public static UserLoginHelper getInstance(Context context) {
        if (userLoginHelper == null) {
            userLoginHelper = new UserLoginHelper();
        }
        // Reassigned on every call, not only the first, so the most recent context's preferences
        // file is used.
        spf = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return userLoginHelper;
    }

    public void setExpiresin(String time) {
        // time is a whole number of seconds as a string, and a non-numeric value throws
        // NumberFormatException. For example, "86400" stores now plus 86,400,000 ms.
        long expires = System.currentTimeMillis()
                + Long.parseLong(time) * 1000;
        spf.edit().putLong("expires_in", expires).commit();
    }

    public long getExpires() {
        // Returns whole days left, truncated toward zero; 2.5 days left gives 2. With nothing
        // stored the default equals now, so the result is 0. A past expiry gives zero or a
        // negative count.
        return (spf.getLong("expires_in", System.currentTimeMillis()) - System
                .currentTimeMillis()) / 1000 / 60 / 60 / 24;
    }

    /**
     * 设置登录
     */
    public void setIsLogin(Boolean isFlag, Register register) {
        spf.edit().putBoolean("isLogin", isFlag).commit();
        // The flag is committed first; a null register then throws, with the flag already written.
        saveUserInfo(register);
    }

    /**
     * 保存设置信息
     */
    public void saveUserInfo(Register register) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("uid", register.getUid());
        editor.putString("nickname", register.getNickname());
        editor.putString("token", register.getToken());
        editor.putString("user", register.getUser());
        editor.commit();

    }

    /**
     * 更新设置信息
     */
    public void updateUserInfo(Register register) {
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("nickname", register.getNickname());
        editor.putString("token", register.getToken());
        editor.putInt("uid", register.getUid());
        editor.putString("user", register.getUser());
        editor.commit();
    }

    /**
     * 获取用户信息
     */
    public Register getUserinfo() {
        register = new Register();
        register.setNickname(spf.getString("nickname", ""));
        register.setToken(spf.getString("token", ""));
        register.setUid(spf.getInt("uid", 0));
        // A missing user defaults to "0" here, but clearUserinfo stores "", so after a clear this
        // returns "".
        register.setUser(spf.getString("user", "0"));
        return register;

    }

    /**
     * 清除用户信息
     */
    public void clearUserinfo() {
        // Resets the keys saveUserInfo writes plus the login flag. expires_in, the switch, the
        // last ID and whereExist are kept.
        spf.edit().putInt("uid", 0).putString("nickname", "").putString("token", "")
                .putBoolean("isLogin", false).putString("user", "").commit();
    }

    /**
     * 是否已经登录
     */
    public boolean isLogin() {
        return spf.getBoolean("isLogin", false);

    }

    /**
     * 获取开关状态
     */
    public boolean isOpen() {
        // Defaults to true when no value has ever been saved.
        return spf.getBoolean(ISOPEN, true);

    }

    public void saveOpen(boolean isOpen) {
        spf.edit().putBoolean(ISOPEN, isOpen).commit();

    }

    public void saveLastId(String id) {
        spf.edit().putString(LASTID, id).commit();
    }

    public String getLastId() {
        return spf.getString(LASTID, null);
    }

}
