/*
 * Builds file and directory paths for downloaded APKs, gets a file name from a URL, and starts the
 * system installer for a saved APK. getApkCacheDir picks the external or internal cache and
 * creates an apk subfolder in it. makeFilePath then joins a directory with a name to create the
 * file, and installApk hands that file to an Activity. Both makeFilePath and getApkCacheDir create
 * directories through createRootDirectory.
 */
package com.belritec.wangxiao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.belritec.wangxiao.XwxApplication;

import java.io.File;

public class XwFileUtils {

    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        boolean ret = createRootDirectory(filePath);
        if(!ret) {
            return null;
        }
        try {
            // The two parts are joined without a separator, so filePath must end with one, as
            // getApkCacheDir's result does: "/cache/apk/" + "a.apk". An existing regular file is
            // returned as it is, without being created again.
            file = new File(filePath + fileName);
            if (file.exists() && file.isFile()) {
                return file;
            } else {
                if (!file.createNewFile()) {
                    file = null;
                }
            }
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    public static String getApkCacheDir() {
        String path = "";
        try {
            // The external cache is used when external storage is mounted or is not removable. Any
            // exception here, including a missing cache directory, leaves path as the empty
            // string.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()) {
                path = XwxApplication.getApplication().getExternalCacheDir().getPath();
            } else {
                path = XwxApplication.getApplication().getCacheDir().getPath();
            }
            if(!TextUtils.isEmpty(path)) {
                path += "/apk/";
                createRootDirectory(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getNameFromUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return "";
        }
        // Keeps the text after the last slash, so "a/b/c.apk" gives "c.apk". With no slash,
        // lastIndexOf returns -1, so the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Create the root directory and do not create if the directory already exists
     */
    public static boolean createRootDirectory(String pathString) {
        boolean bRet = false;
        try {
            File file = new File(pathString);
            if (!file.exists() || !file.isDirectory()) {
                // mkdir creates only the last level, so it fails when the parent is missing or
                // when a file that is not a directory already has this path.
                bRet = file.mkdir();
            } else {
                bRet = true;
            }
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }

    public static void installApk(Context context, String apkSavePath) {
        File apkFile = new File(apkSavePath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0 used FileProvider to get Uri
            uri = FileProvider.getUriForFile(context, XwxApplication.getApplication().getPackageName() + ".fileprovider", apkFile);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            // A context that is not an Activity throws ClassCastException here, which is caught
            // and printed, so no installer starts.
            Activity act = (Activity) context;
            act.startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
