/*
 * Builds the app's confirmation and choice dialogs; each one is shown at once and no state is kept
 * between calls. The quit dialogs cancel the notification posted under the desk_icon id and then
 * exit through the app manager. The logout dialogs cancel the same notification and open the login
 * screen. The two list dialogs send a catheterization-room request or confirmation for a given SOS
 * and doctor. The update dialog turns escaped line breaks in the release notes into real ones and
 * starts a download. The AlertDialog and MDialog versions of quit and logout do the same work
 * through different dialog classes.
 */
package com.galsadex.emergency.widgets;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.UpdateInfo;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.MDialog;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.activity.LoginActivity;

public class DialogHelper {
    /**
     * 弹出AlertDialog
     */
    public void AlertDialogBuilder(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.dialog_title_notify))
                .setMessage(context.getResources().getString(R.string.dialog_content_quit))
                .setPositiveButton(context.getResources().getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // cancel removes only a notification that was posted with this same id,
                        // and it does nothing if no such notification is showing.
                        manager.cancel(R.drawable.desk_icon);
                        // The notification is cleared before exiting, so its status bar entry does
                        // not outlive the app.
                        MyApplication.getAppManager().AppExit();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 显示自定义的模态框 MDialog
     */
    public void MDialogBuild(final Context context) {

        // MDialog counterpart of AlertDialogBuilder; the quit steps run in the positive listener
        // after its inherited onClick.
        new MDialog().build(context, "退出", "你确定退出扁鹊飞救？").setPositiveButton("", new MDialog.MOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(R.drawable.desk_icon);
                MyApplication.getAppManager().AppExit();
            }
        }).setNegativeButton("", new MDialog.MOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        }).show();
    }

    /**
     * 显示启动导管室措施的选择列表
     */
    public void MDialogBuildInternational(final Context context, final int sosId, final int doctorId) {
        new MDialog().building(context, "请选择启动导管室措施").setPositiveItemType(new MDialog.MItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                // Each row sends a measure code of position + 1, so the first row sends 1. The row
                // at position 4 sends nothing.
                if (position != 4) {
                    DataSender.getInstance().applyCatheterizationRoom(sosId, doctorId, position + 1);
                }
            }
        }).show();
    }

    /**
     * 显示导管室确认启动措施的选择列表
     */
    public void MDialogBuildSucceed(final Context context, final int sosId, final int doctorid) {
        new MDialog().building(context, "请选择导管室确认启动措施").setPositiveItemType(new MDialog.MItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                // Same mapping as the launch list: position 2 sends 3, and position 4 sends
                // nothing.
                if (position != 4) {
                    DataSender.getInstance().confirmCatheterizationRoom(sosId, doctorid, position + 1);
                }
            }
        }).show();
    }

    /**
     * 弹出的对话框---退出帐号
     * AlertDialog
     */
    public void ExitAlertDialogBuilder(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.dialog_title_notify))
                .setMessage(context.getResources().getString(R.string.dialog_content_quit_account))
                .setPositiveButton(context.getResources().getString(R.string.dialog_ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(R.drawable.desk_icon);
                        // Logout only opens the login screen; unlike the quit dialogs it does not
                        // call AppExit.
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }).setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 模态框---退出帐号
     */
    public void ExitMDialogBuild(final Context context) {
        // MDialog version of ExitAlertDialogBuilder, with the same logout steps in its positive
        // listener.
        new MDialog().build(context, "确定", context.getResources().getString(R.string.dialog_content_quit_account)).setPositiveButton("", new MDialog.MOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(R.drawable.desk_icon);
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        }).setNegativeButton("取消", new MDialog.MOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        }).show();
    }

    /**
     * 显示版本更新模态框
     */
    public void upDateBuild(final BaseActivity context, final UpdateInfo updateInfo) {
        // The regex \\\\n matches a literal backslash followed by n, so escaped line breaks in the
        // description become real ones. For example, the text a\nb splits into a and b.
        String[] str = updateInfo.getDescription().split("\\\\n");
        String con = "";
        // Every piece, the last one included, is followed by a newline, so a\nb becomes "a",
        // newline, "b", newline. A description without the sequence is shown whole, with one
        // trailing newline.
        for (String string : str) {
            con += string + "\n";
        }
        new MDialog().build(context, "版本更新", "发现新版本,是否更新？\n" + con).setPositiveButton("", new MDialog.MOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                context.download(updateInfo.getUrl());
                // The update flag is set on both buttons, so it ends up true whichever button is
                // pressed.
                MyApplication.getInstance().setUpdate(true);
            }
        }).setNegativeButton("取消", new MDialog.MOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                MyApplication.getInstance().setUpdate(true);
            }
        }).show();
    }
}
