package cn.bridera.album.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 预加载 X5 内核（影集网页用），加载完就停止。
 */
public class FirstLoadingX5Service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		QbSdk.preInit(getApplicationContext(), new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean isX5Core) {
				stopSelf();
			}

			@Override
			public void onCoreInitFinished() {
			}
		});
		return START_NOT_STICKY;
	}
}
