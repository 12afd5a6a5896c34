package app.pelvivex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.xutils.x;

public class NetUtil {
    public static boolean isNetworkConnected() {
        return isNetworkAvailable() > 0;
    }

    //0 无网络，1 WiFi，2 其它网络(移动、以太网等)
    public static int isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) x.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 2;
    }
}
