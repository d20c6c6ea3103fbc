/*
 * Holds the app config values that getDownloadInfo reads from the response's data object: the APK
 * URL and two display flags.
 */
package com.belritec.wangxiao.entity;

public class DownloadEntity {
    private String download_url;
    private boolean need_window;

    public boolean isNeed_window() {
        return need_window;
    }

    public void setNeed_window(boolean need_window) {
        this.need_window = need_window;
    }




    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public boolean isNeed_banner() {
        return need_banner;
    }

    public void setNeed_banner(boolean need_banner) {
        this.need_banner = need_banner;
    }

    private boolean need_banner;

}
