/*
 * Composes one album page on the youth_years_mould2 template from three stored photos, saves it as
 * a JPEG named after the page, and then shows the file instead of the editable layout. onCreate
 * maps the 1-based "page" argument to the page's pagecreatetime and output file. onResume either
 * loads an existing file or, when none exists, reads the photos through ShowZoomCircleImageView,
 * places them in ShowView and lets saveBitmap capture the layout, restore sizes and switch the
 * visible view.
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

public class YouthYearMould2Fragment extends  Fragment{
	/**
	 * Null until ShowZoomCircleImageView fills it; ShowView reads indexes 0 to 2, so the page
	 * needs at least three photos.
	 */
	List<PrintingPic> pic_list;
	ZoomCircleImageView youth_years_mould2_img1,youth_years_mould2_img2,youth_years_mould2_img3;
	/**
	 * pagecreatetime ties the page's photo rows to its JPEG file name.
	 */
	String pagecreatetime,projectcreatetime;
	private SharedPreferences setting;
	ImageView show_image;
	BitmapTool bitmaptool;
	/**
	 * Whether this file exists on resume decides between loading it and rendering the page again.
	 */
	File file_pic;
	LinearLayout printscreen_line,show_line;//用来截屏的父view
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);        
	        setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
	        projectcreatetime = setting.getString("projectcreatetime", "");    		     
			PrintingAlbumDatabase db_page= new PrintingAlbumDatabase(getActivity());
			List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
			// The argument is 1-based, so page 1 is index 0; a missing key yields 0 and index -1,
			// so callers must pass 1 to page_list.size().
			int postions = getArguments().getInt("page");
			pagecreatetime=page_list.get(postions-1).getPagecreatetime();	 
			// Each page always maps to the same file, pagecreatetime plus ".jpg".
			file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
			bitmaptool=new BitmapTool();
	 }
	 
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {		    
		 Utils.i("youth_yearsMould2Fragment-onCreateView");
			//初始化xml    
		 View view = inflater.inflate(R.layout.fragment_youth_years_mould2, container, false);		
		 youth_years_mould2_img1=(ZoomCircleImageView) view.findViewById(R.id.youth_years_mould2_img1);
		 youth_years_mould2_img2=(ZoomCircleImageView) view.findViewById(R.id.youth_years_mould2_img2);
		 youth_years_mould2_img3=(ZoomCircleImageView) view.findViewById(R.id.youth_years_mould2_img3);
		 printscreen_line=(LinearLayout) view.findViewById(R.id.printscreen_line);	
		 show_line=(LinearLayout) view.findViewById(R.id.show_line);
		 show_image=(ImageView) view.findViewById(R.id.show_image);
		return view;
	}
	 
	  private void ShowView(){
		  // Work-area size and scale from preferences, falling back to 1080 by 720 and 1.0.
		  int print_work_width = setting.getInt("print_work_width", 1080);
		  int print_work_hight = setting.getInt("print_work_hight", 720);
		  float print_cover_scale_ratio=setting.getFloat("print_mould_scale_ratio", 1.0f);
		  // Each slot gets its photo's path, translation, ratio and rotation with the global
		  // scale; only this first call passes true as the last argument.
		  BitmapTool.ShowMouldBitmaps2(youth_years_mould2_img1, pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(), 
						pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate(),true);
				  BitmapTool.ShowMouldBitmaps2(youth_years_mould2_img2, pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(), 
						pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate(),false);
				  BitmapTool.ShowMouldBitmaps2(youth_years_mould2_img3, pic_list.get(2).getPath(), pic_list.get(2).getTotalTranslateX(), 
						pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,pic_list.get(2).getRotate(),false);			
				         saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	  }
	  private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
		  //重新构建要截屏得View
		    ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
			// Set both containers to the fixed 2265 by 1183 capture size and the template
			// background before capture, so the saved image has that size.
			lp.width = 2265;
			lp.height = 1183;
			printscreen_line.setLayoutParams(lp);
			printscreen_line.setBackground(getResources().getDrawable(R.drawable.youth_years_mould2));
			//重新构建要显示得View
			ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
			lp2.width = 2265;
			lp2.height = 1183;
			show_line.setLayoutParams(lp2);
		  
			// The cache is enabled before building; 1048576 equals
			// View.DRAWING_CACHE_QUALITY_HIGH.
			printscreen_line.setDrawingCacheEnabled(true);
	        //  最关键在此，把draw到这个view上的内容转为一个位图  
	        printscreen_line.setDrawingCacheQuality(1048576);
	        // 注意，下面的两个方法可以实现屏幕的截取  
	        // 测量  
	        printscreen_line.measure(0, 0);
	        // measure(0, 0) passes UNSPECIFIED specs, so the size comes from content and
	        // background; layout at the origin gives the cache bounds.
	        int width = printscreen_line.getMeasuredWidth();
	        int height = printscreen_line.getMeasuredHeight();
	        printscreen_line.layout(0, 0, width, height);
	        printscreen_line.buildDrawingCache();
	        //得到要保存得页面数据，保存在本地中       
	        printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
	        // Release the capture bitmap once printUtils has used the view.
	        printscreen_line.destroyDrawingCache();
			printscreen_line.setDrawingCacheEnabled(false);
			//最后把要显示得View恢复成原样
			ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
			// Restore the work-area size and white background, so the template shows only in the
			// saved image.
			lpp.width = print_work_width;
			lpp.height = print_work_hight;
			printscreen_line.setLayoutParams(lpp);
			printscreen_line.setBackground(getResources().getDrawable(R.color.white));
			//重新构建要显示得View
			ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
			lpp2.width = print_work_width;
			lpp2.height = print_work_hight;
			show_line.setLayoutParams(lpp2);
		  // Switch to the saved image, matching onResume's state when the file exists.
		  show_image.setVisibility(View.VISIBLE);
		  show_line.setVisibility(View.GONE);		  
		  BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
	  }
	  
	  @Override
		public void onResume() {
		   super.onResume();
		   Log.e("msgs", "youth_yearsMould2Fragment-onResume");
		   // After a save has produced the file, resumes only load the JPEG; deleting it makes the
		   // next resume render the page again.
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
		/**
		 * Fills pic_list before ShowView indexes it; each call opens a new PrintingAlbumDatabase.
		 */
		private void ShowZoomCircleImageView(){
			  PrintingAlbumDatabase db= new PrintingAlbumDatabase(getActivity());
			  pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
			  ShowView();
		
		}
		@Override
		public void onDestroy() {

			super.onDestroy();

		}
}
