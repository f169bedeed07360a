/*
 * Builds one four-photo travel album page, captures it to a per-page JPEG and afterwards displays
 * that JPEG. onCreate turns the 1-based "page" argument into the page's pagecreatetime through the
 * project's page list, which names file_pic. onCreateView inflates fragment_travel_mould3 and
 * binds the views. onResume either shows an existing file_pic, or loads the photos from the
 * database and runs ShowView, which fills the four zoom views and hands off to saveBitmap for the
 * capture. Preferences under "setting" give the project key, the working size and the common scale
 * ratio.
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
import cn.bridera.album.printing.utils.ZoomImageView;
import cn.bridera.album.printing.utils.printUtils;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.List;

/**
 *  travel相册
 */
public class TravelMould8Fragment extends Fragment {

	//  照片页面
	ZoomImageView travel_mould3_img1;
	/**
	 * The slots travel_mould3_img1 to travel_mould3_img4 receive pic_list entries 0 to 3
	 * respectively.
	 */
	ZoomImageView travel_mould3_img2;
	ZoomImageView travel_mould3_img3;
	ZoomImageView travel_mould3_img4;
	
	/**
	 * Layout captured into file_pic. It carries the travel_mould3 background and a 2265 by 1183
	 * size only during the capture.
	 */
	LinearLayout printscreen_line;
	LinearLayout show_line;
	/**
	 * Displays the saved file. Every visibility change pairs it with show_line so that only one of
	 * them is visible.
	 */
	ImageView show_image;
	
	// 图片展示
   BitmapTool bitmaptool;
	/**
	 * JPEG named after pagecreatetime in Utils.PRINTING_PhotoPath_PIC. onResume rebuilds the page
	 * only when it is missing.
	 */
	File file_pic;
	/**
	 * Filled by ShowZoomImageView. ShowView needs at least four entries, otherwise get throws
	 * IndexOutOfBoundsException.
	 */
	List<PrintingPic> pic_list;
	// 作品信息
 	String projectcreatetime;	
 	/**
 	 * Ties together this page's file name, its photo query and its "isfirst" preference key.
 	 */
 	String pagecreatetime;

	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	
    @Override 
    public void onCreate(Bundle savedInstanceState)  { 
       super.onCreate(savedInstanceState); 
       
       setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
       editor = setting.edit();
       
      // 获取工程id
  	   projectcreatetime = setting.getString("projectcreatetime", "");  
   	   // 从数据库配置信息
        PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		//获取对象
		int postions = getArguments().getInt("page");
		// page_list is indexed from 0 while "page" starts at 1, so page 2 reads element 1. A page
		// of 0, or one past the list's size, throws IndexOutOfBoundsException.
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
        bitmaptool = new BitmapTool();
        
    } 

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
    	
    	Utils.i("travelMould8Fragment-onCreateView");
	    View view = inflater.inflate(R.layout.fragment_travel_mould3, container, false);	    
	    // 图片
	    travel_mould3_img1 = (ZoomImageView) view.findViewById(R.id.travel_mould3_img1);
	    travel_mould3_img2 = (ZoomImageView) view.findViewById(R.id.travel_mould3_img2);
	    travel_mould3_img3 = (ZoomImageView) view.findViewById(R.id.travel_mould3_img3);
	    travel_mould3_img4 = (ZoomImageView) view.findViewById(R.id.travel_mould3_img4);
	    
	    printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
	    show_line = (LinearLayout) view.findViewById(R.id.show_line);
	    show_image = (ImageView) view.findViewById(R.id.show_image);
	    
