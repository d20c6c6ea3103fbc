/*
 * Shows the home screen: four top rows open chapter lists, four cards open a detail screen, and
 * two footer links open bundled PDF agreements. On first launch a privacy window covers the screen
 * until the user agrees or leaves. Only when agreement is already stored does onCreate fetch
 * download settings for the app's channel from the network. That response decides whether the
 * download button appears and whether the download dialog pops up, and it is copied into static
 * fields of the application class for other screens. The download button checks for an installed
 * package before offering a dialog.
 */
package com.belritec.wangxiao;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belritec.wangxiao.callback.RequestCallBack;
import com.belritec.wangxiao.dialog.DownloadAppDialog;
import com.belritec.wangxiao.entity.CardEntity;
import com.belritec.wangxiao.entity.DownloadEntity;
import com.belritec.wangxiao.net.OKHTTPUtil;
import com.belritec.wangxiao.view.LinkMovementClickMethod;
import com.belritec.wangxiao.view.PrivacyCustomSpan;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private LinearLayout llTopGushi;
    private LinearLayout llTopPinyin;
    private LinearLayout llTopChengyu;
    private LinearLayout llTopWenyan;
    private RelativeLayout rlKnow;
    private RelativeLayout rlDownload;
    private RelativeLayout rlGushiLan;
    private RelativeLayout rlPinyinLan;
    private RelativeLayout rlChengyuLan;
    private RelativeLayout rlWenyanLan;

    /**
     * 下载地址
     */
    private String mDownloadUrl;
    /**
     * 是否需要弹窗
     */
    private boolean mIsNeedShowWindow;

    /**
     * Page opened in WebViewActivity from the about entry; it travels as Intent data, so it must
     * parse as a URI.
     */
    private String mKnowXwxUrl = "https://www.eduapp.example/page/mall/touch-index?about=eduapp";
    /**
     * 版本渠道控制是否展示下载小图标
     */
    private boolean mIsShowBanner;

    //隐私协议界面
    private RelativeLayout rlPrivacyContainer;
    private TextView tvUserAgreement;
    private TextView tvPrivacyPolicy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        llTopGushi = findViewById(R.id.ll_top_gushi);
        llTopPinyin = findViewById(R.id.ll_top_pin_yin);
        llTopChengyu = findViewById(R.id.ll_top_chengyu);
        llTopWenyan = findViewById(R.id.ll_top_wenyan);
        rlKnow = findViewById(R.id.rl_know);
        rlDownload = findViewById(R.id.rl_download);
        rlGushiLan = findViewById(R.id.rl_gu_shi_lan);
        rlPinyinLan = findViewById(R.id.rl_pin_yin_lan);
        rlChengyuLan = findViewById(R.id.rl_cheng_yu_lan);
        rlWenyanLan = findViewById(R.id.rl_wen_yan_lan);
        //隐私协议窗口及最下方两个协议
        rlPrivacyContainer = findViewById(R.id.rl_privacy_window);
        tvUserAgreement = findViewById(R.id.tv_bottom_user_agreement);
        tvPrivacyPolicy = findViewById(R.id.tv_bottom_privacy_policy);

        // INVISIBLE rather than GONE keeps the button's layout space; it only becomes visible when
        // the network response asks for the banner.
        showDownloadButton(false);
        // initPrivacyPolicy either shows the privacy window or starts the network request, never
        // both in one onCreate.
        initPrivacyPolicy();
        initListener();
    }

    private void initListener() {
        llTopGushi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoChapterActivity(CardEntity.GU_SHI);
            }
        });
        llTopChengyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoChapterActivity(CardEntity.CHENG_YU);
            }
        });
        llTopPinyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoChapterActivity(CardEntity.PIN_YIN);
            }
        });
        llTopWenyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoChapterActivity(CardEntity.WEN_YAN);
            }
        });
        rlKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoBrowserActivity();
            }
        });
        rlDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Scans installed packages: if the target is installed, a toast is shown;
                // otherwise the forced variant of the download dialog opens. The automatic popup
                // from the network response uses showDialog instead.
                if (isInstallXWX()) {
                    Toast.makeText(getBaseContext(), "您已安装晨光课，无需重新下载", Toast.LENGTH_LONG).show();
                } else {
                    showDownloadDialog();
                }

            }
        });
        // Each card opens a fixed frame id from CardEntity, unlike the top rows, which open a
        // chapter list by chapter id.
        rlGushiLan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetailActivity(CardEntity.GU_SHI_2);
            }
        });
        rlPinyinLan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetailActivity(CardEntity.PIN_YIN_3);
            }
        });
        rlChengyuLan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetailActivity(CardEntity.CHENG_YU_1);
            }
        });
        rlWenyanLan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetailActivity(CardEntity.WEN_YAN_2);
            }
        });

        // The footer links pass asset file names, which PdfReaderActivity both copies from assets
        // and uses to pick its title.
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPdfReaderActivity(PdfReaderActivity.PRIVACY_POLICY);
            }
        });

        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPdfReaderActivity(PdfReaderActivity.USER_AGREEMENT);
            }
        });

    }

    private void showDownloadDialog() {
        DownloadAppDialog.forceShowDialog(MainActivity.this);
    }

    private void gotoDetailActivity(int frameId) {
        FrameDetailActivity.gotoFrameDetailActivity(MainActivity.this, frameId);
    }

    private void gotoChapterActivity(int chapterId) {
        ChapterActivity.gotoChapterActivity(MainActivity.this, chapterId);
    }

    private void gotoPdfReaderActivity(String fileName) {
        PdfReaderActivity.gotoPdfReaderActivity(MainActivity.this, fileName);
    }


    private void gotoBrowserActivity() {
        WebViewActivity.startWebViewActivity(MainActivity.this, mKnowXwxUrl);
    }


    /**
     * 展示协议
     */
    private void initPrivacyPolicy() {
        //判断用户是否已经同意
        boolean state = XwxApplication.getApplication().isAgreePrivacyPolicy();
        // The agreement flag is read from SharedPreferences; with none stored, the window is shown
        // and no network request is made in this onCreate.
        if (!state) {
            //设置下方的窗口可见
            rlPrivacyContainer.setVisibility(View.VISIBLE);
            TextView tvTitle = findViewById(R.id.tv_xes_common_privacy_title);
            tvTitle.setText("用户隐私协议");
            View alertContainer = findViewById(R.id.rl_splash_privacy_verify);
            TextView alertCancle = findViewById(R.id.rl_splash_privacy_cancel);
            TextView message = findViewById(R.id.tv_spash_privacy_message);
            // Lets the title text scroll inside its own view when it is longer than the view.
            tvTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
            //设置不同意按钮
            alertCancle.setText("不同意");

            // The string resource gets the same display name as both format arguments. The link
            // spans below are found by searching this formatted text, so the resource must contain
            // both bracketed titles verbatim.
            String text = String.format(getResources().getString(R.string.string_privacy_content), "晨光课网校",
                    "晨光课网校");
            SpannableString spannableString = new SpannableString(text);
            // The span covers the 11 characters of the bracketed agreement title, book-title marks
            // included: a match at index 40 colours and links indices 40 to 50. It is only set
            // when indexOf returns a positive index.
            int uaStart = text.indexOf("《晨光课网校用户协议》");
            if (uaStart > 0) {
                spannableString.setSpan(new PrivacyCustomSpan(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPdfReaderActivity(PdfReaderActivity.USER_AGREEMENT);
                    }
                }, getResources().getColor(R.color.COLOR_E02727)), uaStart, uaStart + 11, Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The same applies to the 12-character policy title: a match at index 60 gives a span
            // over indices 60 to 71.
            int ppStart = text.indexOf("《用户个人信息保护政策》");
            if (ppStart > 0) {
                spannableString.setSpan(new PrivacyCustomSpan(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPdfReaderActivity(PdfReaderActivity.PRIVACY_POLICY);
                    }
                }, getResources().getColor(R.color.COLOR_E02727)), ppStart, ppStart + 12, Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            message.setText(spannableString);
            // A link-aware movement method is what lets the clickable spans receive taps; the
            // white highlight colour sets how a tapped span is highlighted.
            message.setMovementMethod(LinkMovementClickMethod.getInstance());
            message.setHighlightColor(Color.WHITE);

            alertCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining closes the activity without storing anything, so the window
                    // appears again on the next launch.
                    finish();
                }
            });

            alertContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Agreeing only hides the window and stores the flag. The download settings
                    // request is made on a later onCreate, once the stored flag sends
                    // initPrivacyPolicy to its else branch.
                    agreePrivacyPolicy();
                }
            });
        } else {
            //请求网络
            initData();
        }
    }

    /**
     * user agreement
     */
    private void agreePrivacyPolicy() {
        rlPrivacyContainer.setVisibility(View.GONE);
        XwxApplication.getApplication().setPrivacyPolicyState(true);
    }


    /**
     * Reads the CHANNEL meta-data from the manifest and requests download settings for that
     * channel. Exceptions thrown while reading the channel or starting the request, such as a
     * missing meta-data bundle, are shown as a toast with their message.
     */
    private void initData() {
        try {
            //获取manifest中的渠道信息
            String channelId = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString
                    ("CHANNEL");

            OKHTTPUtil.getInstance().getDownloadInfo(channelId, new RequestCallBack() {
                @Override
                public void onDataSucess(Object... args) {
                    // args[0] is cast to DownloadEntity, and its three values are stored in fields
                    // before the UI reacts to them.
                    DownloadEntity entity = (DownloadEntity) args[0];
                    mDownloadUrl = entity.getDownload_url();
                    mIsNeedShowWindow = entity.isNeed_window();
                    mIsShowBanner = entity.isNeed_banner();
                    //若返回banner展示状态为true,显示按钮
                    if (mIsShowBanner) {
                        // UI changes are posted through runOnUiThread, so they run on the main
                        // thread whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDownloadButton(mIsShowBanner);
                            }
                        });
                    }
                    // The values are copied into static fields of the application so that other
                    // screens can read them; they last only as long as the process.
                    XwxApplication.setDownloadApkUrl(mDownloadUrl);
                    XwxApplication.setNeedShowWindow(mIsNeedShowWindow);
                    // When the server asks for the window, the non-forced dialog is shown as soon
                    // as the response arrives.
                    if (mIsNeedShowWindow) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog();
                            }
                        });
                    }
                }

                @Override
                public void onDataFail(int code, String msg) {
                    // On failure the fields keep their false or null defaults, so the button stays
                    // invisible and no dialog is shown.
                    super.onDataFail(code, msg);
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示或隐藏下载按钮
     *
     * @param isShow
     */
    private void showDownloadButton(boolean isShow) {
        if (isShow) {
            rlDownload.setVisibility(View.VISIBLE);
        } else {
            rlDownload.setVisibility(View.INVISIBLE);
        }
    }

    private void showDialog() {
        DownloadAppDialog.showDialog(this);
    }

    /**
     * 判断是否已安装目标应用
     */
    private boolean isInstallXWX() {
        // A linear scan of every installed package for one fixed package name; it returns false
        // when none matches.
        boolean isInstall = false;
        PackageManager pm = getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo info : packageInfos) {
            if (TextUtils.equals(info.packageName, "com.xiwang.zaixian")) {
                isInstall = true;
                break;
            }
        }
        return isInstall;
    }

    private void initWebview() {

    }


}
