/*
 * Renders one album page from a three-photo mould and saves the result as a JPEG named after the
 * page's creation time. onCreate turns the 1-based "page" argument and the stored project into a
 * page creation time, and onCreateView binds the slots and containers. onResume either loads the
 * saved JPEG or, when there is none, queries the page's pictures, fills the slots, and captures
 * printscreen_line into the file through saveBitmap. The capture runs only after the views are
 * bound and the slots are filled.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.ZoomCircleImageView;
import cn.bridera.album.printing.utils.printUtils;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.List;

public class YouthYearMould7Fragment extends Fragment{
	
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * pagecreatetime links the page's database rows, its JPEG file name and its "isfirst"
	 * preference key.
	 */
	String pagecreatetime,projectcreatetime;
	ImageView show_image;
	
    File file_pic;
	
	LinearLayout printscreen_line,show_line;
	
	ZoomCircleImageView youth_years_mould2_img1,youth_years_mould2_img2,youth_years_mould2_img3;
 
    BitmapTool bitmaptool;
    
    /**
     * Only filled when the JPEG is missing and the page is rendered.
     */
    List<PrintingPic> pic_list ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		int postions = getArguments().getInt("page");
		// "page" counts from 1, so page 3 reads index 2. If it is 0 or above the page count, get
		// throws, and a missing arguments bundle fails before that.
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime + ".jpg");
		bitmaptool = new BitmapTool();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.i("youth_yearsMould7Fragment-onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_youth_years_mould2, container, false);
		youth_years_mould2_img1 = (ZoomCircleImageView)view.findViewById(R.id.youth_years_mould2_img1);

		youth_years_mould2_img2 = (ZoomCircleImageView)view.findViewById(R.id.youth_years_mould2_img2);

		youth_years_mould2_img3 = (ZoomCircleImageView)view.findViewById(R.id.youth_years_mould2_img3);

		printscreen_line = (LinearLayout)view.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout)view.findViewById(R.id.show_line);
		show_image = (ImageView)view.findViewById(R.id.show_image);
		return view;
	}
	
	private void ShowView(){
		// Defaults of 1080 by 720 apply when no work size is saved; these are the sizes restored
		// after the capture.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1.0f);
		
		// Only the first slot passes true as the last argument; the other two pass false. Fewer
		// than three pictures makes get throw.
		BitmapTool.ShowMouldBitmaps2(youth_years_mould2_img1, pic_list.get(0).getPath(), 
				pic_list.get(0).getTotalTranslateX(),pic_list.get(0).getTotalTranslateY()
				,pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate(),true);
		BitmapTool.ShowMouldBitmaps2(youth_years_mould2_img2, pic_list.get(1).getPath(), 
				pic_list.get(1).getTotalTranslateX(),pic_list.get(1).getTotalTranslateY()
				,pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate(),false);
		BitmapTool.ShowMouldBitmaps2(youth_years_mould2_img3, pic_list.get(2).getPath(), 
				pic_list.get(2).getTotalTranslateX(),pic_list.get(2).getTotalTranslateY()
				,pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,pic_list.get(2).getRotate(),false);
		// Saving comes last so the captured file shows all three placed photos.
		saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);		
		
	}

	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
		
		ViewGroup.LayoutParams lp=printscreen_line.getLayoutParams();  
		// The capture size is 2265 by 1183 on both containers, with the mould artwork as the
		// background behind the photos.
		lp.width = 2265;
		lp.height = 1183; 
		printscreen_line.setLayoutParams(lp);         
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.youth_years_mould2));
		
		ViewGroup.LayoutParams lp2=show_line.getLayoutParams();  
		lp2.width = 2265;
		lp2.height = 1183; 
		show_line.setLayoutParams(lp2);   
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Measuring and laying out by hand lets the drawing cache be built at once, before any
		// normal layout pass.
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		// Writes the captured view to file_pic; from now on onResume takes the saved-file branch
		// for this page.
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);

		// The cache is dropped and disabled right away so the large bitmap is freed.
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		
		ViewGroup.LayoutParams lpp=printscreen_line.getLayoutParams();  
		// The containers return to the work size with a white background.
		lpp.width = print_work_width;
		lpp.height = print_work_hight; 
		printscreen_line.setLayoutParams(lpp); 
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
		ViewGroup.LayoutParams lpp2=show_line.getLayoutParams();  
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight; 
		show_line.setLayoutParams(lpp2);
		
		// The saved image now replaces the live layout, as onResume would show it.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		
		// A missing flag counts as the first time. The first render of a page also clears the
		// flag, with a synchronous commit. Every render loads the saved JPEG into show_image.
		if(setting.getBoolean("isfirst"+pagecreatetime, true)){
			editor.putBoolean("isfirst"+pagecreatetime, false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}else{
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}
		
	}
    
	@Override
	public void onResume() {
		super.onResume();
		Log.e("msgs", "youth_yearsMould7Fragment-onResume");
		// An existing file means no database query and no re-render, so edited pictures only show
		// after the file is removed.
		if(file_pic.exists()){
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}else{
			show_line.setVisibility(View.VISIBLE);
			show_image.setVisibility(View.GONE);
			ShowZoomCircleImageView();
		}
	}
	
	private void ShowZoomCircleImageView(){
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		// A new database helper is made on each call; the result's order maps pictures to slots 0,
		// 1 and 2.
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
