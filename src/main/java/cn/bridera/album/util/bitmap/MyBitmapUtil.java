/*
 * Reads an image's displayed width and height without decoding its pixels: a bounds-only decode
 * gives the stored size, and an EXIF rotation of 90 or 270 degrees swaps it.
 */
package cn.bridera.album.util.bitmap;

import java.io.File;
import java.io.IOException;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

/**
 * 读取图片尺寸
 */
public class MyBitmapUtil {

	/**
	 * 获取图片显示尺寸：EXIF 旋转 90/270 度时宽高对调；文件不存在或无法解码时为 0x0
	 */
	public static Size getBitMapSize(String path) {
		if (path == null || !new File(path).isFile()) {
			return new Size(0, 0);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// outWidth and outHeight are -1 when decoding fails, so they are clamped to 0.
		int width = Math.max(options.outWidth, 0);
		int height = Math.max(options.outHeight, 0);
		int orientation = ExifInterface.ORIENTATION_UNDEFINED;
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			// 没有 EXIF 按原方向
		}
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return new Size(height, width);
		}
		return new Size(width, height);
	}
}
