/*
 * Bridges an HTML5 game page to native Android features, with one public method per call and
 * arguments passed positionally in a JSONArray. Most methods forward to the SDK_T singleton or to
 * the helper classes in the util, deviceInfo and payment packages, and hand back a string, boolean
 * or int. Arguments are read with optString, so a missing index becomes an empty string rather
 * than an error. ready() marks the SDK active and creates the store client that matches the
 * configured site id. The login methods wait on a background thread until the HTML activity
 * exists, and callback() returns results on the main thread.
 */
package com.ralrinix.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralrinix.sdk.deviceInfo.SdkDevice;
import com.ralrinix.sdk.deviceInfo.SdkNetwork;
import com.ralrinix.sdk.deviceInfo.SdkTelephony;
import com.ralrinix.sdk.util.AESUtils;
import com.ralrinix.sdk.util.LLXD_Logger;
import com.ralrinix.sdk.util.SdkAssetsUtils;
import com.ralrinix.sdk.util.SdkConstants;
import com.ralrinix.sdk.util.SdkFileUtils;
import com.ralrinix.sdk.util.SdkMd5Utils;
import com.ralrinix.sdk.util.SdkPhoneUtils;
import com.ralrinix.sdk.util.SdkPreferencesUtils;
import com.ralrinix.sdk.util.SdkUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * HTML5接口
 */
class SDK_HTML5Interface {

