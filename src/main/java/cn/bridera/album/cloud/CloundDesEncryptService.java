/*
 * Runs the inherited rename pass, then stops itself instead of starting CompressPhotoService.
 */
package cn.bridera.album.cloud;

/**
 * 同步后的文件名整理：从云端下载来的照片带着云端的名字，按本地密码设置改回（同 CloundEncryptService），
 * 不再开始同步。
 */
public class CloundDesEncryptService extends CloundEncryptService {

	@Override
	protected void afterRename(int compress) {
		stopSelf();
	}
}
