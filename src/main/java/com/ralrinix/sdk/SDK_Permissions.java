/*
 * Fetches a store configuration from the web layer and caches it, then uses the Play licensing
 * library to find the expansion (obb) files the app should have and downloads the missing ones one
 * at a time. The configuration's public_key feeds the license check that obbDownload starts after
 * checking storage permission. The licensing library answers through allow, dontAllow or
 * applicationError. allow fills obbFileList, and the handler built in the constructor runs
 * downloads through messages 3 (start the list head), 4 (pause), 5 (finished) and 6 (progress),
 * updating a DownloadDialog. Results reach the callback given to obbDownload as JSON built by
 * generateContent.
 */
package com.ralrinix.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.ralrinix.sdk.deviceInfo.SdkDevice;
import com.ralrinix.sdk.util.LLXD_Logger;
import com.ralrinix.sdk.util.SdkObbFileUtils;
import com.ralrinix.sdk.util.SdkPreferencesUtils;
import com.ralrinix.sdk.util.UdpThread;
import com.ralrinix.sdk.util.download.entities.FileInfo;
import com.ralrinix.sdk.util.download.tool.DownloadDialog;
import com.ralrinix.sdk.util.download.tool.DownloadTask;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//GOOGLE权限与方法

class SDK_Permissions implements LLXD_Callback, LicenseCheckerCallback {
    protected Activity ctx;
    /**
     * Set to true only in result() once a configuration arrives; this ends the retry loop in
     * setGooglePlayConfig early.
     */
    private boolean isGetGooglePlayConfig;
    /**
     * Starts empty, then is replaced from preferences or from the web reply; the license check
     * reads its public_key, and gets "" when the key is absent.
     */
    private JSONObject googlePlayParams;
    private static byte[] lockByte = new byte[0];

    private LicenseChecker checker;
    private APKExpansionPolicy aep;
    /**
     * Queue of expansion files. The head is the file being downloaded: allow appends to it, and
     * message 5 removes the finished file.
     */
    private List<FileInfo> obbFileList = new ArrayList<>();

    // Salt for the license obfuscator (20 bytes).
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    // Obb download
    protected Map<Integer, DownloadTask> mTasks = new LinkedHashMap<>();
    /**
     * Two decimal places, so 1.5 formats as "1.50".
     */
    protected DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    protected DownloadDialog downloadDialog;
    /**
     * Formatted size of the current file, kept so each progress message can show "done / total"
     * without recomputing the total.
     */
    protected String fileLength;
    /**
     * Set by obbDownload; the license callbacks and the finished-download branch report through
     * it.
     */
    protected LLXD_Callback obbCallback;

    /**
     * Exposes the download handler, so other code can post the same 3/4/5/6 messages.
     */
    public Handler getHandler() {
        return mHandler;
    }

    protected LLXD_Callback getobbCallback() {
        return this.obbCallback;
    }

    private final String GOOGLE_KEY = "GOOGLE_KEY";

    Handler mHandler;

    SDK_Permissions(Activity activity) {
        this.ctx = activity;
        this.googlePlayParams = new JSONObject();

        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // every message is handled on that thread.
        this.mHandler = new Handler() {
            public void handleMessage(Message msg) {
                int i = msg.what;
                if (i == 3) {   //开始
                    // Always starts the head of the queue, so files download in the order allow
                    // added them.
                    FileInfo task = obbFileList.get(0);
                    DownloadTask download = new DownloadTask(ctx,task, mHandler, 3);
                    download.download();
                    // Keyed by the FileInfo id so that a pause message carrying that FileInfo can
                    // find its task.
                    mTasks.put(task.getId(), download);
                    String fileName = task.getFileName();
                    // Bytes to megabytes: a length of 52428800 gives 52428800/1024/1024 = 50 and
                    // "50.00MB".
                    fileLength = decimalFormat.format((double) task.getLength() / 1024 / 1024) + "MB";
                    // Shows the name up to its first dot, so "main.3.app.obb" displays as "main".
                    downloadDialog.setContent(fileName.substring(0,fileName.indexOf(".")));
                } else if (i == 4) { //暂停
                    FileInfo task = (FileInfo) msg.obj;
                    DownloadTask download = mTasks.get(task.getId());
                    if (download != null) {
                        download.isPause = true;
                    }
                } else if (i == 5) {
                    //结束
                    FileInfo task = (FileInfo) msg.obj;
                    downloadDialog.setProgress(100);
                    downloadDialog.setPercentage(task.getFinished() + " / " + task.getLength());

                    Toast.makeText(ctx ,task.getFileName()+ "download successful", Toast.LENGTH_SHORT).show();

                    // Removing by object relies on the message carrying the same FileInfo that is
                    // in the queue.
                    obbFileList.remove(task);
                    if(obbFileList.size() != 0){
                        Message downMessage = new Message();
                        downMessage.what = 3;
                        // More files remain, so it asks for the next start through the handler
                        // that SDK_T's getHandler returns.
                        SDK_T.getInstance().getHandler().sendMessage(downMessage);
                    } else {
                        downloadDialog.dismiss();
                        // The only place that reports result 0; every other outcome in this class
                        // reports -3108.
                        getobbCallback().result(generateContent(0, "obb download success"));
                    }
                } else if (i == 6) {  //进度条改变
                    // arg1 carries the bytes downloaded so far.
                    int done = msg.arg1;
                    FileInfo task = obbFileList.get(0);
                    task.setFinished(done);
                    // For example, 26214400 of 52428800 bytes gives 0.5 * 100 = 50 percent.
                    int progress = (int) ((double) done / task.getLength() * 100);
                    downloadDialog.setProgress(progress);
                    downloadDialog.setPercentage(decimalFormat.format((double) done / 1024 / 1024) + "MB" + " / " + fileLength);
                }
            }
        };
    }


