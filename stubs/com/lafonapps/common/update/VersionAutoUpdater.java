// Stand-in for the lafonapps Common library, which is not served here: in place of the update
// server, the newest version is read from the address in the Java system property
// "piano.update.url" (http:// or file://), a JSON such as
// {"versionCode":2,"versionName":"1.1","downloadUrl":"http://..."}. With no property set there is
// never a new version. The check runs once per process; the result is kept in static fields.
package com.lafonapps.common.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.lafonapps.common.update.bean.Version;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class VersionAutoUpdater {

    private static final String TAG = "VersionAutoUpdater";

    private static boolean sChecked;
    private static volatile Version sNewVersion;

    /**
     * Starts the check the first time; once a newer version has been found, every call offers it
     * again.
     */
    public static void autoUpdateOnce(final Activity activity) {
        if (sNewVersion != null) {
            showUpdateDialog(activity, sNewVersion);
            return;
        }
        if (sChecked) {
            return;
        }
        sChecked = true;
        final String address = System.getProperty("piano.update.url");
        if (address == null) {
            return;
        }
        final int installedCode = installedVersionCode(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Reader reader = new InputStreamReader(new URL(address).openStream(), "UTF-8")) {
                    final Version version = new Gson().fromJson(reader, Version.class);
                    if (version.getVersionCode() > installedCode) {
                        sNewVersion = version;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    showUpdateDialog(activity, version);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w(TAG, "version check failed: " + address, e);
                }
            }
        }).start();
    }

    public static boolean hasNewVersion() {
        return sNewVersion != null;
    }

    public static Version getNewVersion() {
        return sNewVersion;
    }

    private static int installedVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static void showUpdateDialog(final Activity activity, final Version version) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + version + "，是否立即更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl())));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
