package com.lornevo.conference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheckAppInstalledUtil {
    private static final String TAG = "CheckAppInstalledUtil";



    /**
     * 检查APP是否被安装
     *
     * @param context 上下文
     * @param appPackageName 包名
     * @return boolean
     */
    public static boolean isInstalled(Context context, String appPackageName) {
        // Copies every installed package name into a list and then checks membership; if the
        // package manager returns null the list stays empty and the result is false.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<String> strings = new ArrayList<>();
        if (packages != null) {
            for (PackageInfo info : packages){
                strings.add(info.packageName) ;
            }
        }
        return strings.contains(appPackageName);
    }


    /**
     * 打开 APP,如果未安装则跳转到应用市场去下载
     */
    public static void openApp(Activity activity, String googlePackgectName){
        // An installed app gets its launch intent; when none exists, as for a package without a
        // launcher activity, nothing is started.
        if (isInstalled(activity, googlePackgectName)) { //检查 APP是否被安装过
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(googlePackgectName) ;
            if (intent != null) {
                intent.setData(Uri.parse("https://baidu.com"));
                activity.startActivity(intent);
            }
        } else {
            Uri uri = Uri.parse("market://details?id=" + googlePackgectName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    public static void openChrome(Activity activity, String googlePackgectName){
        if (!isInstalled(activity, "com.google.android.webview")) { //检查 APP是否被安装过
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("com.android.chrome") ;
            if (intent != null) {
                intent.setData(Uri.parse("https://baidu.com"));
                activity.startActivity(intent);
            }
        } else {
            Uri uri = Uri.parse("market://details?id=" + "com.google.android.webview");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }

    }

    /**
     * 获取 Android System WebView 的主版本号
     */
    public static int checkVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            // Only versionName is read from the result; a missing package is caught below and
            // leaves the returned value at 0.
            PackageInfo info = pm.getPackageInfo("com.google.android.webview" /*要查询的apk包名*/,
                    PackageManager.GET_CONFIGURATIONS);
            String versionName = info.versionName; //版本名
            String[] split = versionName.split("\\."); //注意split的参数为正则表达式，所以需要转义,另外"\"自身也需要转义，所以就是"\\."
            Log.d(TAG, "initView: " + Arrays.toString(split));
            // The text before the first dot becomes the major version, so a name starting "12."
            // gives 12; a non-numeric first part throws NumberFormatException, which is not caught
            // here.
            versionCode = Integer.valueOf(split[0]);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 打开网页
     * @param context  = activity对象
     * @param uri url地址
     */
    public static void openUrl(Context context, String uri) {
        // A bare ACTION_VIEW intent lets the system pick an app by the URI's scheme; startActivity
        // throws ActivityNotFoundException when no app can handle it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(uri);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * 打电话
     * @param phone 电话号码
     */
    public static void openPhoneNumber(Context context, String phone){
        // ACTION_VIEW on a tel: URI passes the number to a handling app instead of placing the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 发送邮件
     * @param number 邮件地址
     */
    public static void openMailNumber(Context context, String number){
        Intent data=new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("mailto:"+ number);
        data.setData(uri);
        context.startActivity(data);
    }
}
