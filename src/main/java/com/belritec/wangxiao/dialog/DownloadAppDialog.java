/*
 * Shows a centered dialog that downloads an APK from a configured URL, reports progress on its
 * single button, starts the installer and records the install in the application object. The
 * static entry points build it either in show mode, which waits for a tap, or in download mode,
 * which shows 0 % and starts at once by simulating that tap. Download callbacks arrive off the
 * main thread and become Handler messages, whose codes move the button through progress,
 * installing and finished states. Dismissing the dialog drops any queued messages.
 */
package com.belritec.wangxiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belritec.wangxiao.R;
import com.belritec.wangxiao.XwxApplication;
import com.belritec.wangxiao.callback.DownloadApkListener;
import com.belritec.wangxiao.net.OKHTTPUtil;
import com.belritec.wangxiao.utils.XwFileUtils;
import com.belritec.wangxiao.utils.XwxScreenUtils;

import java.io.IOException;

import okhttp3.Call;

public class DownloadAppDialog extends Dialog implements DialogInterface {
    /**
     * Dialog modes passed as the type argument. DOWNLOAD_TYPE shares the value 1 with
     * PROCESS_TYPE, but they are compared in separate places: one against mType, the other against
     * msg.what.
     */
    public static final int DOWNLOAD_TYPE = 1;
    public static final int SHOW_TYPE = 0;
    protected Context mContext;
    protected LayoutInflater mInflater;
    private View mView;
    /**
     * Built with the Handler constructor that takes no Looper, so messages run on the thread that
     * constructs the dialog. The download thread only posts here, and this callback is what
     * updates the views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries a 0 to 100 percent. The red background is set on every update, so
                // show mode also switches to the download look.
                case PROCESS_TYPE:
                    tvDownload.setBackground(mContext.getDrawable(R.drawable.bg_ui_common_shape_corners_24dp_e02727));
                    tvDownload.setText("正在下载，进度" + msg.arg1 + " %");
                    break;
                // obj holds the absolute APK path from writeFile. The INSTALLING message is queued
                // after the installer call, so the finished state appears 200 ms later.
                case SUCCESS_TYPE:
                    String path = msg.obj.toString();
                    tvDownload.setText("安装中");
                    XwFileUtils.installApk(mContext, path);
                    sendInstallingMessage();
                    break;

                case EXCEPTION_TYPE:
                    installOccurException();
                    break;
                case INSTALLING_TYPE:
                    installingHint();
                    break;
            }
            return false;
        }
    });

    private void installOccurException() {
        Toast.makeText(mContext, "安装过程中出现异常", Toast.LENGTH_LONG).show();
    }

    private void sendInstallingMessage() {
        mHandler.sendEmptyMessageDelayed(INSTALLING_TYPE, 200);
    }

    /**
     * Re-enables the button and labels it DONE, which the click listener then treats as a close.
     * The stored install flag makes showDialog return early from then on.
     */
    private void installingHint() {
        tvDownload.setEnabled(true);
        tvDownload.setText(DONE);
        setInstallState(true);
    }


    public static final int EXCEPTION_TYPE = 3;
    public static final int INSTALLING_TYPE = 4;
    private void setInstallState(boolean isInstalled) {
        XwxApplication.getApplication().putInstallState(isInstalled);
    }

    public static final int PROCESS_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    private RelativeLayout rlDownload;
    private ImageView ivClose;
    public TextView tvDownload;
    private int mType;
    private String mDownloadUrl;
    /*下载完成*/
    public static final String DONE = "已完成";


    /**
     * Returns early when the application reports that no window is needed or an install is already
     * recorded. An empty URL gets a toast but the dialog is still shown; a later tap is stopped in
     * downApk.
     */
    public static void showDialog(Context context) {
        if (!XwxApplication.isNeedShowWindow()) return;
        if (XwxApplication.getApplication().isInstallState())
            return;
        String downloadApkUrl = XwxApplication.getDownloadApkUrl();
        if (TextUtils.isEmpty(downloadApkUrl)) {
            Toast.makeText(context, "下载地址为空,无法安装App", Toast.LENGTH_LONG).show();
        }
        DownloadAppDialog dialog = new DownloadAppDialog(context, downloadApkUrl, DownloadAppDialog.SHOW_TYPE);
        dialog.show();
    }

