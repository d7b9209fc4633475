/*
 * Wraps Android's DownloadManager for the self-update APK. beginDownApp asks the connection
 * service to register its download receiver, then enqueues the file at the service path into the
 * app's external Download folder as temp.apk. It also saves the download id under AppDownId.
 * getBytesAndStatus and getAppVersion query a download by id, and getAppVersion reports a finished
 * APK's version only when its signatures match the installed app's.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.DownResMessage;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class DownloadUnit {

    /**
     * Returns {bytes so far, total bytes, status}, or the defaults -1, -1 and 0 when the id has no
     * row. For a running download at half of 2 MB, this gives {1048576, 2097152, STATUS_RUNNING}.
     */
    public static int[] getBytesAndStatus(DownloadManager downloadManager, long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));//已经下载文件大小
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));//下载文件的总大小
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));//下载状态
            }
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws.
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * Returns null when the id has no row, or when the download succeeded but the file is gone or
     * its signer differs. It returns a map with only status when the download has not succeeded,
     * such as {status=2} while running. Once a successful, matching APK is found, the map holds
     * fileUri, versionName and status.
     */
    public static HashMap<String, String> getAppVersion(Context mContext, DownloadManager downloadManager, long downloadId) {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        PackageManager pm = null;
        File file = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {

                int fileNameIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                int fileUriIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String fileName = c.getString(fileNameIdx);
                    String fileUri = c.getString(fileUriIdx);
                    Log.v("DownloadUnit", fileName + " : " + fileUri);

                    file = new File(fileName);

                    if (file.exists()) {
                        pm = mContext.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(file
                                .getAbsolutePath(), PackageManager.GET_ACTIVITIES
                                | PackageManager.GET_SIGNATURES);
                        // An APK whose package name or signatures differ from the installed app is
                        // rejected with null, so no version is reported for it.
                        if (!hasSameSigner(pm, mContext.getPackageName(), packageInfo)) {
                            return null;
                        }
                        hashMap.put("fileUri", fileUri);
                        hashMap.put("versionName", packageInfo.versionName);
                        hashMap.put("status", String.valueOf(status));
                        return hashMap;
                    }
                    return null;

                } else {
                    hashMap.put("status", String.valueOf(status));
                }
            } else {
                return null;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hashMap;
    }

    /**
     * Returns false when the archive could not be parsed, names another package, carries no
     * signatures, or when the installed package is not found. Otherwise the two signature sets
     * must be equal with order ignored: installed {A} and archive {A} match, but archive {A, B}
     * does not.
     */
    private static boolean hasSameSigner(PackageManager pm, String packageName, PackageInfo archiveInfo) {
        if (archiveInfo == null || !packageName.equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns whether the service handler existed; when it is null, no receiver is registered and
     * false comes back.
     */
    public static boolean registerReceiverInTcpService() {
        if (Tcp53ConnectService.getHandler() != null) {
            // 通知连接服务注册下载完成的广播接收器
            Tcp53ConnectService.getHandler().sendEmptyMessage(Tcp53ConnectService.Service_handler_down_app);
            return true;
        }
        return false;
    }

    public static void beginDownApp(Activity activity, DownResMessage downResMessage) {
        if (downResMessage == null) {
            Filestool.ShowToast(activity, "初始化失败，请再试一下！");
            return;
        }
        try {
            // The receiver is requested before enqueue so the completion broadcast can be caught;
            // the returned flag is not checked.
            registerReceiverInTcpService();
            DownloadManager manager = (DownloadManager) activity.
                    getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request down = new DownloadManager.Request(
                    Uri.parse(downResMessage.getServicePath()));

            // 设置允许使用的网络类型，这里是移动网络和wifi都可以
            down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            down.setShowRunningNotification(true);
            down.setVisibleInDownloadsUi(true);
            down.setTitle("53客服");
            down.setDescription("53客服android");
            /*
             * 设置下载到应用外部文件目录的Download目录下
             */
            down.setDestinationInExternalFilesDir(activity,
                    Environment.DIRECTORY_DOWNLOADS, "temp.apk");

            // 将下载请求放入队列, 返回下载编号
            long downAppId = manager.enqueue(down);
            Log.v("beginDownApp", "downAppId:" + downAppId);
            // The id is saved so it can be read back later to query this download.
            ConfigManger.getInstance(activity).setLong("AppDownId", downAppId);
        } catch (Exception e) {
            // Any failure, such as a malformed service path, is only logged, and the user gets no
            // toast.
            Log.v("beginDownApp", "开始下载" + e.toString());
        }
    }
}
