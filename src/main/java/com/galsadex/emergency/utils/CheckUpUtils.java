/*
 * Checks for a newer app version by fetching an XML update description over HTTP and comparing its
 * version with the installed versionName, and launches the system installer for a downloaded APK.
 * chekupVersion opens the connection, passes the stream to parse, and then compares the versions
 * with compareVersion. Any exception is logged and leaves the default UpdateInfo as the result.
 * Because the request does network I/O on the calling thread, calling it on Android's main thread
 * fails and that failure is only logged.
 */
package com.galsadex.emergency.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Xml;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.bean.UpdateInfo;
import com.galsadex.emergency.constvalue.HttpRequest;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查: 读取更新服务器上的 updateinfo.xml, 与本应用的 versionName 比较
 */
public class CheckUpUtils {

    /**
     * Runs the request on the calling thread. Returns the update info when the server's version is
     * newer than the installed one; otherwise (or on any failure) an UpdateInfo with an empty url.
     */
    public UpdateInfo chekupVersion() {
        UpdateInfo updateInfo = new UpdateInfo();
        HttpURLConnection conn = null;
        try {
            // The request URL is the update path followed by GETVERSION; connecting and reading
            // each time out after 5 seconds.
            conn = (HttpURLConnection) new URL(HttpRequest.getUPDATEPATH() + HttpRequest.GETVERSION).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream is = conn.getInputStream();
            UpdateInfo remote = parse(is);
            is.close();
            Context context = MyApplication.getInstance();
            String local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Only a strictly newer remote version replaces the default result; an equal or older
            // one leaves it in place.
            if (compareVersion(remote.getVersion(), local) > 0) {
                updateInfo = remote;
            }
        } catch (Exception e) {
            android.util.Log.e("CheckUpUtils", "chekupVersion", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return updateInfo;
    }

    private UpdateInfo parse(InputStream is) throws Exception {
        UpdateInfo info = new UpdateInfo();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        // Visits every start tag at any depth, so a repeated element overwrites the earlier value.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("version".equals(name)) {
                // nextText reads the element's text and moves on to its end tag; trim removes the
                // whitespace around the value.
                info.setVersion(parser.nextText().trim());
            } else if ("url".equals(name)) {
                info.setUrl(parser.nextText().trim());
            } else if ("description".equals(name)) {
                info.setDescription(parser.nextText().trim());
            }
        }
        return info;
    }

    /**
     * 按点分数字比较版本号, 例如 "1.10" > "1.9" > "1.0"
     */
    private int compareVersion(String v1, String v2) {
        // The dot is escaped because split takes a regular expression.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // Missing parts count as 0, so "1.0" equals "1"; for "1.10" against "1.9", 10 > 9 gives 1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // A non-numeric part such as "2beta" counts as 0.
            return 0;
        }
    }

    /**
     * 安装下载好的安装包
     */
    public void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start from a non-Activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an installer the call only logs and returns.
            android.util.Log.e("CheckUpUtils", "no installer for " + file, e);
        }
    }
}
