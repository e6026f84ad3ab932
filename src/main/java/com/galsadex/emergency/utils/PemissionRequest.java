/*
 * Lazily created singleton that checks and requests Android runtime permissions and reports the
 * outcome to one stored RPermissionCallback. requestMultiPermission stores the callback and either
 * reports a grant at once or starts a request. The activity then passes its permission-result data
 * to handlerPermissionResult, which calls onPermissionGrant or onPermissionDeny. Only the most
 * recently set callback is kept, so overlapping requests all report to the last one.
 */
package com.galsadex.emergency.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.HashSet;

/** 单例
 * 使用步骤
 * 1.PemissionRequest.getInstance().checkBuildVersion()
 * 2.PemissionRequest.getInstance().requestPermission()
 * 3.PemissionRequest.getInstance().setPermissionCallback()
 * 4.PemissionRequest.getInstance().handlerPermissionResult()
 */
public class PemissionRequest {
    private static PemissionRequest pemissionRequest = null;
    public static final int PEMISSION_RECORD_AUDIO = 0;
    public static final int PEMISSION_OPEN_ABLUM = 1;
    public static final int PEMISSION_TAKE_PHOTO = 2;
    private RPermissionCallback locakCallback;

    private PemissionRequest() {
    }

    public static PemissionRequest getInstance() {
        if (pemissionRequest == null) {
            pemissionRequest = new PemissionRequest();

        }
        return pemissionRequest;
    }

    /**
     * Runtime permission requests apply from API 23 onward.
     */
    public boolean checkBuildVersion() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public void setPermissionCallback(RPermissionCallback pCallback) {
        locakCallback = pCallback;
    }

    /**
     * True when every permission in per is granted; an empty array gives true.
     */
    public boolean checkMultiPermission(Activity context, String[] per) {
        HashSet<String> noGrantedSet = new HashSet<>();
        for (String p : per) {
            if (ActivityCompat.checkSelfPermission(context,
                    p) != PackageManager.PERMISSION_GRANTED) {
                noGrantedSet.add(p);
            }
        }
        return noGrantedSet.size() <= 0 ? true : false;
    }

    /**
     * If any permission is missing, the whole array is requested, not only the missing ones. If
     * none is missing, the callback fires at once and no dialog is shown.
     */
    public void requestMultiPermission(Activity context, String[] per,int requestCode, RPermissionCallback locakCallback) {
        HashSet<String> noGrantedSet = new HashSet<>();
        this.locakCallback = locakCallback;
        for (String p : per) {
            if (ContextCompat.checkSelfPermission(context,
                    p) != PackageManager.PERMISSION_GRANTED) {
                noGrantedSet.add(p);
            }
        }
        if (noGrantedSet.size() > 0) {//有权限没有通过，需要申请
            requestPermission(context, per, requestCode);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            if (this.locakCallback != null) {
                this.locakCallback.onPermissionGrant(requestCode, per);
            }
        }
    }

    /**
     * True only when every entry is granted. An empty array gives true.
     */
    private boolean grantResultsAllGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        return allGranted;
    }

    public void handlerPermissionResult(int requestCode,
                                        @NonNull String[] permissions,
                                        @NonNull int[] grantResults) {
        if (this.locakCallback != null) {
            // A grant needs one result per permission, all of them granted. For example, two
            // permissions with results GRANTED and DENIED go to onPermissionDeny.
            if (grantResults.length == permissions.length && grantResultsAllGranted(grantResults)) {
                this.locakCallback.onPermissionGrant(requestCode, permissions);
            } else {
                this.locakCallback.onPermissionDeny(requestCode, permissions,
                        grantResults);
            }
        }

    }

    /**
     * Only permission[0] decides the path, so the array must not be empty. The dialog text uses
     * the part after the last dot, such as RECORD_AUDIO for android.permission.RECORD_AUDIO.
     * Pressing Cancel requests nothing, so no callback follows.
     */
    public void requestPermission(final Activity context, final String[] permission, final int permissionRequestCode) {
        //仅在无需显示权限说明时弹框申请
        if (!ActivityCompat.shouldShowRequestPermissionRationale(context,
                permission[0])) {

            String[] titles = permission[0].split("\\.");
            new AlertDialog.Builder(context)
                    .setMessage("你需要启动权限" + titles[titles.length - 1])
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ActivityCompat.requestPermissions(context,
                                            permission,
                                            permissionRequestCode);
                                }
                            })
                    .setNegativeButton("Cancel", null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(context, permission,
                    permissionRequestCode);
        }


    }


    /**
     * Declares the same methods as RPermissionCallback, but this class's methods accept only
     * RPermissionCallback.
     */
    public interface PermissionStatusCallback {

        void onPermissionDeny(int requestCode, @NonNull String[]
                permissions, @NonNull int[] grantResults);

        void onPermissionGrant(int requestCode, @NonNull String[]
                permissions);
    }
/**
 * Receives the outcome either from requestMultiPermission, with the requested array, or from
 * handlerPermissionResult, with the arrays the system returned.
 */
public interface RPermissionCallback{
    void onPermissionDeny(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults);

    void onPermissionGrant(int requestCode, @NonNull String[]
            permissions);
}
}
