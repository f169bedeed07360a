/*
 * Static bitmap helpers for album printing. They read an image's size with EXIF rotation applied,
 * recycle bitmaps, load a cached page JPEG in the background, and re-encode a photo to a new file
 * with a sample size and quality chosen from its width and encoded size. They also correct EXIF
 * rotation and decode a photo at full size into a zoomable view. Both ShowMouldBitmaps methods
 * decode on the caller's thread and share OPTIONS_DECODE under its lock. ShowAsyncTaskBitmaps
 * decodes on the AsyncTask thread pool and sets the view in onPostExecute.
 */
package cn.bridera.album.printing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.MyBitmapUtil;
import cn.bridera.album.util.bitmap.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapTool {
	
	/**
	 * Returned for a missing or unopenable file, so callers get a 0 by 0 size rather than null.
	 */
	private static final Size ZERO_SIZE = new Size(0, 0);
    
    /**
     * Shared across calls; getBitMapSize reads outWidth and outHeight from it after each decode.
     */
    public static final BitmapFactory.Options OPTIONS_GET_SIZE = new BitmapFactory.Options();
    
    /**
     * Shared by both ShowMouldBitmaps methods, which hold its lock while they set and use it.
     */
    private static final BitmapFactory.Options OPTIONS_DECODE = new BitmapFactory.Options();
	
	/**
     *  获取原始大小
     *  */
    public static Size getBitMapSize(String path) {
        // Returns the size as the image appears after EXIF rotation: a 4000 by 3000 file tagged
        // ROTATE_90 or ROTATE_270 gives 3000 by 4000, while other tags keep the stored order.
        File file = new File(path);
        if (!file.exists()) {
            return ZERO_SIZE; // file does not exist
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, OPTIONS_GET_SIZE);

            // An EXIF read failure is swallowed and treated as ORIENTATION_UNDEFINED, so the size
            // is returned unswapped.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
            } catch (Throwable ignored) {
                
            }
            int orientation = exif == null ? ExifInterface.ORIENTATION_UNDEFINED : exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
                return new Size(OPTIONS_GET_SIZE.outHeight, OPTIONS_GET_SIZE.outWidth);
            default:
                return new Size(OPTIONS_GET_SIZE.outWidth, OPTIONS_GET_SIZE.outHeight);
            }

        } catch (FileNotFoundException e) {
            return ZERO_SIZE;
        } finally {
            closeInputStream(in);
        }

    }
    
    /**
     * Recycles only a non-null bitmap that is not yet recycled, so repeated calls do no harm.
     */
    public static void destory(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }
    
    private static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Decodes off the UI thread at RGB_565 with inSampleSize 2. Each side is halved, so pixel
     * memory is about an eighth of a full ARGB_8888 decode; a 2265 by 1183 capture becomes roughly
     * 1132 by 591. onPostExecute runs on the UI thread and sets the image only when both the view
     * and the bitmap are non-null.
     */
    public static void ShowAsyncTaskBitmaps(final ImageView imageview,final File file){
    	new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				InputStream in = null;
		        try {
		            in = new FileInputStream(file);
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        }
				
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inSampleSize = 2;
				Bitmap temp = BitmapFactory.decodeStream(in, null, opts);
				closeInputStream(in);
				
				return temp;
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if(imageview != null && bitmap != null){
					imageview.setImageBitmap(bitmap);
				}
				
				super.onPostExecute(bitmap);
			}
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     *  Compresses the photo into newFilePath, choosing sample size and quality
     *  from its width and encoded size; the bitmap is rotated by its EXIF orientation
     *  */
    public static void PrintingcompressPhoto(Context context,String filePath,String newFilePath,Bitmap.CompressFormat format) {

        // Decodes three times. The first pass reads bounds only. The second, at full size in
        // RGB_565, is encoded at quality 100 just to measure its bytes. The third, in ARGB_8888 at
        // the chosen sample size, is the one written out.
        int be = 1;
        int quality = 100;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns null and only fills the bounds in options.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = be;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565; // default ARGB_8888. RGB_565 memory use half ARGB_8888. but picture more bad.
        bitmap = BitmapFactory.decodeFile(filePath, options);
        // If the file cannot be decoded, the call ends and nothing is written to newFilePath.
        if (bitmap == null) {
            return;
        }

        bitmap = rotateNotSave(bitmap, filePath);

        ByteArrayOutputStream output1 = new ByteArrayOutputStream();
        bitmap.compress(format, quality, output1);

        Log.e("msgs", "初始大小 ："  + output1.size() / 1024 + "k");
        
        File file1 = new File(filePath);
        Size size1 = MyBitmapUtil.getBitMapSize(file1.getPath());
        
		
        // Width is integer-divided by 720. A 3000-wide photo gives 4, so over 8 MiB of trial
        // output picks sample 3 at quality 98 and over 4 MiB picks sample 2 at 97. Otherwise it
        // falls to the third branch, since 4 > 2. That branch is an OR, so any output over 2 MiB
        // also lands there and keeps full size at quality 95. A 1500-wide photo under 2 MiB gives
        // 2, so sample 2 at quality 100.
        if(size1.getWidth()/720 > 3 && output1.size() > 8*1024*1024) {
        	Log.e("msgs", "be=4");
        	Log.e("msgs", "byteOut:" + output1.size());
        	be = 3;
        	quality = 98;
        }else if(size1.getWidth()/720 > 3 && output1.size() > 4*1024*1024) {
        	Log.e("msgs", "be=3");
        	Log.e("msgs", "byteOut:" + output1.size());
        	be = 2;
        	quality = 97;
        }else if(size1.getWidth()/720 > 2 || output1.size() > 2*1024*1024) {
        	Log.e("msgs", "be=3");
        	be = 1;
        	quality = 95;
        } else if(size1.getWidth()/720 > 1) {
        	Log.e("msgs", "be=2");
        	be = 2;
        	quality = 100;
        } else {
        	Log.e("msgs", "be=1");
        	be = 1;
        	quality = 100;
        }
        // Clears the trial bytes so the buffer holds only the final encoding.
        output1.reset();
        
        Log.e("msgs","be：" + be + "  quality : " + quality);

        // Final decode at the chosen sample size; rotation is applied again because each decode
        // starts from the file's stored orientation.
        options.inSampleSize = be;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888; // default ARGB_8888. RGB_565 memory use half ARGB_8888. but picture more bad.
        bitmap = BitmapFactory.decodeFile(filePath, options);

        bitmap = rotateNotSave(bitmap, filePath);

        bitmap.compress(format, quality, output1);
        Utils.i("压缩后大小 : " + output1.size() / 1024 + "k");
        byte buffer[] = output1.toByteArray();

        File file = new File(newFilePath);
        // Write failures are printed and swallowed, so the caller gets no sign that the file is
        // missing or partial.
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(buffer);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 修复照片拍照角度
     */
    public static Bitmap rotateNotSave(Bitmap bitmap, String path) {
        // Maps EXIF ROTATE_90, 180 and 270 to degrees; any other tag, including -1 from getTag,
        // returns the same bitmap instance. A rotation returns a new filtered bitmap.
        int rotate = 0;
        int tag = getTag(path);

        switch (tag) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            rotate = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            rotate = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            rotate = 270;
            break;
        }
        
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;

    }
    
    /**
     * Returns -1 when ExifInterface cannot be created or the file has no orientation tag.
     */
    private static int getTag(String sFile) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(sFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int tag = exifInterface == null ? -1 : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        return tag;
    }
    

	/**
	 * Decodes the photo at full size on the caller's thread, rotates it clockwise by rotate
	 * degrees when that is nonzero, and hands it to the view with X, Y, ratio and scale_ratio. The
	 * lock makes concurrent callers decode one at a time, and inSampleSize is reset on each call
	 * because the options object is shared.
	 */
	public static void ShowMouldBitmaps1(ZoomImageView imageview,String path,float X,float Y,float ratio,float scale_ratio,int rotate){
		InputStream in = null;
        try {
            in = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
		
        synchronized (OPTIONS_DECODE) {
        	 OPTIONS_DECODE.inSampleSize = 1;
        	 Bitmap bitmap = BitmapFactory.decodeStream(in, null, OPTIONS_DECODE);
        	 closeInputStream(in);
        	 
        	 if (rotate != 0 && bitmap != null) {
        		 Matrix m = new Matrix();  
                 m.postRotate(rotate);  
                 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
             }
        	 
        	 if(imageview != null && bitmap != null){
        		 imageview.setImageBitmaps(bitmap,X,Y,ratio,scale_ratio);
        	 }
        }
	}
	
	/**
	 * Same steps as ShowMouldBitmaps1 but for a ZoomCircleImageView, with iscircle passed through;
	 * YouthYearMould9Fragment passes false.
	 */
	public static void ShowMouldBitmaps2(ZoomCircleImageView imageview,String path,float X,float Y,float ratio,float scale_ratio,int rotate,boolean iscircle){
		InputStream in = null;
        try {
            in = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
		
        synchronized (OPTIONS_DECODE) {
        	 OPTIONS_DECODE.inSampleSize = 1;
        	 Bitmap bitmap = BitmapFactory.decodeStream(in, null, OPTIONS_DECODE);
        	 closeInputStream(in);
        	 
        	 if (rotate != 0 && bitmap != null) {
        		 Matrix m = new Matrix();  
                 m.postRotate(rotate);  
                 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
             }
        	 
        	 if(imageview != null && bitmap != null){
        		 imageview.setImageBitmaps(bitmap,X,Y,ratio,scale_ratio,iscircle);
        	 }
        }
	}
}
