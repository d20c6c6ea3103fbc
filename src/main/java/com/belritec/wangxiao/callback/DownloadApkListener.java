/*
 * Callback contract for an APK download: percent progress, the saved file path, and two failure
 * forms.
 */
package com.belritec.wangxiao.callback;

import java.io.IOException;

import okhttp3.Call;

public interface DownloadApkListener {
    void onProgress(int progress);

    void onSuccess(String apkPath);

    void onFailed(Call call, IOException e);

    void onException(Exception e);
}