    /**
     * Unlike showDialog, this ignores the window and install-state flags, shows the dialog and
     * starts the download immediately.
     */
    public static void forceShowDialog(Context context) {
        String downloadApkUrl = XwxApplication.getDownloadApkUrl();
        if (TextUtils.isEmpty(downloadApkUrl)) {
            Toast.makeText(context, "下载地址为空,无法安装App", Toast.LENGTH_LONG).show();
        }
        DownloadAppDialog dialog = new DownloadAppDialog(context, downloadApkUrl, DownloadAppDialog.DOWNLOAD_TYPE);
        dialog.show();
        dialog.onClickDownloadButton();
    }

    /**
     * The three init steps must run in this order: createDialog inflates mView, initLayout finds
     * views in it, and initListener attaches to those views.
     */
    public DownloadAppDialog(Context context, String downLoadUrl, int type) {
        super(context, R.style.Translucent_NoTitle);
        mContext = context;
        mDownloadUrl = downLoadUrl;
        mType = type;
        mInflater = LayoutInflater.from(mContext);
        createDialog();
        initLayout();
        initListener();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing all callbacks and messages also drops a pending 200 ms INSTALLING
                // message, so after a quick dismiss the install flag is not stored.
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    /**
     * Uses performClick so the same listener path runs as for a real tap; the null check covers
     * the view not being found in the layout.
     */
    public void onClickDownloadButton() {
        if (tvDownload != null) {
            tvDownload.performClick();
        }
    }

    protected void initLayout() {
        rlDownload = mView.findViewById(R.id.rl_download);
        ivClose = mView.findViewById(R.id.iv_close_button);
        tvDownload = mView.findViewById(R.id.tv_download);
        if (mType == DOWNLOAD_TYPE) {
            tvDownload.setBackground(XwxApplication.getApplication().getDrawable(R.drawable.bg_ui_common_shape_corners_24dp_e02727));
            tvDownload.setText("正在下载，进度 0 %");
        }
    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the label equals DONE the button only closes the dialog; any other label
                // starts a download.
                if (DONE.equals(tvDownload.getText())) {
                    dismiss();
                } else {
                    downApk();
                }
            }
        });
    }

    private void downApk() {
        if (TextUtils.isEmpty(mDownloadUrl)) {
            Toast.makeText(mContext, "下载地址为空", Toast.LENGTH_LONG).show();
            return;
        }
        // Disabling the button blocks a second concurrent download. Only the exception path or
        // installingHint enables it again.
        tvDownload.setEnabled(false);
        OKHTTPUtil.getInstance().downloadApkFile(mDownloadUrl, new DownloadApkListener() {
            @Override
            public void onProgress(int progress) {
                // Each progress value crosses to the handler thread as arg1; for example, 512 of
                // 2048 bytes arrives as 25.
                Message msg = mHandler.obtainMessage();
                msg.what = PROCESS_TYPE;
                msg.arg1 = progress;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String apkPath) {
                Message msg = mHandler.obtainMessage();
                msg.what = SUCCESS_TYPE;
                msg.obj = apkPath;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(Call call, IOException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "下载App失败" + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onException(final Exception e) {
                e.printStackTrace();
                // called from the download thread, so the button and the toast go to the main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvDownload.setEnabled(true);
                        Toast.makeText(mContext, "下载App出现异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void createDialog() {
        mView = mInflater.inflate(R.layout.dialog_down_and_update_version, null);
        // Touches outside the window do not dismiss it, leaving the close icon and the finished
        // button.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // requestWindowFeature must come before setContentView, which is why the content view is
        // set last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is 85 % of the host page content width, e.g. 1000 px becomes 850. A dimAmount of 0
        // leaves the screen behind undimmed.
        float ratio = 0.85f;
        //设置宽度比例
        attributes.width = (int) (XwxScreenUtils.getHostPageContentWidth(getContext()) * ratio);
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        attributes.alpha = 1.0f;
        attributes.dimAmount = 0f;
        window.setAttributes(attributes);
        window.setWindowAnimations(android.R.style.Animation_Dialog);

        setContentView(mView);
    }

}
