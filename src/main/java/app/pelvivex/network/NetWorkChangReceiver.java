package app.pelvivex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.pelvivex.cash.MainActivity;

public class NetWorkChangReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int state = NetUtil.isNetworkAvailable();
        System.out.println("---NetWorkChangReceiver:" + state);
        MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.NetWorkStateChange, state));
    }
}