	    return view;
    } 
  
    // 显示各张照片并保存整页截图
  	private void ShowView() {
		
  	   // Unwritten keys fall back to 1080 by 720 and ratio 1.0. The size is what the layouts
  	   // return to after the capture.
  	   int print_work_width = setting.getInt("print_work_width", 1080);	
  	   int print_work_hight = setting.getInt("print_work_hight", 720);
  	   float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1.0f); 
  	   
        // Passes the photo's saved offsets, zoom ratio and rotation together with the page-wide
        // scale ratio, so the slot repeats the stored placement.
        BitmapTool.ShowMouldBitmaps1(travel_mould3_img1, 
  							pic_list.get(0).getPath(),
  		   					pic_list.get(0).getTotalTranslateX(),
  		   					pic_list.get(0).getTotalTranslateY(),
  		   					pic_list.get(0).getTotalRatio(),
  		   					print_cover_scale_ratio,
  		   					pic_list.get(0).getRotate());
  		
  		BitmapTool.ShowMouldBitmaps1(travel_mould3_img2, 
  							pic_list.get(1).getPath(),
  		   					pic_list.get(1).getTotalTranslateX(),
  		   					pic_list.get(1).getTotalTranslateY(),
  		   					pic_list.get(1).getTotalRatio(),
  		   					print_cover_scale_ratio,
  		   					pic_list.get(1).getRotate());
  		
  		BitmapTool.ShowMouldBitmaps1(travel_mould3_img3, 
  							pic_list.get(2).getPath(),
  		   					pic_list.get(2).getTotalTranslateX(),
  		   					pic_list.get(2).getTotalTranslateY(),
  		   					pic_list.get(2).getTotalRatio(),
  		   					print_cover_scale_ratio,
  		   					pic_list.get(2).getRotate());
  		
  		BitmapTool.ShowMouldBitmaps1(travel_mould3_img4, 
  							pic_list.get(3).getPath(),
  		   					pic_list.get(3).getTotalTranslateX(),
  		   					pic_list.get(3).getTotalTranslateY(),
  		   					pic_list.get(3).getTotalRatio(),
  		   					print_cover_scale_ratio,
  		   					pic_list.get(3).getRotate());

  		// The capture follows the four placements, so the saved image holds all of them.
  		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
  		
	}
  	 
	 private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio){
		 
		 	// Setting the fixed size before measure makes the captured bitmap 2265 by 1183
		 	// whatever the screen size is.
		 	ViewGroup.LayoutParams lp_cover = printscreen_line.getLayoutParams();
		 	lp_cover.width = 2265;
		 	lp_cover.height = 1183;
	 		printscreen_line.setLayoutParams(lp_cover);
	  		printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould3));
	 		
	 		
	 		 		
	 		ViewGroup.LayoutParams lp_show = show_line.getLayoutParams();
		 	lp_show.width = 2265;
		 	lp_show.height = 1183;
		 	show_line.setLayoutParams(lp_show);
		 	
		 	printscreen_line.setDrawingCacheEnabled(true); 
	 		// 高质量绘图缓存
	 		printscreen_line.setDrawingCacheQuality(1048576); 
	 		// Measuring with 0 (UNSPECIFIED) returns the size the view requests, and layout
	 		// applies it at once, so the cache can be built without an on-screen layout pass.
	 		printscreen_line.measure(0, 0);     
              //布局的实际大小  
	 		int w = printscreen_line.getMeasuredWidth();   
	 		int h = printscreen_line.getMeasuredHeight();  
              //布局的显示区域  
	 		printscreen_line.layout(0, 0, w, h);   
              //创建Bitmap     
	 		printscreen_line.buildDrawingCache();     
	 		// Sits between buildDrawingCache and destroyDrawingCache, so the cached bitmap exists
	 		// only for this call.
	 		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
	 		
			printscreen_line.destroyDrawingCache();  
			printscreen_line.setDrawingCacheEnabled(false);  
 			
			
			// Goes back to the preference size and a white background once the image is captured.
			ViewGroup.LayoutParams lpp_cover = printscreen_line.getLayoutParams();
		 	lpp_cover.width = print_work_width;
		 	lpp_cover.height = print_work_hight;
	 		printscreen_line.setLayoutParams(lpp_cover);
	 		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
	 		
	 		ViewGroup.LayoutParams lpp_show = show_line.getLayoutParams();
		 	lpp_show.width = print_work_width;
		 	lpp_show.height = print_work_hight;
		 	show_line.setLayoutParams(lpp_show);
 			
 			// Switches to the saved-image view, the same state onResume uses when file_pic exists.
 			show_image.setVisibility(View.VISIBLE);
 			show_line.setVisibility(View.GONE);
 			
 		    // The key is per page. On the first save, the flag is recorded and the file is
 		    // loaded into show_image; a later save only loads the file.
 		    if (setting.getBoolean("isfirst" + pagecreatetime, true)){
            	editor.putBoolean("isfirst" + pagecreatetime, false);
  	      		editor.commit();
  	      		BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
    		}else{
    			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
    		}
	 }  

    
  	@Override
  	public void onResume() {
  		super.onResume();
  		
  		Log.e("msgs","travelmould8Fragment-onResume");
  		// 已有截图则直接显示，否则重新排版生成
  		if(file_pic.exists()){
  			
  			show_image.setVisibility(View.VISIBLE);
  			show_line.setVisibility(View.GONE);
  			
  			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
  			
  		}else{
  			
  			show_line.setVisibility(View.VISIBLE);
  			show_image.setVisibility(View.GONE);
  			
  			// Reads the photos, then runs ShowView and saveBitmap in that order.
  			ShowZoomImageView();
  		}	
  			 
  	}
  	
    
  	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void ShowZoomImageView(){
		
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		// Re-queried on every rebuild. The returned order assigns the photos to the slots.
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}
}
