/*
 * A single app-wide instance downloads an ad's APK into a PackageInstaller session and commits it.
 * startDownload parses the ad's JSON and either downloads at once or waits for the user's answer
 * in a dialog. download opens the session on the calling thread, streams the file into it on a new
 * thread, then hands off to install on the UI thread. install registers a receiver for this
 * session's status action and commits. setAdSlot must be called before startDownload, which reads
 * the slot.
 */
package com.iflytek.voiceads.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.iflytek.voiceads.protocol.AdSlot;
import com.iflytek.voiceads.util.AdLog;
import com.iflytek.voiceads.util.TrackingUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a download ad's app into a package installer session and commits it, asking the user
 * first when the slot's download_alert is "true", and reports each stage to the ad's tracking URLs.
 */
public class AppDownloader {
    /**
     * The session id is appended, so each install gets its own action and receiver; for example,
     * session 42 listens on this prefix plus "42".
     */
    private static final String INSTALL_STATUS = "com.iflytek.voiceads.download.INSTALL_STATUS.";
    private static AppDownloader instance;
    /**
     * The application context, so the singleton holds no activity; receivers are registered and
     * unregistered on it.
     */
    private final Context context;
    /**
     * Shared by every download, so the slot set last decides whether the next download asks first.
     */
    private AdSlot adSlot;

    private AppDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads can't both create the instance. The context passed after the
     * first call is ignored.
     */
    public static synchronized AppDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new AppDownloader(context);
        }
        return instance;
    }

    public void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    /** Starts the download described by the JSON (url, package_name and the stage URLs). */
    public void startDownload(final Activity activity, String json) throws Exception {
        final JSONObject info = new JSONObject(json);
        // Any value other than exactly "true", including a missing parameter, downloads without
        // asking.
        if (!"true".equals(adSlot.getParam("download_alert"))) {
            download(activity, info);
            return;
        }
        // Cancel only closes the dialog; no session is created.
        new AlertDialog.Builder(activity)
                .setMessage("Download this app?")
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(activity, info);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void download(final Activity activity, final JSONObject info) {
        final PackageInstaller.Session session;
        final int sessionId;
        // The session is created and opened before the thread starts. If the installer refuses,
        // the download is dropped with only a log line.
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            sessionId = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(sessionId);
        } catch (IOException e) {
            AdLog.error("Ad_Android_SDK", "no install session: " + e);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent before connecting, so the start is reported even if the download then
                // fails.
                TrackingUtils.report(null, info.optJSONArray("inst_downstart_url"));
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(info.optString("url")).openConnection();
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = session.openWrite(info.optString("package_name") + ".apk", 0, -1)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    AdLog.error("Ad_Android_SDK", "download failed: " + e);
                    // Any failure in connecting or copying abandons the session, so nothing
                    // partial is committed and no success is reported.
                    session.abandon();
                    return;
                }
                TrackingUtils.report(null, info.optJSONArray("inst_downsucc_url"));
                // The receiver is registered without a handler, so its onReceive also runs on the
                // main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        install(activity, session, sessionId, info);
                    }
                });
            }
        }).start();
    }

    /** Commits the session; the installer's answer comes to a receiver of this session's own. */
    private void install(final Activity activity, PackageInstaller.Session session, int sessionId,
                         final JSONObject info) {
        String action = INSTALL_STATUS + sessionId;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // a success may come without a status (Robolectric's installer sends it so)
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
                // Pending user action is not final. The system confirmation screen is started from
                // the activity, and the receiver stays registered for the status that follows.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    activity.startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
                    return;
                }
                // Any other status is final, so the receiver unregisters itself before reporting.
                context.unregisterReceiver(this);
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    TrackingUtils.report(null, info.optJSONArray("inst_installsucc_url"));
                } else {
                    AdLog.error("Ad_Android_SDK", "install failed: "
                            + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
                }
            }
        };
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
        // Using sessionId as the request code keeps each session's PendingIntent distinct. The
        // explicit package keeps the broadcast inside this app, and FLAG_MUTABLE lets the
        // installer add its status extras.
        PendingIntent status = PendingIntent.getBroadcast(context, sessionId,
                new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        TrackingUtils.report(null, info.optJSONArray("inst_installstart_url"));
        // The install start is reported before commit; the result then arrives only through the
        // receiver above.
        session.commit(status.getIntentSender());
    }
}
