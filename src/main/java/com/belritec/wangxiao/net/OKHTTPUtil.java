/*
 * Wraps one shared OkHttp client for two asynchronous jobs: fetching the app download config for a
 * market, and streaming an APK into the cache directory. Both use enqueue, so every callback runs
 * on an OkHttp worker thread rather than the caller's thread. Callers that touch views must switch
 * threads themselves, as the dialog does. Config results reach a RequestCallBack either as a
 * DownloadEntity or as onDataFail with a code. APK downloads report through DownloadApkListener,
 * with every failure going to onException rather than onFailed.
 */
package com.belritec.wangxiao.net;

import com.belritec.wangxiao.callback.DownloadApkListener;
import com.belritec.wangxiao.callback.RequestCallBack;
import com.belritec.wangxiao.entity.DownloadEntity;
import com.belritec.wangxiao.utils.XwFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OKHTTPUtil {
    private final String TEST_HOST = "http://203.0.113.74/"; //测试地址
    private final String NORMAL_HOST = "https://api.example/";    //正式地址
    private OkHttpClient mOkHttpClient;
    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built instance
     * to other threads.
     */
    private static volatile OKHTTPUtil mInstance;
    private static String TAG = OKHTTPUtil.class.getSimpleName();


    /**
     * Connect, write and read each time out after 90 seconds. The constructor is public, so
     * instances made outside getInstance get their own client.
     */
    public OKHTTPUtil() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .build();
    }


    public static OKHTTPUtil getInstance() {
        if (mInstance == null) {
            synchronized (OKHTTPUtil.class) {
                if (mInstance == null) {
                    mInstance = new OKHTTPUtil();
                }
            }
        }
        return mInstance;
    }

    public void getDownloadInfo(String market,final RequestCallBack callBack) {

        // The wangxiao.host system property overrides the default host. The host must end with a
        // slash, because the path is appended directly.
        String host = System.getProperty("wangxiao.host", NORMAL_HOST);

        // For example, market abc yields host + index/app/config?market=abc, with market appended
        // as given.
        String url = new StringBuilder()
                .append(host)
                .append("index/app/config?")
                .append("market=")
                .append(market).toString();



        // Request.Builder.url throws IllegalArgumentException on a malformed URL; this catch turns
        // that into onDataFail(-1, ...) instead of a crash.
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callBack != null) {
                        callBack.onDataFail(-1, e.toString());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check, so an error response's text still
                    // reaches onDataFail with the HTTP code. For example, a 500 with a page body
                    // gives onDataFail(500, page).
                    boolean haveBody = (response.body() != null);
                    String responseString = "";
                    if (haveBody) {
                        responseString = response.body().string();

                    }

                    if (response.isSuccessful() && haveBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // A missing data object leaves dataObject null and makes the next call
                            // throw; that case and invalid JSON both end in onDataFail(-1, ...).
                            // Absent keys give an empty string or false.
                            JSONObject dataObject = jsonObject.optJSONObject("data");

                            DownloadEntity entity = new DownloadEntity();
                            entity.setDownload_url(dataObject.optString("download_url"));
                            entity.setNeed_window(dataObject.optBoolean("need_window"));
                            entity.setNeed_banner(dataObject.optBoolean("need_banner"));
                            if (callBack != null) {
                                callBack.onDataSucess(entity);
                            }
                        } catch (Exception exception) {
                            if (callBack != null) {
                                callBack.onDataFail(-1, exception.toString());
                            }
                        }

                    } else if (callBack != null) {
                        callBack.onDataFail(response.code(), responseString);
                    }
                }
            });
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onDataFail(-1, e.toString());
            }
        }

    }

    public void downloadApkFile(String url, final DownloadApkListener listener) {

        Request request = new Request.Builder()
                .url(url)
                .build();
        // On success, writeFile runs on the OkHttp callback thread, so progress and success also
        // arrive there.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onException(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean haveBody = (response.body() != null);
                if (response.isSuccessful() && haveBody) {
                    writeFile(url, response, listener);
                } else {
                    // Closing the unsuccessful response releases its connection before the error
                    // is reported.
                    response.close();
                    Exception exception = new Exception("返回数据为空异常");
                    if (listener != null) {
                        listener.onException(exception);
                    }
                }
            }
        });

    }

    /**
     * Streams the body to apkCacheDir + name in 2 KB chunks, reporting progress after each chunk
     * when the total length is known.
     */
    private void writeFile(String url, Response response, DownloadApkListener listener)
            throws FileNotFoundException {
        int len = 0;
        long total = 0;
        long totalSize = 0;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        byte[] buffer = new byte[2048];
        File file = null;

        String apkCacheDir = XwFileUtils.getApkCacheDir();
        String name = XwFileUtils.getNameFromUrl(url);
        file = new File(apkCacheDir + name);
        // Any earlier file with this name is deleted before the new one is created.
        if (file.exists()) {
            file.delete();
        }
        try {
            inputStream = response.body().byteStream();
            // contentLength is -1 when the server sends no length. In that case no progress calls
            // are made and only onSuccess follows.
            totalSize = response.body().contentLength();
            file = XwFileUtils.makeFilePath(apkCacheDir, name);
            outputStream = new FileOutputStream(file);
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                total += len;
                if (totalSize > 0) {
                    // The percent truncates toward zero: 1500 of 2048 bytes gives 73.24, reported
                    // as 73. The last chunk brings it to 100.
                    listener.onProgress((int) (total * 1.0f / totalSize * 100));
                }
            }
            outputStream.flush();
            // onSuccess is called after flush but before the streams are closed in finally.
            listener.onSuccess(file.getAbsolutePath());

        } catch (Exception e) {
            // A read or write error skips onSuccess, so the listener sees only onException.
            listener.onException(e);
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Close errors also go to onException, so a listener can receive it even after
                    // onSuccess.
                    listener.onException(e);
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    listener.onException(e);
                }
            }
        }
    }
}
