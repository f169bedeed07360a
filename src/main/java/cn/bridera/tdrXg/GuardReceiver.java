package cn.bridera.tdrXg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GuardReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        NativeGuard.start(context, intent, 1);
    }
}
