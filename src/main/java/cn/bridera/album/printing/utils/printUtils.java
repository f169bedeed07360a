/*
 * Holds server endpoint URLs and the request parameter keys used with them. Its helper renders a
 * ViewGroup into a fixed-size bitmap and saves it as a JPEG, removing the file when the save does
 * not complete.
 */
package cn.bridera.album.printing.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class printUtils {

	
	
	
	//-----------------PrintingAdress----------------
	public static final String PrintingAdress_SELECT_ADRESS_URL = "https://www.album-print.example:8443/AlbumSystem/SelectAdressServlet";
	
	public static final String PrintingAdress_UPDATE_ADRESS_URL = "https://www.album-print.example:8443/AlbumSystem/PrintingAdressServlet";
	
	
	public static final String PrintingAdress_ADRESS_PARAMS_KEY = "adressjson";
	//-----------------PrintingAdress----------------
	
	
	//-----------------PrintingOrder----------------
	public static final String PrintingOrder_LOAD_ORDER_URL = "https://www.album-print.example:8443/AlbumSystem/OrderSendServlet";
	
	
	public static final String PrintingOrder_SELECT_ORDER_URL = "https://www.album-print.example:8443/AlbumSystem/SelectOrderServlet";
	
	
	public static final String PrintingOrder_ORDER_PARAMS_KEY = "orderjson";
	//-----------------PrintingOrder----------------
	
	
	//-----------------PrintingCover----------------
	public static final String PrintingCover_COVER_URL = "https://www.album-print.example:8443/AlbumSystem/printingcover.action";
	
	
	public static final String PrintingCover_FILE_URL = "https://www.album-print.example:8443/AlbumSystem/printingfile.action";
	
	
	public static final String PrintingCover_COVER_PARAMS_KEY = "coverjson";
	
	
	public static final String PrintingCover_FILE_PARAMS_KEY = "printfilejson";
	
	
	/**
	 * Key for the image file part, used next to the JSON parameter keys above.
	 */
	public static final String FILE_KEY = "img";
	//-----------------PrintingCover----------------
	
	
	/**
	 * 
	 * view转bitmap并保存JPG格式图片
	 */
	public static void ConvertView_SaveBitmap(ViewGroup v, File file){
		 Bitmap bitmap = null;
		try {
			// The fixed 2265x1183 size at 4 bytes per pixel needs 2265 * 1183 * 4 = 10,717,980
			// bytes. If that allocation fails, the method returns without writing anything.
			bitmap = Bitmap.createBitmap(2265, 1183, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return;
		}
		 Canvas c = new Canvas(bitmap);
		 // Draws the view at its current layout. Anything beyond 2265x1183 is cut off, and any
		 // area the view doesn't cover stays transparent in the bitmap.
		 v.draw(c);
		 
		 FileOutputStream fos = null;
		 boolean saved = false;
		 File immediateFile_path = new File(Utils.PRINTING_PhotoPath_PIC);
			// 如果路径不存在就创建，
			if(!immediateFile_path.exists()) {
				immediateFile_path.mkdirs();
			}
			 
			try {
				fos = new FileOutputStream(file);
				if(fos != null){
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// The bitmap is recycled in every outcome, so it can't be used after this call.
				if(null != bitmap){
					bitmap.recycle();
			 		System.gc();
			 	}
				if(null != fos){
					try {
						fos.close();
					} catch (IOException e) {
						saved = false;
						e.printStackTrace();
					}
				}
				// saved is false when the stream couldn't be opened, compress reported failure or
				// close failed. The partial file is then removed.
				if (!saved) {
					file.delete();
				}
			}
	}
	
}
