package cn.bridera.album.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.BPhotoMemoService;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.BPhoto;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.List;

/**
 * 同步前的文件名整理：按本地密码设置（同 service/EncryptService）给待同步的照片和相册照片改名，
 * 照片表和同步表里的路径一起改，然后把 "compress" 交给 CompressPhotoService 开始同步。
 */
public class CloundEncryptService extends Service {

	private PhotoDatabase mPhotoDatabase;
	private AlbumDatabase mAlbumDatabase;
	private BPhotoMemoService bMemoService;
	private SharedPreferences setting;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPhotoDatabase = new PhotoDatabase(this);
		mAlbumDatabase = new AlbumDatabase(this);
		bMemoService = new BPhotoMemoService(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setting = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		try {
			renameAll();
		} catch (Exception e) {
			Utils.i(e.toString());
		}
		afterRename(intent == null ? 0 : intent.getIntExtra("compress", 0));
		return START_NOT_STICKY;
	}

	/** 改名之后：开始压缩 → 下载 → 上传 */
	protected void afterRename(int compress) {
		Intent service = new Intent(this, CompressPhotoService.class);
		service.putExtra("compress", compress);
		startService(service);
		stopSelf();
	}

	/** 相册 album 的照片按设置是否该是加密名 */
	private boolean shouldEncrypt(long album) {
		if (TextUtils.isEmpty(setting.getString("password", ""))) {
			return false;
		}
		if (setting.getInt("password_object", 1) == 0) {
			return mAlbumDatabase.isNeedEncrypt(album);
		}
		return true;
	}

	/** 按设置应有的文件名；无 '.' 的名字是加密名 */
	private String targetName(String name, boolean encrypt) {
		if (encrypt && name.contains(".")) {
			return Encryption.encrypt(name);
		}
		if (!encrypt && !name.contains(".")) {
			return Encryption.desEncrypt(name);
		}
		return name;
	}

	private void renameAll() {
		// 同步表：文件可能已删除（待删除的记录），路径照样改，云端的名字才对得上
		List<BPhoto> backups = bMemoService.findOSSBMemoBackup();
		for (BPhoto b : backups) {
			if (b.getAlbum() <= 0 || b.getPath() == null) {
				continue;
			}
			File file = new File(b.getPath());
			String name = targetName(file.getName(), shouldEncrypt(b.getAlbum()));
			if (!name.equals(file.getName())) {
				File newFile = new File(file.getParent(), name);
				if (file.exists()) {
					file.renameTo(newFile);
				}
				bMemoService.UpdateOssPhotoBackup(newFile.getPath(), b.getPath());
			}
		}
		// 照片表：视频（type 1）不改名
		List<Photo> photos = mPhotoDatabase.findAllPhotos();
		for (Photo p : photos) {
			if (p.getType() == 1 || p.getPath() == null) {
				continue;
			}
			File file = new File(p.getPath());
			String name = targetName(file.getName(), shouldEncrypt(p.getAlbum()));
			if (!name.equals(file.getName())) {
				File newFile = new File(file.getParent(), name);
				if (file.exists()) {
					file.renameTo(newFile);
				}
				p.setPath(newFile.getPath());
				mPhotoDatabase.updatePhoto(p);
			}
		}
	}
}
