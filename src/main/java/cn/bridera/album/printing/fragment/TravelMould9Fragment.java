/*
 * Composes a four-photo travel page in RelativeLayout containers, saves a capture of it as a JPEG
 * and shows the saved picture afterwards. onCreate looks up the page's pagecreatetime from the
 * project's page list using the 1-based "page" argument, and names file_pic from it. onCreateView
 * inflates fragment_travel_mould4. onResume picks between loading the existing file and
 * rebuilding: reading the photos from the database, placing them through ShowView, and capturing
 * printscreen_line in saveBitmap. The project key, working size and shared scale ratio come from
 * the "setting" preferences.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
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

/**
 *  travel相册
 */
public class TravelMould9Fragment extends Fragment {

	//  照片页面
	ZoomImageView travel_mould4_img1;
	/**
	 * The slots travel_mould4_img1 to travel_mould4_img4 show pic_list entries 0 to 3 in that
	 * order.
	 */
	ZoomImageView travel_mould4_img2;
	ZoomImageView travel_mould4_img3;
	ZoomImageView travel_mould4_img4;
	
	/**
	 * Captured into file_pic while it is temporarily 2265 by 1183 with the travel_mould4
	 * background.
	 */
	RelativeLayout printscreen_line;
	RelativeLayout show_line;
	/**
	 * Holds the saved page image. It is shown exactly when show_line is hidden, and the reverse.
	 */
	ImageView show_image;
	
