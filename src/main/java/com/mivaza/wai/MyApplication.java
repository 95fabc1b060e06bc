/*
 * Keeps the running Application in a static field when it is created, so that static helpers can
 * reach the package manager. Wraps one private preferences file with typed writers that save
 * synchronously. The version name and code come from this package's PackageInfo, so those getters
 * work only after onCreate has set the instance.
 */
package com.mivaza.wai;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用入口：共用的偏好设置文件、版本信息和授权标志
 */
public class MyApplication extends Application {
    private static final String PREF_NAME = "wai_pref";
    /**
     * Set in onCreate; getPackageInfo dereferences it, so calling either version getter before the
     * application is created throws a NullPointerException.
     */
    private static MyApplication instance;
    // 授权标志，0 为未授权
    public static int zyydGrant = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setPreferences(Context context, String key, String val) {
        // commit writes before returning, so a read right after this call sees the new value, at
        // the cost of blocking the calling thread.
        getPreferences(context).edit().putString(key, val).commit();
    }

    public static void setPreferences(Context context, String key, int val) {
        getPreferences(context).edit().putInt(key, val).commit();
    }

    public static void setPreferences(Context context, String key, boolean val) {
        getPreferences(context).edit().putBoolean(key, val).commit();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is wrapped unchecked so the version getters declare nothing to
            // their callers.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }
}
