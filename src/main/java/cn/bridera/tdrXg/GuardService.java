package cn.bridera.tdrXg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GuardService extends Service {

    public int onStartCommand(Intent intent, int flags, int startId) {
        NativeGuard.start(getApplicationContext(), intent, 0);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
