/*
 * Holds process-wide state: a static reference to the running application, flags persisted in a
 * private SharedPreferences file, and download settings kept only in static fields. onCreate must
 * set the static reference before initSp, since initSp reaches the preferences through
 * getApplication(). At startup it also replaces the default socket factory of HttpsURLConnection.
 */
package com.belritec.wangxiao;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class XwxApplication extends Application {
    /**
     * Set only in onCreate, so getApplication returns null before that runs.
     */
    private static XwxApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        XwxApplication.handleSSLHandshake();
        initSp();
    }

    /**初始化SP对象**/
    private void initSp() {
        mSharedPreferences = XwxApplication.getApplication().getSharedPreferences
                (SP_KEY, Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter; each setter calls commit, which
        // writes synchronously and returns only when the write is done.
        mEditor = mSharedPreferences.edit();
    }

    /**
     * sp key
     */
    private static final String SP_KEY = "xwxol";
    /**
     * SP对象
     */
    private SharedPreferences mSharedPreferences;
    /**
     * SP编辑器
     */
    private SharedPreferences.Editor mEditor;
    /**
     * 动态获取的apk下载地址
     */
    private static String downloadApkUrl;

    /**
     * 是否需要弹窗
     */
    private static boolean mIsNeedShowWindow;

    public static String getDownloadApkUrl() {
        return downloadApkUrl;
    }

    public static void setDownloadApkUrl(String downloadApkUrl) {
        XwxApplication.downloadApkUrl = downloadApkUrl;
    }

    public void putInstallState(boolean state) {
        mEditor.putBoolean("installed", state);
        mEditor.commit();
    }

    public boolean isAgreePrivacyPolicy() {
        // Defaults to false, so a fresh install shows the privacy window until
        // setPrivacyPolicyState(true) is committed.
        return mSharedPreferences.getBoolean("agrpriv", false);
    }

    public void setPrivacyPolicyState(boolean state) {
        mEditor.putBoolean("agrpriv", state);
        mEditor.commit();
    }


    public boolean isInstallState() {
        return mSharedPreferences.getBoolean("installed", false);
    }

    /**
     * Static and in memory only: the value is lost when the process ends and is set again by the
     * next successful download settings response.
     */
    public static void setNeedShowWindow(boolean needShowWindow) {
        mIsNeedShowWindow = needShowWindow;
    }

    public static boolean isNeedShowWindow() {
        return mIsNeedShowWindow;
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static String packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Returns versionName, or an empty string when the package lookup fails.
        String code = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static XwxApplication getApplication() {
        return mApplication;
    }

    /**
     * 使用系统默认的证书校验初始化TLS
     */
    public static void handleSSLHandshake() {
        try {
            // init with null key and trust managers uses the platform defaults. If any step
            // throws, the exception is dropped and the previous default factory stays in place.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }

    }
}