	// 图片展示
   BitmapTool bitmaptool;
	/**
	 * Output JPEG keyed by pagecreatetime. If it exists, onResume skips the rebuild.
	 */
	File file_pic;
	/**
	 * Remains null until ShowZoomImageView. ShowView reads indexes 0 to 3, so a shorter list
	 * throws IndexOutOfBoundsException.
	 */
	List<PrintingPic> pic_list;
	// 作品信息
 	String projectcreatetime;	
 	/**
 	 * This page's key for its file name, its database photos and its "isfirst" preference.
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
		// A "page" of n selects element n-1, for example page 4 selects index 3. An argument
		// outside 1 to the page count throws IndexOutOfBoundsException.
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();
        bitmaptool = new BitmapTool();
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
        
    } 

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
    	
    	Utils.i("travelmould9Fragment-onCreateView");
	    View view = inflater.inflate(R.layout.fragment_travel_mould4, container, false);	    
	    // 图片
	    travel_mould4_img1 = (ZoomImageView) view.findViewById(R.id.travel_mould4_img1);
	    travel_mould4_img2 = (ZoomImageView) view.findViewById(R.id.travel_mould4_img2);
	    travel_mould4_img3 = (ZoomImageView) view.findViewById(R.id.travel_mould4_img3);
	    travel_mould4_img4 = (ZoomImageView) view.findViewById(R.id.travel_mould4_img4);
	    
	    printscreen_line = (RelativeLayout) view.findViewById(R.id.printscreen_line);
	    show_line = (RelativeLayout) view.findViewById(R.id.show_line);
	    show_image = (ImageView) view.findViewById(R.id.show_image);
	    
	    return view;
    } 

    
    // 显示各张照片并保存整页截图
  	private void ShowView() {
		
  	   // If unset, the working size is 1080 by 720 and the ratio 1.0. saveBitmap restores the
  	   // layouts to this size after capturing.
  	   int print_work_width = setting.getInt("print_work_width", 1080);	
  	   int print_work_hight = setting.getInt("print_work_hight", 720);
  	   float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1.0f); 
  	   
        // One photo's stored translation, ratio and rotation, plus the shared scale ratio,
        // reproduce the placement saved for that slot.
        BitmapTool.ShowMouldBitmaps1(travel_mould4_img1, 
  							pic_list.get(0).getPath(),
  		   					pic_list.get(0).getTotalTranslateX(),
  		   					pic_list.get(0).getTotalTranslateY(),
  		   					pic_list.get(0).getTotalRatio(),
  		   					print_cover_scale_ratio,
  		   					pic_list.get(0).getRotate());
  		
  		BitmapTool.ShowMouldBitmaps1(travel_mould4_img2, 
  							pic_list.get(1).getPath(),
  		   					pic_list.get(1).getTotalTranslateX(),
  		   					pic_list.get(1).getTotalTranslateY(),
  		   					pic_list.get(1).getTotalRatio(),
  		   					print_cover_scale_ratio,
  		   					pic_list.get(1).getRotate());
  		
  		BitmapTool.ShowMouldBitmaps1(travel_mould4_img3, 
  							pic_list.get(2).getPath(),
  		   					pic_list.get(2).getTotalTranslateX(),
  		   					pic_list.get(2).getTotalTranslateY(),
  		   					pic_list.get(2).getTotalRatio(),
  		   					print_cover_scale_ratio,
  		   					pic_list.get(2).getRotate());
  		
  		BitmapTool.ShowMouldBitmaps1(travel_mould4_img4, 
  							pic_list.get(3).getPath(),
  		   					pic_list.get(3).getTotalTranslateX(),
  		   					pic_list.get(3).getTotalTranslateY(),
  		   					pic_list.get(3).getTotalRatio(),
  		   					print_cover_scale_ratio,
  		   					pic_list.get(3).getRotate());

  		// Runs after the four placements so that all four appear in the file.
  		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
  		
	}
  	 
	 private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio){
		 
		    // Both containers get the fixed capture size first, so measure and the drawing cache
		    // work at 2265 by 1183.
		    ViewGroup.LayoutParams lp_cover = printscreen_line.getLayoutParams();
		 	lp_cover.width = 2265;
		 	lp_cover.height = 1183;
	 		printscreen_line.setLayoutParams(lp_cover);
	  		printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould4));
	 		
	 		
	 		ViewGroup.LayoutParams lp_show = show_line.getLayoutParams();
		 	lp_show.width = 2265;
		 	lp_show.height = 1183;
		 	show_line.setLayoutParams(lp_show);     
		 	
		 	printscreen_line.setDrawingCacheEnabled(true); 
	 		// 高质量绘图缓存
	 		printscreen_line.setDrawingCacheQuality(1048576); 
	 		// A measure spec of 0 means UNSPECIFIED, so the view reports its requested size, and
	 		// layout fixes it immediately for buildDrawingCache.
	 		printscreen_line.measure(0, 0);     
               //布局的实际大小  
	 		int w = printscreen_line.getMeasuredWidth();   
	 		int h = printscreen_line.getMeasuredHeight();  
               //布局的显示区域  
	 		printscreen_line.layout(0, 0, w, h);   
               //创建Bitmap     
	 		printscreen_line.buildDrawingCache();     
	 		// The cache is alive only around this call and is freed directly afterwards.
	 		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
	 		printscreen_line.destroyDrawingCache();
	 		printscreen_line.setDrawingCacheEnabled(false);
	 		
			
			// Returns both containers to the preference size and replaces the template background
			// with white.
			ViewGroup.LayoutParams lpp_cover = printscreen_line.getLayoutParams();
		 	lpp_cover.width = print_work_width;
		 	lpp_cover.height = print_work_hight;
	 		printscreen_line.setLayoutParams(lpp_cover);
	 		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
	 		
	 		
	 		ViewGroup.LayoutParams lpp_show = show_line.getLayoutParams();
		 	lpp_show.width = print_work_width;
		 	lpp_show.height = print_work_hight;
		 	show_line.setLayoutParams(lpp_show);
 			
 			// Leaves the page showing the stored file, the same as a resume that finds file_pic.
 			show_image.setVisibility(View.VISIBLE);
 			show_line.setVisibility(View.GONE);
 			
 		    // Tracked per page. The first save also sets the flag to false; show_image loads the
 		    // file on every save.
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
  		
  		// 已有截图则直接显示，否则重新排版生成
  		if(file_pic.exists()){
  			
  			show_image.setVisibility(View.VISIBLE);
  			show_line.setVisibility(View.GONE);
  			
  			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
  			
  		}else{
  			
  			show_line.setVisibility(View.VISIBLE);
  			show_image.setVisibility(View.GONE);
  			
  			// Fetches the photos, then runs ShowView, which ends in saveBitmap.
  			ShowZoomImageView();
  		}	
  			 
  	}
  	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void ShowZoomImageView(){
		
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		// Queried again on each rebuild, and the order of the results decides which slot each
		// photo takes.
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}
}
