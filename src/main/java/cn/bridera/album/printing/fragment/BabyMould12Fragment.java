/*
 * Renders one album page laid out as a five-photo mould, saves it as a JPEG snapshot, and then
 * shows that snapshot instead of the editable views. onCreate finds the page: it looks up the
 * current project's pages and takes the one at the 1-based "page" argument, whose creation time
 * names the snapshot file. On each resume, an existing file is shown directly. Otherwise the
 * page's photos are read from the database and drawn into the five zoom views, and saveBitmap
 * captures the layout to the file. The "setting" preferences supply the project key, print sizes
 * and scale ratio, and hold a per-page first-capture flag.
 */
package cn.bridera.album.printing.fragment;

import android.app.Activity;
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

public class BabyMould12Fragment extends Fragment{
	
	/**
	 * Photo slots, filled in order from pic_list entries 0 through 4 by ShowView.
	 */
	ZoomImageView baby_mould2_img1,baby_mould2_img2,baby_mould2_img3,
	   baby_mould2_img4,baby_mould2_img5;

	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	
	/**
	 * projectcreatetime selects the project's pages. pagecreatetime identifies this page and names
	 * both its snapshot file and its preference flag.
	 */
	String projectcreatetime;
	String pagecreatetime;
	
	/**
	 * printscreen_line is the view captured to file_pic. show_line is hidden once a snapshot
	 * exists, and show_image then displays the saved file.
	 */
	LinearLayout printscreen_line,show_line;
	
	ImageView show_image;
	
	BitmapTool bitmaptool;
	
	/**
	 * Snapshot path: pagecreatetime plus ".jpg" under Utils.PRINTING_PhotoPath_PIC. In onResume,
	 * whether this file exists decides if the page is drawn again.
	 */
	File file_pic;
	
	List<PrintingPic> pic_list;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Activity.MODE_PRIVATE);
		editor = setting.edit();
		
		// When no project key is stored, the empty string is passed to the page lookup unchanged.
		projectcreatetime = setting.getString("projectcreatetime", "");
		
		PrintingAlbumDatabase db_page=new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		
		// The "page" argument is 1-based, so page 3 reads page_list.get(2). A value of 0, or one
		// above the page count, throws IndexOutOfBoundsException here.
		int postions=getArguments().getInt("page");
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();
 
		file_pic=new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
	
		bitmaptool=new BitmapTool();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("BabyMould12Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_baby_mould2, container, false);
		
		baby_mould2_img1= (ZoomImageView) view.findViewById(R.id.baby_mould2_img1);
		baby_mould2_img2 = (ZoomImageView) view.findViewById(R.id.baby_mould2_img2);
		baby_mould2_img3 = (ZoomImageView) view.findViewById(R.id.baby_mould2_img3); 
		baby_mould2_img4 = (ZoomImageView) view.findViewById(R.id.baby_mould2_img4);
		baby_mould2_img5 = (ZoomImageView) view.findViewById(R.id.baby_mould2_img5);
		printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);

		return view;
	}
	
	private void ShowView(){
		// The work sizes fall back to 1080 by 720 when not stored. The page views return to this
		// size after the capture.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);		
		
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio",1.0f);	
		
		// Each slot gets its photo's stored translation, zoom ratio and rotation, plus the shared
		// mould scale ratio. pic_list needs at least five entries, or get(4) throws.
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img1, pic_list.get(0).getPath(), 
				pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(),
				pic_list.get(0).getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img2, pic_list.get(1).getPath(), 
				pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(),
				pic_list.get(1).getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img3, pic_list.get(2).getPath(), 
				pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(),
				pic_list.get(2).getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img4, pic_list.get(3).getPath(), 
				pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(),
				pic_list.get(3).getTotalRatio(), print_cover_scale_ratio, pic_list.get(3).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img5, pic_list.get(4).getPath(), 
				pic_list.get(4).getTotalTranslateX(), pic_list.get(4).getTotalTranslateY(),
				pic_list.get(4).getTotalRatio(), print_cover_scale_ratio, pic_list.get(4).getRotate());
	
		// The capture runs straight after the slots are filled, so the snapshot holds the photos
		// exactly as just drawn.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}	

	//截屏
	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {

		// Both containers are enlarged to 2265 by 1183 and given the mould artwork as background
		// before the capture. The saved JPEG therefore holds the full-size page, not the on-screen
		// size.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould2));
		ViewGroup.LayoutParams lp1 = show_line.getLayoutParams();
		lp1.width = 2265;
		lp1.height = 1183;
		show_line.setLayoutParams(lp1);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// A measure spec of 0 means unspecified mode. Laying out at the measured size gives the
		// view bounds without waiting for a layout pass, and buildDrawingCache needs those bounds.
		printscreen_line.measure(0, 0);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
		// The cache is destroyed and disabled once the file is written, so the large capture
		// bitmap is not held afterwards.
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		
		// The containers return to the work size with a white background for display on screen.
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
		ViewGroup.LayoutParams lpp1 = show_line.getLayoutParams();
		lpp1.width = print_work_width;
		lpp1.height = print_work_hight;
		show_line.setLayoutParams(lpp1);
		
		// After the capture, the saved image replaces the editable layout. This is the same state
		// onResume sets up when the file already exists.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		
		// This per-page flag defaults to true, and is cleared on the first capture of a page. Every
		// capture loads the saved image into show_image.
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
		Log.e("msgs", "BabyMould12Fragment-onResume");
		// An existing snapshot skips the database read and the rendering. Within this fragment, a
		// page is drawn again only when its file is missing.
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
	 * Reads this page's photos by pagecreatetime, in the order the database returns them, then
	 * calls ShowView, which also does the capture.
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
