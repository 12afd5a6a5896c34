package app.pelvivex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.pelvivex.cash.MainActivity;

public class Tools {
    //确定后退出程序
    public static void alertExitApp(Context context, String msg) {
        System.out.println("---alertExitApp:" + msg);
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MainActivity.INSTANCE.mHandler.sendEmptyMessage(MainActivity.ExitApp);
                    }
                })
                .show();
    }

    public static void alertError(Context context, String msg) {
        System.out.println("---alertError:" + msg);
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //局域网内有其它场所的设备，确定后退出程序
    public static void alertHasOther(Context context, String msg) {
        alertExitApp(context, msg);
    }
}
