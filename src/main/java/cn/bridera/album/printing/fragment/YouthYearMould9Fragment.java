/*
 * Renders one three-photo album page and caches it as a JPEG. onCreate gets the page's key from
 * two sources: the project stored in the "setting" preferences and the 1-based "page" argument.
 * The cache file is named after that key. On each onResume, an existing cache file is decoded in
 * the background into show_image. Otherwise the page's pictures are read from the database and
 * drawn on the calling thread into the three zoomable views, and the layout is saved to the cache
 * file and then shown. onCreateView must run before onResume, because both paths use the views it
 * binds.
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

public class YouthYearMould9Fragment extends Fragment{
	/**
	 * Three photo slots filled in list order: img1 gets pic_list entry 0, img2 entry 1 and img3
	 * entry 2.
	 */
	ZoomCircleImageView youth_years_mould4_img1,youth_years_mould4_img2,youth_years_mould4_img3;
	
	/**
	 * printscreen_line is the container saved to the file; show_line holds the live slots and is
	 * hidden once show_image shows the saved file.
	 */
	LinearLayout printscreen_line,show_line;
	ImageView show_image;
	
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * Project key read from preferences and this page's key, which names the cache file and
	 * selects the page's pictures.
	 */
	String projectcreatetime,pagecreatetime;
	/**
	 * Loaded in ShowZoomCircleImageView just before ShowView reads its first three entries.
	 */
	List<PrintingPic> pic_list;
	
	File file_pic;
	
	BitmapTool bitmaptool;
	
	/**
	 * The "page" argument is 1-based: page 1 reads page_list index 0, and a page number outside 1
	 * to the list size makes get throw IndexOutOfBoundsException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");
		
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();
		
		bitmaptool = new BitmapTool();
		
		// The cache path is Utils.PRINTING_PhotoPath_PIC/<pagecreatetime>.jpg, and whether it
		// exists decides which branch onResume takes.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime+".jpg");
		
	}
    
	 @Override  
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	            Bundle savedInstanceState) {
		 Utils.i("youth_yearsMould9Fragment-onCreateView");
		 
		 View view = inflater.inflate(R.layout.fragment_youth_years_mould4, container, false);  
	     
		 youth_years_mould4_img1 = (ZoomCircleImageView) view.findViewById(R.id.youth_years_mould4_img1);
	     youth_years_mould4_img2 = (ZoomCircleImageView) view.findViewById(R.id.youth_years_mould4_img2);
	     youth_years_mould4_img3 = (ZoomCircleImageView) view.findViewById(R.id.youth_years_mould4_img3);
	     printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
	     show_line = (LinearLayout) view.findViewById(R.id.show_line);
	     show_image = (ImageView) view.findViewById(R.id.show_image);
	     
	     return view;
	 }
	 
	 /**
	  * Needs at least three pictures, or pic_list.get throws. Each slot is decoded on the calling
	  * thread with the photo's saved translation, ratio and rotation, the scale ratio from
	  * preference key print_mould_scale_ratio (1.0 when unset) and the circle flag off, all before
	  * the layout is saved.
	  */
	 private void ShowView(){
		 int print_work_width = setting.getInt("print_work_width", 1080);
		 int print_work_hight = setting.getInt("print_work_hight", 720);
		 float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1.0f);
		 
		 BitmapTool.ShowMouldBitmaps2(youth_years_mould4_img1,pic_list.get(0).getPath(),
				 pic_list.get(0).getTotalTranslateX(),pic_list.get(0).getTotalTranslateY(),pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,
				 pic_list.get(0).getRotate(),false);
		 
		 BitmapTool.ShowMouldBitmaps2(youth_years_mould4_img2,pic_list.get(1).getPath(),
				 pic_list.get(1).getTotalTranslateX(),pic_list.get(1).getTotalTranslateY(),pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,
				 pic_list.get(1).getRotate(),false);
		 
		 BitmapTool.ShowMouldBitmaps2(youth_years_mould4_img3,pic_list.get(2).getPath(),
				 pic_list.get(2).getTotalTranslateX(),pic_list.get(2).getTotalTranslateY(),pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,
				 pic_list.get(2).getRotate(),false);
		
		 saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	 }
	
	 
	 /**
	  * Saves the page at a fixed 2265 by 1183 size with the template background. It then shrinks
	  * both containers back to the print work size with a white background and switches to showing
	  * the saved file. The save must come first, or the file would hold the smaller layout without
	  * the template.
	  */
	 private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
		  ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams(); 
      	  lp.width = 2265;
      	  lp.height = 1183;
      	  printscreen_line.setLayoutParams(lp);
      	  printscreen_line.setBackground(getResources().getDrawable(R.drawable.youth_years_mould4));
      	  
      	  ViewGroup.LayoutParams lp2 = show_line.getLayoutParams(); 
      	  lp2.width = 2265;
      	  lp2.height = 1183;
      	  show_line.setLayoutParams(lp2);
		 
      	  // setLayoutParams only requests a layout pass, so the view is measured UNSPECIFIED and
      	  // laid out at 0,0 with its measured size here, which gives the drawing cache the full
      	  // bounds before it is built.
      	  printscreen_line.setDrawingCacheEnabled(true);
          printscreen_line.setDrawingCacheQuality(  
                  LinearLayout.DRAWING_CACHE_QUALITY_HIGH);                  
          printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,  
                    View.MeasureSpec.UNSPECIFIED);  
          int width = printscreen_line.getMeasuredWidth();  
          int height = printscreen_line.getMeasuredHeight();  
          printscreen_line.layout(0, 0, width, height);  
          printscreen_line.buildDrawingCache();
          // The view, with its cache built, and the target file go to
          // printUtils.ConvertView_SaveBitmap; the cache is released and disabled afterwards.
          printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);	
          printscreen_line.destroyDrawingCache();
          printscreen_line.setDrawingCacheEnabled(false);  
          
          
          // Returns to the print work size, which is 1080 by 720 when the preferences hold no
          // value.
          ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams(); 
    	  lpp.width = print_work_width;
    	  lpp.height = print_work_hight;
    	  printscreen_line.setLayoutParams(lpp);
    	  printscreen_line.setBackground(getResources().getDrawable(R.color.white));
    	  
    	  ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams(); 
    	  lpp2.width = print_work_width;
    	  lpp2.height = print_work_hight;
    	  show_line.setLayoutParams(lpp2);
    	  
    	  // From here on, the saved image takes the place of the live slots.
    	  show_image.setVisibility(View.VISIBLE);
          show_line.setVisibility(View.GONE);
          
          // The per-page "isfirst" flag is cleared on the first render. Every render loads the
          // file just written into show_image.
          if(setting.getBoolean("isfirst" + pagecreatetime, true)){
          	editor.putBoolean("isfirst" + pagecreatetime, false);
          	editor.commit();
          	BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
          }else{
           	BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
          }
          
	 }
	 
	 /**
	  * If the cache file exists, it is shown and no database or decoding work is done. If not, the
	  * live slots are shown and rendered, which also writes the file, so the next resume takes the
	  * first branch.
	  */
	 @Override
	public void onResume() {
		super.onResume();
		if(file_pic.exists()){
			 show_image.setVisibility(View.VISIBLE);
			 show_line.setVisibility(View.GONE);
			 BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
		 }else{
			 show_line.setVisibility(View.VISIBLE);
			 show_image.setVisibility(View.GONE);
			 ShowZoomCircleImageView();
		 }
	}
	 
	 /**
	  * Opens a new database helper on each call and loads this page's pictures by pagecreatetime
	  * before rendering.
	  */
	 private void ShowZoomCircleImageView(){
		 
			PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
			
			pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
			ShowView();
	 }
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
