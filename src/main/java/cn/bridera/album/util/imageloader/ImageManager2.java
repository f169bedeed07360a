/*
 * Loads local images into ImageViews away from the UI thread. displayImage tags the view with a
 * path-and-size key and shows a cached bitmap right away, or else shows the placeholder and queues
 * a decode on two worker threads. The decoded bitmap is cached and posted to the main thread, and
 * it is set only if the view's tag still holds that key. One shared instance is handed out by
 * from().
 */
package cn.bridera.album.util.imageloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 本地图片异步加载：按要求的宽高采样解码，内存缓存，列表复用时只显示最后一次请求的图片
 */
public class ImageManager2 {
	private static ImageManager2 instance;

	private final LruCache<String, Bitmap> cache;
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageManager2() {
		// The cache budget is one eighth of the maximum heap, measured in bytes through sizeOf.
		// Math.min keeps the value within int range.
		int max = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		cache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	/**
	 * 显示图片：先显示 loadingResId，后台解码完成后再显示
	 */
	public void displayImage(final ImageView imageView, final String path, int loadingResId, final int width,
			final int height) {
		if (imageView == null) {
			return;
		}
		// The size is part of the key, so one file shown at two sizes is cached twice, for example
		// "/a.jpg_200x200".
		final String key = path + "_" + width + "x" + height;
		// The tag is set before any early return, so a slower load started for an earlier key will
		// not overwrite this request.
		imageView.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(loadingResId);
		// A null path keeps the placeholder and starts no work.
		if (path == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, width, height);
				// An undecodable file leaves the placeholder and is not cached.
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 视图已被复用显示别的图片时不再设置
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** 按目标宽高计算采样率解码 */
	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample doubles only while both halved sides stay at or above the target. For
		// example, 4000x3000 into 500x500 stops at sample 4, giving 1000x750, because 3000/8 = 375
		// is too small.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
