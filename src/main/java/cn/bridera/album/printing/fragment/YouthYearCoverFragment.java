/*
 * Renders the project cover into a JPEG file and then shows that file in place of the editable
 * layout. On resume, if a JPEG named after the current projectcreatetime already exists in
 * Utils.PRINTING_PhotoPath_PIC, it is loaded into show_image at once. Otherwise the cover pictures
 * are read from PrintingAlbumDatabase and placed into two ZoomCircleImageView slots.
 * printscreen_line is then enlarged to 2804 by 1429 with the cover background, drawn into that
 * file and shrunk back to the stored page size. onCreate fixes file_pic and onCreateView binds the
 * views, and both must run before onResume.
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
import cn.bridera.album.printing.utils.ZoomCircleImageView;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class YouthYearCoverFragment extends Fragment {
	ImageView show_image;
	LinearLayout show_line;
	/**
	 * Cover pictures filled in by ShowZoomCircleImageView; ShowView reads indexes 0 and 1, so the
	 * query must return at least two entries or get throws IndexOutOfBoundsException.
	 */
	List<PrintingPic> pic_list;
	String projectcreatetime;
	ZoomCircleImageView youth_years_cover_img1 ;
	ZoomCircleImageView youth_years_cover_img2 ;
	BitmapTool bitmaptool;
	
	LinearLayout printscreen_line;
	File  file_pic;
	/**
	 * The "setting" preferences supply projectcreatetime plus the page size and cover scale used
	 * while rendering.
	 */
	private SharedPreferences setting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		projectcreatetime = setting.getString("projectcreatetime", "");//目前正在操作的projectcreatetime
		// The snapshot is named projectcreatetime plus ".jpg", so a project has one cover image;
		// the path is fixed here and reused by onResume and ShowView.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, new StringBuilder().append(projectcreatetime).append(".jpg")
				.toString());
		bitmaptool = new BitmapTool();
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		Utils.i("youth_yearsCoverFragment-onCreateView");
		View view = inflater.inflate(
				R.layout.fragment_youth_years_cover, container, false);
		youth_years_cover_img1 = (ZoomCircleImageView) view.findViewById(R.id.youth_years_cover_img1);
		youth_years_cover_img2 = (ZoomCircleImageView) view.findViewById(R.id.youth_years_cover_img2);
		printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line= (LinearLayout) view.findViewById(R.id.show_line);
		show_image= (ImageView) view.findViewById(R.id.show_image);
	

		return view;
	}

	
	/**
	 * Fills both cover slots, renders the enlarged layout into file_pic, restores the on-screen
	 * size, then switches to the saved image if the write succeeded.
	 */
	private void ShowView(){
			int print_work_width = setting.getInt("print_work_width", 1080);//每一页的宽度
			int print_work_hight = setting.getInt("print_work_hight", 720);//每一页的高度	
			// Missing preferences fall back to 1080 by 720 and a scale of 1.
			float print_cover_scale_ratio = setting.getFloat("print_cover_scale_ratio", 1);
			// The two calls differ only in the picture used and the last boolean: true for the
			// first slot, false for the second.
			BitmapTool.ShowMouldBitmaps2(youth_years_cover_img1, pic_list.get(0).getPath(),pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate(),true);
			BitmapTool.ShowMouldBitmaps2(youth_years_cover_img2, pic_list.get(1).getPath(),pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate(),false);

			// Both layouts take the same fixed 2804 by 1429 size that ConvertView_SaveBitmap
			// allocates, so the drawn view matches the bitmap.
			android.view.ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
			lp.width = 2804;
			lp.height = 1429;
			printscreen_line.setLayoutParams(lp);
			printscreen_line.setBackground(getResources().getDrawable(R.drawable.youth_years_cover));
			
			android.view.ViewGroup.LayoutParams lp_show = show_line.getLayoutParams();
			lp_show.width = 2804;
			lp_show.height = 1429;
			show_line.setLayoutParams(lp_show);
			
			printscreen_line.setDrawingCacheEnabled(true);

	        //创建一张跟view一样大的bitmap
				printscreen_line.setDrawingCacheQuality(LinearLayout.DRAWING_CACHE_QUALITY_HIGH);
			// Measuring with UNSPECIFIED and then laying out at the measured size gives the view
			// bounds right away, so draw() in ConvertView_SaveBitmap paints at that size without
			// waiting for a layout pass.
			printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			int width = printscreen_line.getMeasuredWidth();// 测量值
			int height = printscreen_line.getMeasuredHeight();
			printscreen_line
					.layout(0, 0, width, height);// 指定layout大小
			printscreen_line.buildDrawingCache();// 生成bitmap
			// ConvertView_SaveBitmap draws the view onto its own canvas rather than reading the
			// drawing cache built above.
			ConvertView_SaveBitmap(printscreen_line,file_pic);
			printscreen_line.destroyDrawingCache();
			printscreen_line.setDrawingCacheEnabled(false);
			
			
			// After the snapshot, both layouts return to the stored page size and the cover
			// background is replaced by white.
			android.view.ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
			lpp.width = print_work_width;
			lpp.height = print_work_hight;
			printscreen_line.setLayoutParams(lpp);
			printscreen_line.setBackground(getResources().getDrawable(R.color.white));
			
			android.view.ViewGroup.LayoutParams lpp_show = show_line.getLayoutParams();
			lpp_show.width = print_work_width;
			lpp_show.height = print_work_hight;
			show_line.setLayoutParams(lpp_show);
			
			
			// ConvertView_SaveBitmap deletes the file when saving fails, so in that case the
			// editable layout stays visible and no image is loaded.
			if (!file_pic.exists()) {
				return;
			}
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
			
			
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.e("msgs", "youth_yearsCoverFragment-onResume");
		  // An existing snapshot is reused instead of re-rendered; only when the file is absent
		  // are the pictures queried and drawn again.
		  if(file_pic.exists()){//如果存在截图
		  show_image.setVisibility(View.VISIBLE);
		  show_line.setVisibility(View.GONE);
		  BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		  return;
		  }
		  show_line.setVisibility(View.VISIBLE);
		  show_image.setVisibility(View.GONE);
		  ShowZoomCircleImageView();
		return;
	}

		//显示ZoomCircleImageView
		private void ShowZoomCircleImageView() {
			PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());//获取所有封面数据
			// The returned list order decides which picture fills which slot.
			pic_list = db.findCoverPicByProjectcreatetime(projectcreatetime,"1000");
			ShowView();	
		}

		/**
		 * 保存ConvertView
		 * @param view
		 */
public static void ConvertView_SaveBitmap(final ViewGroup view,File targetPath) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(
					2804, 1429,
					Bitmap.Config.ARGB_8888);

		} catch (OutOfMemoryError e) {
			return;
		}

		Canvas c = new Canvas(bitmap);

		view.draw(c);
		FileOutputStream fos = null;
		boolean saved = false;
		// The folder is created first because FileOutputStream cannot open a file in a directory
		// that does not exist.
		File sdPath = new File(Utils.PRINTING_PhotoPath_PIC);
		if (!sdPath.exists()) {//如果没有这个路径就创建它
			sdPath.mkdirs();
		}
		try {
			fos = new FileOutputStream(targetPath);
			if (fos != null) {
				saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
			System.gc();
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				saved = false;
				e.printStackTrace();
			}
			// saved stays false when the stream could not be opened, so that path also ends in
			// deletion.
			if (!saved) {
				targetPath.delete();
			}
		}

	}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

	
}
