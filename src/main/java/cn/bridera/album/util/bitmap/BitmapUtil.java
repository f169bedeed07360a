/*
 * Decodes, orients, resizes and writes JPEG or other images for caches, album covers, video frames
 * and uploads. The private decode helper samples by a power of two and then applies the EXIF
 * rotation; createThumbnail and compressPhoto both use it. saveBitmapThumbnail, saveImage,
 * createThumbnail and compressPhoto all save through write, which compresses to a file and logs
 * any IOException instead of throwing it. decodeToFit only samples and does not rotate.
 */
package cn.bridera.album.util.bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import cn.bridera.album.util.Utils;

/**
 * 缩略图、压缩和保存图片
 */
public class BitmapUtil {

	/**
	 * 把缩略图保存到 Utils.thumbnail_dir/fileName（视频缩略图缓存）；bm 为空时不保存
	 */
	public static void saveBitmapThumbnail(Bitmap bm, String fileName) {
		if (bm == null || fileName == null) {
			return;
		}
		File dir = new File(Utils.thumbnail_dir);
		// The result of mkdirs is not checked. If the folder cannot be made, write fails to open
		// the file and only logs.
		dir.mkdirs();
		try {
			// createNewFile does nothing when the marker already exists.
			new File(Utils.thumbnail_nomedia).createNewFile();
		} catch (IOException e) {
			// .nomedia 不是必须的
		}
		write(bm, Bitmap.CompressFormat.JPEG, 80, new File(dir, fileName));
	}

	/**
	 * 把图片保存到完整路径；bm 为空或路径为空时不保存
	 */
	public static void saveImage(Bitmap bm, String path) {
		if (bm == null || path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		write(bm, Bitmap.CompressFormat.JPEG, 90, file);
	}

	/**
	 * 生成相册封面缩略图：按 EXIF 摆正，居中裁剪并缩放到 width x height，存为 JPEG
	 */
	public static void createThumbnail(String src, String dest, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		// Sampling against the larger target side keeps the decoded shorter side at least that
		// large when the source allows it, so the crop below is not enlarged.
		Bitmap bitmap = decode(src, Math.max(width, height));
		if (bitmap == null) {
			return;
		}
		// The larger ratio makes the scaled image cover both target sides, and the crop is the
		// centred source area with the target's shape. For example, a 1000x800 bitmap with a
		// 200x200 target gives scale 0.25, so an 800x800 crop starting at x=100 is cut and scaled
		// to 200x200.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int cropW = Math.min(bitmap.getWidth(), Math.round(width / scale));
		int cropH = Math.min(bitmap.getHeight(), Math.round(height / scale));
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropW) / 2, (bitmap.getHeight() - cropH) / 2,
				cropW, cropH);
		Bitmap thumb = Bitmap.createScaledBitmap(cropped, width, height, true);
		File file = new File(dest);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		write(thumb, Bitmap.CompressFormat.JPEG, 90, file);
	}

	/**
	 * 压缩成合成视频用的图片：按 EXIF 摆正，长边不超过 1280
	 */
	public static void compressPhoto(String src, String dest, Bitmap.CompressFormat format) {
		// decode keeps the shorter side at or above 1280, so the long side can still be larger and
		// is scaled below.
		Bitmap bitmap = decode(src, 1280);
		if (bitmap == null) {
			return;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > 1280) {
			// For example, 2560x1920 decodes at sample 1, then s = 0.5 gives 1280x960.
			float s = 1280f / longSide;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * s),
					Math.round(bitmap.getHeight() * s), true);
		}
		File file = new File(dest);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		write(bitmap, format, 90, file);
	}

	/**
	 * 上传云端前压缩：宽度 2880 以上缩到 1/2 并用 95 质量，其余只用 95 质量重新编码；
	 * 先编码到内存再写，dest 可与 src 相同（原地压缩）。结果不比原文件小时不写。
	 */
	public static void OSScompressPhoto(Context context, String src, String dest, Bitmap.CompressFormat format) {
		// The size is the displayed size with EXIF 90/270 already swapped, so the 2880 check uses
		// the width as shown. A width of 0 means the file is missing or cannot be decoded.
		Size size = MyBitmapUtil.getBitMapSize(src);
		if (size.getWidth() <= 0) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves both sides.
		options.inSampleSize = size.getWidth() >= 2880 ? 2 : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			return;
		}
		bitmap = rotate(bitmap, src);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoding into memory first means the source has been fully read before dest is opened.
		// This is what lets dest equal src.
		bitmap.compress(format, 95, out);
		File srcFile = new File(src);
		// The not-smaller check only applies to in-place compression. A different dest is always
		// written.
		if (src.equals(dest) && out.size() >= srcFile.length()) {
			Log.i("BitmapUtil", "压缩后不更小，保留原图 " + src);
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(dest);
			try {
				fos.write(out.toByteArray());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e("BitmapUtil", "写入失败 " + dest, e);
		}
	}

	/** 按宽高缩小解码（2 的幂采样），让大图看满屏幕又不占满内存；宽高不大于 0 时原样解码 */
	public static Bitmap decodeToFit(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while halving again would leave either side at or above the target.
		// For example, 4000x3000 fit to 1080x1920 stops at sample 2, giving 2000x1500. Requiring a
		// positive width and height keeps the loop from running forever.
		while (width > 0 && height > 0
				&& (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按目标边长采样解码，并按 EXIF 摆正 */
	private static Bitmap decode(String path, int target) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample doubles while halving again leaves the shorter side at or above the target.
		// For example, 4000x3000 with target 1280 stops at sample 2, giving 2000x1500.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= target) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : rotate(bitmap, path);
	}

	/** 按 EXIF 方向旋转 */
	private static Bitmap rotate(Bitmap bitmap, String path) {
		int degree = 0;
		try {
			// A missing orientation tag reads as normal, so no rotation is applied.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			// 没有 EXIF 不旋转
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		// Returns a new rotated bitmap with width and height swapped for 90 and 270 degrees.
		// Filtering smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The stream is closed in finally even if compress throws. Any IOException from opening or
	 * closing is only logged.
	 */
	private static void write(Bitmap bm, Bitmap.CompressFormat format, int quality, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bm.compress(format, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("BitmapUtil", "保存失败 " + file, e);
		}
	}
}
