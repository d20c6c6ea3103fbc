/*
 * Drives the download feature end to end under Robolectric against a local MarketServer. Before
 * each test it starts the server on a free port, using an empty settings file and the files of a
 * temporary folder. It publishes the server's base URL in the wangxiao.host system property,
 * clears XwxApplication's static download URL and window flag, and records privacy consent. A test
 * writes one market's settings, launches MainActivity, and calls settle. It then asserts on the
 * download entry, DownloadAppDialog, toasts, the saved file and the install intent.
 */
package com.belritec.wangxiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.belritec.wangxiao.callback.RequestCallBack;
import com.belritec.wangxiao.dialog.DownloadAppDialog;
import com.belritec.wangxiao.net.OKHTTPUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import okhttp3.OkHttpClient;
import server.MarketServer;

/** Runs the app against the server stand-in (stubs/server) on a free port, consent stored. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The rule creates a fresh folder for each test and deletes it afterwards. The folder holds
     * both the settings file and the files the server hands out, such as app.apk.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private Path settings;
    private String base;

    @Before
    public void startServer() throws Exception {
        settings = folder.newFile("markets.properties").toPath();
        // Port 0 lets the system choose a free port, so the real port has to be read back from the
        // server address on the next line.
        server = MarketServer.start(0, settings, folder.getRoot().toPath());
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("wangxiao.host", base);
        // These are static setters, so their values would carry over from an earlier test in the
        // same JVM unless they are reset here.
        XwxApplication.setDownloadApkUrl(null);
        XwxApplication.setNeedShowWindow(false);
        XwxApplication.getApplication().setPrivacyPolicyState(true);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private void market(String url, boolean window, boolean banner) throws Exception {
        Files.writeString(settings, "oppo.download_url=" + url + "\noppo.need_window=" + window
                + "\noppo.need_banner=" + banner + "\n");
    }

    /** Waits until OkHttp has run every call and its callbacks, then runs what they posted. */
    private static void settle() throws Exception {
        // The client is a private field of the OKHTTPUtil singleton, so reflection is the only way
        // to reach its dispatcher.
        Field field = OKHTTPUtil.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(OKHTTPUtil.getInstance());
        // OkHttp counts an enqueued call as running until its callback has returned, so waiting
        // for zero covers the callbacks too. If a call never ends, this loop never ends either.
        while (client.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings request starts during launch, and the assertions depend on its result
        // having been applied.
        settle();
        return main;
    }

    /**
     * With both flags on, the entry is visible, the dialog shows, and both the URL and the window
     * flag are copied into XwxApplication.
     */
    @Test
    public void serverSettingsShowTheEntryAndTheDialog() throws Exception {
        market(base + "app.apk", true, true);
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_download).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadAppDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(base + "app.apk", XwxApplication.getDownloadApkUrl());
        assertTrue(XwxApplication.isNeedShowWindow());
    }

    @Test
    public void flagsOffKeepEntryHiddenAndShowNoDialog() throws Exception {
        market(base + "app.apk", false, false);
        MainActivity main = launch();
        // Turning the banner off gives INVISIBLE rather than GONE. The URL is stored all the same.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_download).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(base + "app.apk", XwxApplication.getDownloadApkUrl());
    }

    @Test
    public void unknownMarketChangesNothing() throws Exception {
        // Only vivo keys are written, so the oppo request gets a 404. The URL then stays at the
        // null set in startServer.
        Files.writeString(settings, "vivo.download_url=" + base + "app.apk\n");
        MainActivity main = launch();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_download).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(XwxApplication.getDownloadApkUrl());
    }

    @Test
    public void refusedSettingsRequestReportsTheFailure() throws Exception {
        // A one-element array lets the anonymous callback write a result that the test can read
        // afterwards.
        final int[] failure = {0};
        OKHTTPUtil.getInstance().getDownloadInfo("vivo", new RequestCallBack() {
            @Override
            public void onDataFail(int code, String msg) {
                failure[0] = code;
            }

            @Override
            public void onDataSucess(Object... objects) {
            }
        });
        settle();
        // The failure code passed to the callback is the HTTP status, here 404, because the empty
        // settings file names no market.
        assertEquals(404, failure[0]);
    }

    @Test
    public void failedDownloadLetsTheUserRetry() throws Exception {
        // No app.apk is written to the folder, so the download gets a 404 and the dialog's button
        // has to become enabled again.
        market(base + "app.apk", false, true);
        MainActivity main = launch();
        main.findViewById(R.id.rl_download).performClick();
        DownloadAppDialog dialog = (DownloadAppDialog) ShadowDialog.getLatestDialog();
        settle();
        assertTrue(dialog.tvDownload.isEnabled());
    }

    @Test
    public void downloadEntryDownloadsAndInstallsTheApp() throws Exception {
        // The content is arbitrary. Only the bytes and the intent are checked, never whether the
        // file installs.
        byte[] apk = "PK not a real apk, just its bytes".getBytes("UTF-8");
        Files.write(folder.getRoot().toPath().resolve("app.apk"), apk);
        market(base + "app.apk", false, true);
        MainActivity main = launch();
        main.findViewById(R.id.rl_download).performClick();
        DownloadAppDialog dialog = (DownloadAppDialog) ShadowDialog.getLatestDialog();
        settle();

        assertArrayEquals(apk, Files.readAllBytes(new File(main.getExternalCacheDir(), "apk/app.apk").toPath()));
        // The install intent carries a FileProvider content URI and the APK MIME type, not a file
        // URI.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.belritec.wangxiao.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Moves the main looper clock forward 200 ms, so that any step posted with a delay up to
        // that long runs before the DONE text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(DownloadAppDialog.DONE, dialog.tvDownload.getText().toString());
        assertTrue(XwxApplication.getApplication().isInstallState());
        // Once the app is in the install state, showDialog adds no second dialog, even with the
        // window flag on.
        XwxApplication.setNeedShowWindow(true);
        DownloadAppDialog.showDialog(main);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void installedCompanionAppOnlyToasts() throws Exception {
        market(base + "app.apk", false, true);
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.xiwang.zaixian";
        MainActivity main = launch();
        // The companion package is registered after launch but before the click, so only the click
        // handler can see it.
        shadowOf(main.getPackageManager()).installPackage(companion);
        main.findViewById(R.id.rl_download).performClick();
        assertEquals("您已安装晨光课，无需重新下载", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyDownloadUrlStartsNoDownload() throws Exception {
        // With an empty URL, the click shows a toast that the download address is empty and leaves
        // the button enabled.
        market("", false, true);
        MainActivity main = launch();
        main.findViewById(R.id.rl_download).performClick();
        DownloadAppDialog dialog = (DownloadAppDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载地址为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.tvDownload.isEnabled());
    }
}