    public void setGooglePlayConfig() {
        // A configuration cached by an earlier result() is used right away, before the web layer
        // answers.
        String googleParam = SdkPreferencesUtils.getGoogleParam(SDK_T.getInstance().getGameActivity());

        if (!TextUtils.isEmpty(googleParam)) {
            try {
                this.googlePlayParams = new JSONObject(googleParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs at most three times, three seconds apart: after each call --wait
                // gives 2, then 1, then 0, which stops it unless a reply set the flag sooner.
                int wait = 3;
                do {
                    // Stops if the SDK singleton was destroyed meanwhile, because getInstance()
                    // would throw.
                    if (SDK_T._instance == null) break;
                    SDK_T.getInstance().evalJavascript(String.format("window.LLXDGAME_PASSPORT.getGooglePlayConfig(%s);", SDK_T.getInstance().registerCallback(SDK_Permissions.this)));
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!isGetGooglePlayConfig && --wait > 0);
            }
        }).start();
    }


    public JSONObject getGooglePlayConfig() {
        return this.googlePlayParams;
    }

    @Override
    public void result(String obj) {
        try {
            JSONObject result = new JSONObject(obj);
            // A missing sdk_result defaults to -3108, so such a reply is ignored.
            int sdkResult = result.optInt("sdk_result", -3108);
            if (sdkResult == 0) {
                String content = result.optString("sdk_message", "");
                // The raw message is stored before it is parsed, and setGooglePlayConfig loads it
                // on the next run.
                SdkPreferencesUtils.setGoogleParam(SDK_T.getInstance().getGameActivity(), content);
                this.googlePlayParams = new JSONObject(content);
                isGetGooglePlayConfig = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only when the billing singleton exists.
     */
    public void onResume() {
        if (GoogleBilling303.getInstance() != null)
            GoogleBilling303.getInstance().onResume();
    }

    /**
     * Each singleton is destroyed only if it currently exists.
     */
    public void destroy() {
        if (GoogleBilling303.getInstance() != null)
            GoogleBilling303.getInstance().destroy();
        if (GoogleLogin.getInstance() != null)
            GoogleLogin.getInstance().destroy();
        if (UdpThread.getInstance() != null)
            UdpThread.getInstance().destroy();
    }


    /* obb权限分配与下载 */

    protected boolean obbFilesDelivered() {
        // The version code is part of the expected obb file name.
        int versionCode = new SdkDevice(this.ctx).getPackageVersionCode();
        // Same lock allow uses when appending. An empty list passes the loop and returns true.
        synchronized (this.obbFileList) {
            for (FileInfo fileInfo : this.obbFileList) {
                String obbFileName = SdkObbFileUtils.getObbFileName(this.ctx, fileInfo.getIsMain(), versionCode);
                if (!SdkObbFileUtils.doesFileExist(this.ctx, obbFileName, fileInfo.getLength(), false)) {
                    return false;
                }
            }
            return true;
        }
    }

    public void obbDownload(final LLXD_Callback callback) {
        LLXD_Logger.info("SDK_T.obbDownload(LLXD_Callback)");
        this.obbCallback = callback;
        // Without write permission the download fails at once with -3108 and no license check
        // runs.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.ctx, "Obb download failed,permission not allowed", Toast.LENGTH_LONG).show();
            callback.result(generateContent(-3108, "android.permission.WRITE_EXTERNAL_STORAGE not allow"));
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LLXD_Logger.info("LLXD_SDKPermissions Starting Obb Initialization");
                // The device's android_id and the package name, together with SALT, key the
                // policy's stored data.
                String string = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
                SDK_Permissions.this.aep = new APKExpansionPolicy(ctx, new AESObfuscator(SDK_Permissions.SALT, SDK_Permissions.this.ctx.getPackageName(), string));
                // Clears any stored policy data, so the check asks the server again.
                SDK_Permissions.this.aep.resetPolicy();
                try {
                    // The licensing library rejects an unusable key with IllegalArgumentException,
                    // which is reported as a failure here.
                    checker = new LicenseChecker(SDK_Permissions.this.ctx, aep, googlePlayParams.optString("public_key", ""));
                } catch (IllegalArgumentException e) {
                    Toast.makeText(SDK_Permissions.this.ctx, "PublicKey get error", Toast.LENGTH_LONG).show();
                    callback.result(generateContent(-3108, "PublicKey get error : " + e.getMessage()));
                    return;
                }
                // The library reports back by calling allow, dontAllow or applicationError on this
                // object.
                checker.checkAccess(SDK_Permissions.this);
            }
        };
        // new Handler() uses the calling thread's looper, so obbDownload must be called on a
        // thread that has one; the check starts 1.5 seconds later.
        new Handler().postDelayed(runnable, 1500L);
    }

    @Override
    public void allow(final int policyReason) {
        // Zero expansion URLs means nothing to download, and this is reported as a failure.
        int count = this.aep.getExpansionURLCount();
        if (count == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SDK_Permissions.this.ctx, "No obb resources were found from the Google play", Toast.LENGTH_LONG).show();
                    SDK_Permissions.this.obbCallback.result(generateContent(-3108, "No obb resources were found from the Google play"));
                }
            });
            return;
        }
        for (int i = 0; i < count; i++) {
            String file = this.aep.getExpansionFileName(i);
            long fileSize = this.aep.getExpansionFileSize(i);
            String httpUrl = this.aep.getExpansionURL(i);
            this.aep.getValidityTimestamp();
            // The text before the first dot picks the type: "main.3.app.obb" is main,
            // "patch.3.app.obb" is not.
            boolean isMain = "main".equals(file.substring(0, file.indexOf(".")));
            synchronized (this.obbFileList) {
                // The index becomes the FileInfo id used as the key in mTasks. The size is cast to
                // int.
                this.obbFileList.add(new FileInfo(i, isMain, httpUrl, file, (int) fileSize, 0));
            }
        }
        //obb检查
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If every listed file already exists with the expected size, nothing is
                // downloaded, and the callback gets -3108 with "Obb resources already exist".
                if (obbFilesDelivered()) {
                    Toast.makeText(SDK_Permissions.this.ctx, "Obb resources already exist", Toast.LENGTH_LONG).show();
                    SDK_Permissions.this.obbCallback.result(generateContent(-3108, "Obb resources already exist"));
                } else {
                    String fileName = obbFileList.size() == 0?"null.obb" : obbFileList.get(0).getFileName();
                    // Files go under DownloadTask.DOWNLOAD_PATH in a folder named after the
                    // package. If that folder cannot be created, it is reported as a storage
                    // permission failure.
                    File f = new File(DownloadTask.DOWNLOAD_PATH + File.separator + SDK_Permissions.this.ctx.getPackageName(),fileName);
                    if(!f.getParentFile().exists()){
                        if(!f.getParentFile().mkdirs()){
                            Toast.makeText(SDK_Permissions.this.ctx, "Obb download failed,permission not allowed", Toast.LENGTH_LONG).show();
                            SDK_Permissions.this.obbCallback.result(generateContent(-3108, "android.permission.WRITE_EXTERNAL_STORAGE not allow"));
                            return;
                        }
                    }
                    downloadDialog = new DownloadDialog(ctx);
                    downloadDialog.show();
                    // Message 3 starts the first file; each finished file then triggers the next
                    // one.
                    mHandler.sendEmptyMessage(3);
                }
            }
        });
    }

    @Override
    public void dontAllow(final int policyReason) {
        // The UI and the callback run on the main thread, because the licensing library may call
        // back from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SDK_Permissions.this.ctx, "Cannot access obb resources(don't allow)", Toast.LENGTH_LONG).show();
                SDK_Permissions.this.obbCallback.result(generateContent(-3108, "Cannot access obb resources(don't allow)"));
            }
        });
    }

    @Override
    public void applicationError(final int errorCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String s;
                // Codes 1 to 6 get their own text; any other code becomes "application error".
                switch (errorCode) {
                    case 1:
                        s = "invalid package name";
                        break;
                    case 2:
                        s = "non matching uid";
                        break;
                    case 3:
                        s = "not market managed";
                        break;
                    case 4:
                        s = "check in progress";
                        break;
                    case 5:
                        s = "invalid public key";
                        break;
                    case 6:
                        s = "missing permission";
                        break;
                    default:
                        s = "application error";
                }
                Toast.makeText(SDK_Permissions.this.ctx, String.format("Access obb resources exception(%s)", s), Toast.LENGTH_LONG).show();
                SDK_Permissions.this.obbCallback.result(generateContent(-3108, String.format("Access obb resources exception(%s)", s)));
            }
        });
    }

    /**
     * Builds {"sdk_result":result,"sdk_message":message}, and returns null if JSON building
     * throws.
     */
    String generateContent(int result, String message){
        JSONObject obj = new JSONObject();
        try {
            obj.put("sdk_result", result);
            obj.put("sdk_message", message);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
