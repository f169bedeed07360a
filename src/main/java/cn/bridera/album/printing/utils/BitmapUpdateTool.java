/*
 * Background-thread loaders for the update views. Each call starts an AsyncTask on the thread pool
 * that decodes the photo at full size in RGB_565 and rotates it by the given degrees. The result
 * is then applied with its translation and ratio on the UI thread. Unlike the BitmapTool loaders,
 * they take no scale ratio. They share their own OPTIONS_DECODE lock, so pool threads decode one
 * at a time.
 */
package cn.bridera.album.printing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import cn.bridera.album.util.Utils;

public class BitmapUpdateTool {
	   
    /**
     * Shared options; both loaders set the sample size and config on it while holding its lock.
     */
    private static final BitmapFactory.Options OPTIONS_DECODE = new BitmapFactory.Options();
	
	public static void ShowMouldBitmaps1(final ZoomImageUpdateView imageview,final String path,final float X,final float Y,final float ratio,
			final int rotate){
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				InputStream in = null;
		        try {
		            in = new FileInputStream(path);
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        }
				
		        // The lock is held across both decode and rotation because both tasks write to
		        // this shared object.
		        synchronized (OPTIONS_DECODE) {
		        	 OPTIONS_DECODE.inSampleSize = 1;
		        	 OPTIONS_DECODE.inPreferredConfig = Bitmap.Config.RGB_565;
		        	 Bitmap bitmap = BitmapFactory.decodeStream(in, null, OPTIONS_DECODE);
		        	 Utils.closeQuietly(in);
		        	 
		        	 if (rotate != 0 && bitmap != null) {
		        		 Matrix m = new Matrix();  
		                 m.postRotate(rotate);  
		                 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		             }
		        	 
		        	 return bitmap;
		        }
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Runs on the UI thread; a null bitmap from a failed decode leaves the view as it
				// was.
				if(imageview != null && bitmap != null){
					imageview.setImageBitmaps(bitmap,X,Y,ratio);
	       	 	}
				super.onPostExecute(bitmap);
			}
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Circle variant of ShowMouldBitmaps1, passing iscircle through to the view.
	 */
	public static void ShowMouldBitmaps2(final ZoomCircleImageUpdateView imageview,final String path,final float X,final float Y,final float ratio,
			final int rotate,final boolean iscircle){
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				InputStream in = null;
		        try {
		            in = new FileInputStream(path);
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        }
				
		        synchronized (OPTIONS_DECODE) {
		        	 OPTIONS_DECODE.inSampleSize = 1;
		        	 OPTIONS_DECODE.inPreferredConfig = Bitmap.Config.RGB_565;
		        	 Bitmap bitmap = BitmapFactory.decodeStream(in, null, OPTIONS_DECODE);
		        	 Utils.closeQuietly(in);
		        	 
		        	 if (rotate != 0 && bitmap != null) {
		        		 Matrix m = new Matrix();  
		                 m.postRotate(rotate);  
		                 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		             }
		        	 
		        	 return bitmap;
		        }
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if(imageview != null && bitmap != null){
					imageview.setImageBitmaps(bitmap,X,Y,ratio,iscircle);
	       	 	}
				
				super.onPostExecute(bitmap);
			}
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
