/*
 * Runs the EncryptService rename pass in onStart and then calls afterRename with the intent's
 * "compress" extra. The base afterRename starts CompressPhotoService with that value and stops
 * this service; a subclass can override it to stop without syncing.
 */
package cn.bridera.album.cloud;

import android.content.Intent;

import cn.bridera.album.service.EncryptService;
import cn.bridera.album.util.Utils;

/**
 * 同步前的文件名整理：按本地密码设置给照片改名（就是 service/EncryptService 的那一遍，
 * 照片表和同步表里的路径一起改），然后把 "compress" 交给 CompressPhotoService 开始同步。
 */
public class CloundEncryptService extends EncryptService {

	@Override
	public void onStart(Intent intent, int startId) {
		// Any exception from the rename is only logged, so afterRename still runs and the next
		// step starts either way.
		try {
			super.onStart(intent, startId);
		} catch (Exception e) {
			Utils.i(e.toString());
		}
		// A null intent gives compress 0 rather than a NullPointerException.
		afterRename(intent == null ? 0 : intent.getIntExtra("compress", 0));
	}

	/** 改名之后：开始压缩 → 下载 → 上传 */
	protected void afterRename(int compress) {
		Intent service = new Intent(this, CompressPhotoService.class);
		service.putExtra("compress", compress);
		startService(service);
		// Runs after startService, so the hand-off is already queued when this service stops.
		stopSelf();
	}
}
