/*
 * Renders the project's cover from two stored photos into a 2804 by 1429 JPEG and shows that JPEG
 * instead of the editable cover. The JPEG is named after the project key from shared preferences.
 * onResume shows it if it exists; otherwise it reads the cover photos from the database, and
 * ShowView draws them, captures the container through ConvertView_SaveBitmap and swaps in the
 * saved image. If the save fails, the file is absent, so the editable layout stays visible and the
 * next resume rebuilds again.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.BitmapTool;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.ZoomImageView;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TimesCoverFragment extends Fragment {
	private SharedPreferences setting;

	BitmapTool bitmaptool; 
	List<PrintingPic> pic_list;String projectcreatetime; 

	ImageView show_image;

	File file_pic;
	LinearLayout printscreen_line,show_line;
	ZoomImageView times_cover_img1, times_cover_img2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		projectcreatetime=setting.getString("projectcreatetime", "");
		
		// One cover file per project. Without a stored project the key is "" and the name is just
		// ".jpg".
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC,projectcreatetime+ ".jpg");
		bitmaptool=new BitmapTool();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("timesCoverFragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_times_cover, container,
				false);

		times_cover_img1 = (ZoomImageView) view
				.findViewById(R.id.times_cover_img1);
		times_cover_img2 = (ZoomImageView) view
				.findViewById(R.id.times_cover_img2);
		
		printscreen_line = (LinearLayout) view
				.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view
				.findViewById(R.id.show_line);
		show_image = (ImageView) view
				.findViewById(R.id.show_image);

		
		return view;
	}

	private void ShowView() {
		int print_work_width=setting.getInt("print_work_width", 1080);
		int print_work_hight=setting.getInt("print_work_hight", 720);
		// The cover reads "print_cover_scale_ratio", unlike the mould pages' key.
		float print_cover_scale_ratio = setting.getFloat("print_cover_scale_ratio", 1.0f);
		
		// Indexes 0 and 1 are read, so the query must return at least two photos.
		BitmapTool.ShowMouldBitmaps1(times_cover_img1, pic_list.get(0)
				.getPath(), pic_list.get(0).getTotalTranslateX(), pic_list.get(0)
				.getTotalTranslateY(), pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_cover_img2, pic_list.get(1)
				.getPath(), pic_list.get(1).getTotalTranslateX(), pic_list.get(1)
				.getTotalTranslateY(), pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate());
		
		
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		// These dimensions match the fixed bitmap in ConvertView_SaveBitmap. If they differ, the
		// capture is cropped or leaves unpainted area.
		lp.width = 2804;
		lp.height= 1429;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.times_cover));
		
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2804;
		lp2.height= 1429;
		show_line.setLayoutParams(lp2);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Both specs are 0, meaning size 0 in unspecified mode. The container measures to its
		// content, and the manual layout then makes it drawable before the normal layout pass.
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);  
		int width = printscreen_line.getMeasuredWidth();  
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);  
		printscreen_line.buildDrawingCache();
		ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();printscreen_line.setDrawingCacheEnabled(false);
		
		// Both containers go back to the working size, 1080 by 720 by default.
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height= print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white)	);
				
		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width = print_work_width;
		lpp2.height= print_work_hight;
		show_line.setLayoutParams(lpp2);
		// A failed save leaves no file, so the editable layout stays on screen instead of an empty
		// image.
		if (!file_pic.exists()) {
			return;
		}
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// The new snapshot is loaded right after capture.
		BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
	}
			
	@Override
	public void onResume() {
		super.onResume();
		Log.e("msgs", "timesCoverFragment-onResume");
		// On every resume, an existing cover file is shown, so changing the photos needs that file
		// removed first.
		if (file_pic.exists()) {
		
				show_image.setVisibility(View.VISIBLE);
				show_line.setVisibility(View.GONE);
				BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		} else {
			
				show_line.setVisibility(View.VISIBLE);
				show_image.setVisibility(View.GONE);
				ShowZoomImageView();
		}
	}

	private void ShowZoomImageView() {
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		// The second argument is passed as it stands to pick the cover photos.
		pic_list = db.findCoverPicByProjectcreatetime(projectcreatetime,"1000");
		ShowView();
	}

	/**
	 * Draws the view into a fresh 2804 by 1429 bitmap and writes it to filefile as JPEG. It leaves
	 * either a complete file or none.
	 */
	public static void ConvertView_SaveBitmap(ViewGroup v, File filefile) {
		Bitmap mbitmap = null;
		try {
			// The ARGB_8888 bitmap takes 4 bytes per pixel: 2804 × 1429 = 4,006,916 pixels, about
			// 16 MB. If allocation fails, the method returns without writing anything.
			mbitmap = Bitmap.createBitmap(2804, 1429, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return;
		}
		Canvas c = new Canvas(mbitmap);
		// This draws whatever layout the view currently has. The caller must measure and lay it
		// out first.
		v.draw(c);
        // The directory is created on demand so the stream can open on a first run.
        File dir=new File(Utils.PRINTING_PhotoPath_PIC);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
		FileOutputStream fos = null;
		boolean saved = false;
		try {
			fos = new FileOutputStream(filefile);
			// The JPEG is written at quality 100. A failed write deletes the partial file.
			saved = mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// The bitmap is recycled on every path once writing ends, because it is not used after
			// compress.
			mbitmap.recycle();
			System.gc();
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}	
			// compress returning false, an exception or a failed close all leave saved false. The
			// file is then deleted, so exists() checks elsewhere never see a partial snapshot.
			if (!saved) {
				filefile.delete();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
