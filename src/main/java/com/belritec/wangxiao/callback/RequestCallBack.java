/*
 * Base callback whose subclasses must handle success results; the failure hooks are optional
 * no-ops.
 */
package com.belritec.wangxiao.callback;

public abstract class RequestCallBack {
    public void onDataFail(int code, String msg) {
    }

    public void onDataFail(int code, String msg, int httpCode) {

    }

    public abstract void onDataSucess(Object... objects);

}
