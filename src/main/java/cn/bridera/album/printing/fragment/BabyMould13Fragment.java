/*
 * Builds one album page from a four-photo mould inside relative layouts, saves it as a JPEG, and
 * shows the saved image from then on. onCreate picks the page from the current project's page list
 * using the 1-based "page" argument and names the snapshot after that page's creation time.
 * onResume shows the snapshot if it exists. Otherwise it loads the page's photos, draws them into
 * the four zoom views, and captures the result through saveBitmap. Sizes, scale ratio, project key
 * and a per-page first-capture flag live in the "setting" preferences.
 */
package cn.bridera.album.printing.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.BitmapTool;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.ZoomImageView;
import cn.bridera.album.printing.utils.printUtils;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.List;

public class BabyMould13Fragment extends Fragment{

	/**
	 * Four photo slots, filled from pic_list indexes 0 to 3 in ShowView.
	 */
	ZoomImageView baby_mould3_img1,baby_mould3_img2,baby_mould3_img3,
	   baby_mould3_img4;

	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	
	String projectcreatetime;
	/**
	 * Page key used for the snapshot file name and the "isfirst" preference key.
	 */
	String pagecreatetime;
	
	/**
	 * printscreen_line is captured into the file. show_line holds the editable views and is hidden
	 * once the image is shown in show_image.
	 */
	RelativeLayout printscreen_line,show_line;
	
	ImageView show_image;
	
	BitmapTool bitmaptool;
	
	File file_pic;
	
	List<PrintingPic> pic_list;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setting = getActivity().getSharedPreferences("setting", Activity.MODE_PRIVATE);
		editor = setting.edit();
		
		// With no stored key, the empty string is used as the project to look up.
		projectcreatetime = setting.getString("projectcreatetime", "");
		
		PrintingAlbumDatabase db_page=new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		
		int postions=getArguments().getInt("page");
		// The argument counts from 1: an argument of 1 reads page_list.get(0). Values outside 1 to
		// page_list.size() throw IndexOutOfBoundsException.
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();

		bitmaptool=new BitmapTool();
		
		// This path is what onResume checks to choose between showing a saved page and rendering
		// it anew.
		file_pic=new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("BabyMould13Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_baby_mould3, container, false);
		
		baby_mould3_img1= (ZoomImageView) view.findViewById(R.id.baby_mould3_img1);
		baby_mould3_img2 = (ZoomImageView) view.findViewById(R.id.baby_mould3_img2);
		baby_mould3_img3 = (ZoomImageView) view.findViewById(R.id.baby_mould3_img3); 
		baby_mould3_img4 = (ZoomImageView) view.findViewById(R.id.baby_mould3_img4);
		printscreen_line = (RelativeLayout) view.findViewById(R.id.printscreen_line);
		show_line = (RelativeLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);

		return view;
	}
	
	private void ShowView(){
		
		// Defaults of 1080 by 720 apply when no work size is stored. saveBitmap restores the views
		// to this size after capturing.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio",1.0f);
		
		// Each photo is placed with its saved offset, ratio and rotation, scaled by the mould
		// ratio. Fewer than four rows in pic_list makes a get call throw.
		BitmapTool.ShowMouldBitmaps1(baby_mould3_img1, pic_list.get(0).getPath(), 
				pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(),
				pic_list.get(0).getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould3_img2, pic_list.get(1).getPath(), 
				pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(),
				pic_list.get(1).getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould3_img3, pic_list.get(2).getPath(), 
				pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(),
				pic_list.get(2).getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould3_img4, pic_list.get(3).getPath(), 
				pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(),
				pic_list.get(3).getTotalRatio(), print_cover_scale_ratio, pic_list.get(3).getRotate());
		
		// The capture follows the drawing immediately, so the file reflects the slots as just
		// filled.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}
	
	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {	
		// The capture is taken at 2265 by 1183 with the baby_mould3 artwork as background. Both
		// containers are set to that size so the saved file is the full page.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould3));
		ViewGroup.LayoutParams lp1 = show_line.getLayoutParams();
		lp1.width = 2265;
		lp1.height = 1183;
		show_line.setLayoutParams(lp1);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Measuring with 0 (unspecified) and laying out at the measured size gives the container
		// bounds right away. The drawing cache cannot be built without them.
		printscreen_line.measure(0, 0);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
		// The cache is freed right after the file is written.
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		
		// The containers are switched back to the work size and a white background for on-screen
		// display.
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
		ViewGroup.LayoutParams lpp1 = show_line.getLayoutParams();
		lpp1.width = print_work_width;
		lpp1.height = print_work_hight;
		show_line.setLayoutParams(lpp1);
		
		// Once the file is written, the saved image takes the editable layout's place.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		
		// On the first capture of a page the flag is cleared. Every capture loads the saved
		// image into show_image.
		if(setting.getBoolean("isfirst"+pagecreatetime,true)){
			editor.putBoolean("isfirst"+pagecreatetime,false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
		}else{
			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
		}
		
	}	
	
	@Override
	public void onResume(){
		super.onResume();
		// A saved snapshot is displayed without touching the database. Only a missing file leads
		// to rendering and capture.
		if(file_pic.exists()){
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
		}else{
			show_line.setVisibility(View.VISIBLE);
			show_image.setVisibility(View.GONE);
			
			ShowZoomImageView();
		}
	}
	
	/**
	 * Loads the photo rows for this page and passes them to ShowView, which draws them and saves
	 * the page.
	 */
	private void ShowZoomImageView(){
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list=db.findAllPagePicByPagecreatetime(pagecreatetime);
		
		ShowView();
	}

	
	@Override
	public void onDestroy(){
		
		super.onDestroy();
	}
	
}