    /**
     * Runs the callback on the main looper, so the UI-thread work done by executeCallback does not
     * run on the caller's thread.
     */
    public void callback(final JSONArray params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Index 0 and index 1 are passed to executeCallback as its two arguments; if
                // either is missing it arrives as an empty string.
                SDK_T.getInstance().executeCallback(params.optString(0),params.optString(1));
            }
        });
    }

    // 获取客户端身份信息
    public String getSessionId(JSONArray params) {
        return SdkConstants.SDK_UUID;
    }

    // 获取设备安装唯一标识（首次调用时生成并保存）
    public String getInstallSerial(JSONArray params) {
        // The serial is read from and written to preferences through the game activity, so that
        // activity must already be set on SDK_T.
        String installSerial = SdkPreferencesUtils.getInstallSerial(SDK_T.getInstance().getGameActivity());
        // Both null and empty count as "not yet generated". A new UUID is stored on the first
        // call, and each later call returns that same value.
        if (TextUtils.isEmpty(installSerial)) {
            installSerial = SdkUtils.getCustomUUID();
            SdkPreferencesUtils.setInstallSerial(SDK_T.getInstance().getGameActivity(), installSerial);
        }
        return installSerial;
    }

    public String getMd5(JSONArray params) {
        // With no argument, optString yields an empty string, so the MD5 of the empty string is
        // returned.
        return SdkMd5Utils.MD5(params.optString(0));
    }

    public void ready(JSONArray params) {
        // Sets the SDK active before the store client is chosen.
        SDK_T.getInstance().setActive(true);

        //获取接口站点信息
        String siteId = SdkAssetsUtils.parseSiteId(SdkAssetsUtils.getAssets2String(SDK_T.getInstance().getGameActivity(),"LLXD_SDK.conf"));
        // The site id comes from the LLXD_SDK.conf asset. Only "4" and "5" select OneStore and
        // QooApp; "2" and any other value fall through to GoogleBilling303.
        LLXD_Logger.info("HTML5 ready completed." + siteId);

        //根据接口站点信息获取不同支付方式
        switch (siteId){
            //谷歌接口
            case "2":
                // Only the singleton is created here; each later payWith* call fetches it again
                // through getInstance.
                GoogleBilling303.getInstance(SDK_T.getInstance().getGameActivity());
                break;
            //韩国one接口
            case "4":
                OneStore.getInstance(SDK_T.getInstance().getGameActivity());
                break;
            //QooApp接口
            case "5":
                QooApp.getInstance(SDK_T.getInstance().getGameActivity());
                break;
            default:
                GoogleBilling303.getInstance(SDK_T.getInstance().getGameActivity());
                break;
        }

        // Runs after the store client is chosen, whatever the site id.
        SDK_T.getInstance().setGooglePlayConfig();
    }

    public boolean createActivity(JSONArray params) {
        return SDK_T.getInstance().createHtmlActivity();
    }

    public boolean finishActivity(JSONArray params) {
        return SDK_T.getInstance().finishHtmlActivity();
    }

    // 以下为悬浮按钮相关接口
    public void setAssistiveTouch(JSONArray params) {
        // Only a null params array disables the button. Any non-null array, even an empty one,
        // goes to the enable path.
        if (params == null) {
            disableAssistiveTouch(params);
        } else {
            enableAssistiveTouch(params);
        }
    }

    public void enableAssistiveTouch(JSONArray params) {
        if (SdkConstants.SDK_INST_EQUALS_LOCAL) {
            // The optString default is null here, not empty, so an empty array passes null to
            // setAssistiveTouch. Nothing happens unless SDK_INST_EQUALS_LOCAL is true.
            SDK_T.getInstance().setAssistiveTouch(params.optString(0, null));
        }
    }

    public void disableAssistiveTouch(JSONArray params) {
        SDK_T.getInstance().removeAssistiveTouch();
    }

    // 以下为文件操作相关接口
    public int fileExists(JSONArray params) {
        // Returns an int status from SdkFileUtils rather than a boolean.
        return SdkFileUtils.fileExists(params.optString(0));
    }

    public String aesEncrypt(JSONArray params) {
        // Index 0 is passed to AESUtils.encrypt as its first argument and index 1 as its second;
        // missing values become empty strings.
        return AESUtils.encrypt(params.optString(0), params.optString(1));
    }

    public String aesDecrypt(JSONArray params) {
        return AESUtils.decrypt(params.optString(0), params.optString(1));
    }

    public String getFiles(JSONArray params) {
        return SdkFileUtils.getFiles(params.optString(0));
    }

    /**
     * Any exception thrown by SdkFileUtils.readFile is passed on to the caller instead of being
     * caught here.
     */
    public String readFile(JSONArray params) throws Exception {
        return SdkFileUtils.readFile(params.optString(0));
    }

    public boolean writeFile(JSONArray params) throws Exception {
        return SdkFileUtils.writeFile(params.optString(0), params.optString(1));
    }

    public boolean appendFile(JSONArray params) throws Exception {
        return SdkFileUtils.appendFile(params.optString(0), params.optString(1));
    }

    public boolean deleteFile(JSONArray params) {
        return SdkFileUtils.deleteFile(params.optString(0));
    }

    // Android设备相关接口
    public void tip(JSONArray params) {
        // Uses the application context, so the toast does not depend on an activity being present.
        Toast.makeText(SDK_T.getInstance().getApplicationContext(), params.optString(0), Toast.LENGTH_SHORT).show();
    }

    public String getPackageDataPath(JSONArray params) {
        return SDK_T.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
    }

    public String getPackageName(JSONArray params) {
        return SDK_T.getInstance().getApplicationContext().getPackageName();
    }

    public String getPackageSignatureHash(JSONArray params) {
        return new SdkDevice(SDK_T.getInstance().getApplicationContext()).getPackageSignatureHash();
    }

    public String getPackageVersion(JSONArray params) {
        return new SdkDevice(SDK_T.getInstance().getApplicationContext()).getPackageVersion();
    }

    public String getExternalStoragePath(JSONArray params) {
        return new SdkDevice(SDK_T.getInstance().getApplicationContext()).getExternalStoragePath();
    }

    public String getPicturePath(JSONArray params) {
        // Returns the shared public Pictures directory, not a directory private to the app.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public String getDownloadPath(JSONArray params) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public String getDevice(JSONArray params) {
        return Build.MODEL;
    }

    /**
     * Creates a new SdkTelephony for each call; none of these reader objects are kept.
     */
    public String getIMEI(JSONArray params) {
        return new SdkTelephony(SDK_T.getInstance().getApplicationContext()).getIMEI();
    }

    public String getInstalledPackages(JSONArray params) {
        return new SdkDevice(SDK_T.getInstance().getApplicationContext()).getInstalledPackages();
    }

    public String getMACAddress(JSONArray params) {
        return new SdkNetwork(SDK_T.getInstance().getApplicationContext()).getMACAddress();
    }

    public String getMACAddresses(JSONArray params) {
        return new SdkNetwork(SDK_T.getInstance().getApplicationContext()).getMACAddresses();
    }

    public int getNetworkType(JSONArray params) {
        return new SdkNetwork(SDK_T.getInstance().getApplicationContext()).getNetworkType();
    }

    public String getSerialNumber(JSONArray params) {
        // Build.SERIAL is a platform constant and is read directly without a helper.
        return Build.SERIAL;
    }

    public String getSimOperator(JSONArray params) {
        return new SdkTelephony(SDK_T.getInstance().getApplicationContext()).getSimOperator();
    }

    public String getSimSerialNumber(JSONArray params) {
        return new SdkTelephony(SDK_T.getInstance().getApplicationContext()).getSimSerialNumber();
    }

    public String getSystemVersion(JSONArray params) {
        return Build.VERSION.RELEASE;
    }

    public void callPhone(JSONArray params) {
        SdkPhoneUtils.callPhone(SDK_T.getInstance().getApplicationContext(), params.optString(0));
    }

    public void sendMessage(JSONArray params) {
        SdkPhoneUtils.sendMessage(SDK_T.getInstance().getApplicationContext(), params.optString(0), params.optString(1));
    }

    public void openBrowser(JSONArray params) {
        SdkPhoneUtils.openBrowser(SDK_T.getInstance().getApplicationContext(), params.optString(0));
    }

    public void installPackageArchive(JSONArray params) {
        SdkPhoneUtils.installPackageArchive(SDK_T.getInstance().getApplicationContext(), params.optString(0));
    }

    public boolean uninstallPackage(JSONArray params) {
        return SdkPhoneUtils.uninstallPackage(SDK_T.getInstance().getApplicationContext(), params.optString(0));
    }

    /**
     * The guest, account and auto-login entries are read from preferences, and removed in the
     * methods below, through the game activity.
     */
    public String readEnjoyGuest(JSONArray params) {
        return SdkPreferencesUtils.getEnjoyGuest(SDK_T.getInstance().getGameActivity());
    }

    public boolean deleteEnjoyGuest(JSONArray params) {
        return SdkPreferencesUtils.removeEnjoyGuest(SDK_T.getInstance().getGameActivity());
    }

    public String readEnjoyAccount(JSONArray params) {
        return SdkPreferencesUtils.getEnjoyUser(SDK_T.getInstance().getGameActivity());
    }

    public boolean deleteEnjoyAccount(JSONArray params) {
        return SdkPreferencesUtils.removeEnjoyUser(SDK_T.getInstance().getGameActivity());
    }

    public String readEnjoyAutoLogin(JSONArray params) {
        return SdkPreferencesUtils.getEnjoyLoginStatus(SDK_T.getInstance().getGameActivity());
    }

    public boolean deleteEnjoyAutoLogin(JSONArray params) {
        return SdkPreferencesUtils.removeEnjoyLoginStatus(SDK_T.getInstance().getGameActivity());
    }

    public void dispatchLoginResult(JSONArray params) {
        // Passes the raw string at index 0 to the login listeners unchanged.
        LLXD_SDKListeners.getInstance().dispatch(LLXD_SDKListeners.TYPE_LOGIN, params.optString(0));
    }

    public void loginWithGoogle(JSONArray params) {

        // The wait runs on a new thread, so the caller is not blocked while the HTML activity is
        // still being created.
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Checks every 100 ms with no time limit. If the HTML activity never appears, this
                // thread keeps waiting; an interrupt is only logged and the loop goes on.
                while (SDK_T.getInstance().getHtmlActivity() == null){
                    LLXD_Logger.info("google login wait 100ms");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The login is started on the waiting thread, not on the main thread.
                GoogleLogin.getInstance(SDK_T.getInstance().getGameActivity()).login();

            }

        }).start();

        // Logged right after the thread starts, before the login has run.
        LLXD_Logger.info("google login end");
    }

    public void loginWithFaceBook(JSONArray params) {

        // Works the same way as loginWithGoogle, with the Facebook login in place of the Google
        // one.
        new Thread(new Runnable(){
            @Override
            public void run() {
                while (SDK_T.getInstance().getHtmlActivity() == null){
                    LLXD_Logger.info("facebook login wait 100ms");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                FaceBookLogin.getInstance(SDK_T.getInstance().getGameActivity()).login();

            }

        }).start();

        LLXD_Logger.info("facebook login end");
    }

    public void payWithGoogle(JSONArray params) {
        // Only a JSONException is caught here; any other exception from pay reaches the caller.
        try {
            GoogleBilling303.getInstance(SDK_T.getInstance().getGameActivity()).pay(params.optString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void payWithOneStore(JSONArray params) {
        try {
            // Catches every exception, so a failed OneStore payment is only printed and the caller
            // gets no result.
            OneStore.getInstance(SDK_T.getInstance().getGameActivity()).pay(params.optString(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void payWithQoo(JSONArray params) {
        // Has no try block, so anything QooApp.pay throws reaches the caller.
        QooApp.getInstance(SDK_T.getInstance().getGameActivity()).pay(params.optString(0));
    }

    public String getDeviceLanguage(JSONArray params) {
        Activity activity = SDK_T.getInstance().getGameActivity();
        Locale locale;
        // From Android N on, the first entry in the locale list is used; older versions read the
        // single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = activity.getResources().getConfiguration().getLocales();
            locale = localeList.get(0);
        } else {
            locale = activity.getResources().getConfiguration().locale;
        }

        String language = locale.getLanguage();
        // Only Chinese gets a region suffix: zh-HK gives "zh-hk", zh-TW gives "zh-tw", and any
        // other zh region, such as zh-SG, becomes "zh-cn".
        if(language.equalsIgnoreCase("zh")){
            String country = locale.getCountry();
            if(country.equalsIgnoreCase("hk") || country.equalsIgnoreCase("tw")){
                return String.format("%s-%s", language, country.toLowerCase());
            }
            else{
                return "zh-cn";
            }
        }

        // All other languages return the bare language code, so en-US gives "en".
        return language;
    }

    public void googleReview(JSONArray params) {
        // Fetches the GoogleReview singleton for the game activity and calls show on it.
        GoogleReview.getInstance(SDK_T.getInstance().getGameActivity()).show();
    }

    public String getSystem(JSONArray params) {
        return "Android";
    }

    public String getVersion(JSONArray params) {
        // Both values are fixed strings; they do not come from the device or the package.
        return "1.0";
    }

}
