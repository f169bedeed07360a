/*
 * Renders an album page using a four-photo mould in linear layouts, writes it to a JPEG, and
 * displays that file afterwards. onCreate looks up the current project's pages, picks the one
 * given by the 1-based "page" argument, and derives the snapshot file from that page's creation
 * time. When resumed, the fragment shows the file if it exists. Otherwise it reads the page's
 * photos, places them in the four zoom views, and has saveBitmap capture the page. The "setting"
 * preferences hold print sizes, scale ratio, the project key and a per-page first-capture flag.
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

public class BabyMould14Fragment extends Fragment{

	/**
	 * Slots 1 to 4 take pic_list entries 0 to 3 in ShowView.
	 */
	ZoomImageView baby_mould4_img1,baby_mould4_img2,baby_mould4_img3,
	   baby_mould4_img4;

	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	
	String projectcreatetime;
	/**
	 * Identifies the page. It forms the snapshot name and the suffix of the "isfirst" preference
	 * key.
	 */
	String pagecreatetime;
	
	/**
	 * printscreen_line is what gets captured. show_line shows the editable slots until a snapshot
	 * exists, after which show_image displays the file.
	 */
	LinearLayout printscreen_line,show_line;
	
	ImageView show_image;
	
	BitmapTool bitmaptool;
	
	File file_pic;
	
	List<PrintingPic> pic_list;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setting = getActivity().getSharedPreferences("setting", Activity.MODE_PRIVATE);
		editor = setting.edit();
		
		// A missing project key becomes the empty string, which is passed on to the page query.
		projectcreatetime = setting.getString("projectcreatetime", "");
		
		PrintingAlbumDatabase db_page=new PrintingAlbumDatabase(getActivity());
		
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		
		int postions=getArguments().getInt("page");
		// The argument is 1-based: an argument of 4 reads page_list.get(3). An argument of 0, or
		// one larger than the list, throws IndexOutOfBoundsException.
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();

		bitmaptool=new BitmapTool();
		
		// The existence of this file in onResume decides whether the page is drawn again or just
		// displayed.
		file_pic=new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("BabyMould14Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_baby_mould4, container, false);
		
		baby_mould4_img1= (ZoomImageView) view.findViewById(R.id.baby_mould4_img1);
		baby_mould4_img2 = (ZoomImageView) view.findViewById(R.id.baby_mould4_img2);
		baby_mould4_img3 = (ZoomImageView) view.findViewById(R.id.baby_mould4_img3); 
		baby_mould4_img4 = (ZoomImageView) view.findViewById(R.id.baby_mould4_img4);
		printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);

		return view;
	}
	
	private void ShowView(){
		
		// When no work size is stored, 1080 by 720 is used. It is the display size the views get
		// back after the capture.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);		
		
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio",1.0f);
		
		// Every slot gets the photo's stored translation, ratio and rotation, together with the
		// common mould scale ratio. pic_list must hold four or more entries.
		BitmapTool.ShowMouldBitmaps1(baby_mould4_img1, pic_list.get(0).getPath(), 
				pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(),
				pic_list.get(0).getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould4_img2, pic_list.get(1).getPath(), 
				pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(),
				pic_list.get(1).getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould4_img3, pic_list.get(2).getPath(), 
				pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(),
				pic_list.get(2).getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould4_img4, pic_list.get(3).getPath(), 
				pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(),
				pic_list.get(3).getTotalRatio(), print_cover_scale_ratio, pic_list.get(3).getRotate());
		
		// Saving right after drawing captures the slots in their freshly drawn state.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}	
	
	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {

		// For the capture, both containers grow to 2265 by 1183 and take the baby_mould4 artwork
		// as background. The written JPEG therefore has the full page size.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould4));
		ViewGroup.LayoutParams lp1 = show_line.getLayoutParams();
		lp1.width = 2265;
		lp1.height = 1183;
		show_line.setLayoutParams(lp1);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Passing 0 measures in unspecified mode. The following layout call gives the container
		// real bounds so buildDrawingCache has something to draw.
		printscreen_line.measure(0, 0);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
		// The capture bitmap is released as soon as the file is saved.
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		
		// The capture size is undone: the work size and a white background are restored for the
		// screen.
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
		ViewGroup.LayoutParams lpp1 = show_line.getLayoutParams();
		lpp1.width = print_work_width;
		lpp1.height = print_work_hight;
		show_line.setLayoutParams(lpp1);
		
		// With the file written, the fragment switches to the saved image, the same view onResume
		// shows when the file exists.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		
		// The per-page flag defaults to true. The first capture clears it, and every capture shows
		// the saved file.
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
		// If the file exists, the database read and capture are skipped. The page is re-rendered
		// here only when its file is absent.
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
	 * Fetches this page's photos by pagecreatetime and runs ShowView to draw and save them.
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
