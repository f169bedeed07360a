/*
 * Moves the photos returned by PhotoDatabase.findCopyPhoto into Utils.DCIM_ALBUM_DIR and rewrites
 * their stored paths. Every start reloads that list and either stops or calls copypic, which
 * copies the list and works through it on AsyncTask.SERIAL_EXECUTOR, so passes from repeated
 * starts run one after another. For each file the source is copied, the photo and OSS rows are
 * pointed at the copy, and the source is deleted only after the copy exists and is non-empty. The
 * service stops itself when the pass ends.
 */
package cn.bridera.album.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CopyFileService extends Service {
	private PhotoDatabase mPhotoDatabase;
	private List<Photo> photoList;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		photoList = new ArrayList<Photo>();
		mPhotoDatabase = new PhotoDatabase(CopyFileService.this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		photoList.clear();
		photoList.addAll(mPhotoDatabase.findCopyPhoto());
		Log.e("msgs", "开始copy服务photoList-size:" + photoList.size());
		if (photoList.size() <= 0) {
			stopSelf();
		} else {
			copypic();
		}

		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private void copypic() {
		// A private copy is taken because onStartCommand clears and refills the field on the next
		// start while this task may still be iterating.
		final List<Photo> photoList = new ArrayList<Photo>(this.photoList);
		new AsyncTask<Void, Void, Boolean>() {
			private PhotoDatabase mPhotoDatabase = new PhotoDatabase(CopyFileService.this);

			@Override
			protected Boolean doInBackground(Void... params) {
				for (int i = 0; i < photoList.size(); i++) {
					Log.e("msgs", "copy-start:第" + i + "=" + photoList.get(i).getPath());
					File oldFile = new File(photoList.get(i).getPath());
					if (oldFile.exists()) {
						// A file without an extension is first renamed in place to the
						// Encryption.desEncrypt form of its name, and both tables are moved from
						// the old path to the new one before copying.
						if (!oldFile.getName().contains(".")) {// 不含文件格式
							File newFile = new File(oldFile.getParent(), Encryption.desEncrypt(oldFile.getName()));
							oldFile.renameTo(newFile);
							mPhotoDatabase.updatePhoto(newFile.getPath(), photoList.get(i).getPath());
							mPhotoDatabase = new PhotoDatabase(CopyFileService.this);
							// 更新oss->photo中的path
							mPhotoDatabase.updateOSSCopyPhoto(newFile.getPath(), photoList.get(i).getPath());

							// From here the renamed file is the copy source and the path used for
							// the later database updates.
							oldFile = new File(newFile.getPath());
						}
						try {
							File camernewFile = new File(Utils.DCIM_ALBUM_DIR + oldFile.getName());
							// An existing file of the same name in DCIM_ALBUM_DIR is not
							// overwritten; a numbered name is used instead.
							for (int n = 1; camernewFile.exists(); n++) {
								// For example, if photo.jpg is taken, 1_photo.jpg is tried, then
								// 2_photo.jpg, until a free name is found.
								camernewFile = new File(Utils.DCIM_ALBUM_DIR + n + "_" + oldFile.getName());
							}
							if (!camernewFile.exists()) {
								FileInputStream fis = new FileInputStream(oldFile);
								try {
									FileOutputStream fos = new FileOutputStream(camernewFile);
									try {
										// Copies in 100 KB chunks, writing only the bytes returned
										// by each read.
										byte[] bt = new byte[1024 * 100];

										while (true) {
											int readLine = fis.read(bt);
											if (readLine == -1) {
												break;
											}

											fos.write(bt, 0, readLine);
										}
										fos.flush();
									} finally {
										fos.close();
									}
								} catch (Exception e) {
									// A failed copy deletes the partial target and rethrows to the
									// outer catch. That catch logs the error and moves on, leaving
									// the source file and its rows unchanged.
									camernewFile.delete();
									throw e;
								} finally {
									fis.close();
								}

							}

							File ieFile = new File(camernewFile.getPath());
							// 判断Copy文件是否已经拷贝完
							if (ieFile.exists() && ieFile.length() > 0) {
								mPhotoDatabase = new PhotoDatabase(CopyFileService.this);
								mPhotoDatabase.updateCopyPhoto(ieFile.getPath(), ieFile.getName(), oldFile.getPath());
								mPhotoDatabase = new PhotoDatabase(CopyFileService.this);
								mPhotoDatabase.updateOSSCopyPhoto(ieFile.getPath(), oldFile.getPath());
								// The source is deleted only after both tables point at the copy,
								// so the copy plus delete acts as a move.
								oldFile.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				stopSelf();

			}

		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

}
