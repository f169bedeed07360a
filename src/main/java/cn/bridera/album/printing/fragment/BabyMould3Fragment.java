/*
 * Renders one album page built on a four-photo template, saves the result as a JPEG, and
 * afterwards shows that saved image instead of the live layout. onCreate finds the page's
 * creation-time key from the stored project and the 1-based "page" argument, and fixes the output
 * file from that key. onResume checks whether that file exists: if it does, the file is loaded
 * into show_image; if not, ShowZoomImageView loads the page's pictures, ShowView places them in
 * the four ZoomImageViews, and saveBitmap captures printscreen_line into the file. The first
 * render writes the file, so later resumes skip rendering while the file remains.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class BabyMould3Fragment extends Fragment{
	
	/**
	 * The four photo slots. ShowView fills them in order from pic_list entries 0 to 3.
	 */
	ZoomImageView baby_mould3_img1,baby_mould3_img2,baby_mould3_img3,baby_mould3_img4;
	
	RelativeLayout printscreen_line;
	RelativeLayout show_line;
	ImageView show_image;
	
	BitmapTool bitmaptool;
	
	String pagecreatetime,projectcreatetime;
	/**
	 * Pictures of this page. This stays null until ShowZoomImageView loads it, and ShowView reads
	 * it without a check.
	 */
	List<PrintingPic> pic_list;
	
	/**
	 * Output JPEG for this page. onResume uses its existence to choose between rendering the page
	 * and simply showing the file.
	 */
	File file_pic;
	
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting=this.getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		// The project key comes from the shared "setting" preferences and is "" when unset; it
		// selects which pages are listed below.
		projectcreatetime=setting.getString("projectcreatetime", "");
		
		PrintingAlbumDatabase db_page=new PrintingAlbumDatabase(getActivity());
		
		List<PagePostion> page_list=db_page.findAllPagePostionByProject(projectcreatetime);
		
		// The "page" argument is 1-based, so page 3 reads page_list index 2. A missing key gives 0
		// and index -1, which throws, as does a value above the list size.
		int postions=this.getArguments().getInt("page");
		pagecreatetime=page_list.get(postions-1).getPagecreatetime();
		
		bitmaptool=new BitmapTool();
		
		// The file is named after the page key, so each page maps to one file: key T gives T.jpg
		// in the printing picture folder.
		file_pic=new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("BabyMould3Fragment-onCreateView");
		View view=inflater.inflate(R.layout.fragment_baby_mould3, container, false);
		
		baby_mould3_img1=(ZoomImageView) view.findViewById(R.id.baby_mould3_img1);
		baby_mould3_img2=(ZoomImageView) view.findViewById(R.id.baby_mould3_img2);
		baby_mould3_img3=(ZoomImageView) view.findViewById(R.id.baby_mould3_img3);
		baby_mould3_img4=(ZoomImageView) view.findViewById(R.id.baby_mould3_img4);
		
		printscreen_line=(RelativeLayout) view.findViewById(R.id.printscreen_line);
		show_line=(RelativeLayout) view.findViewById(R.id.show_line);
		show_image=(ImageView) view.findViewById(R.id.show_image);
		return view;
	}
	private void ShowView(){
		
		// The print work size and scale ratio come from the same preferences, defaulting to 1080
		// by 720 and 1. The size is applied to the containers only after the capture.
		int print_work_width=setting.getInt("print_work_width",1080);
		int print_work_hight=setting.getInt("print_work_hight",720);
		float print_cover_scale_ratio=setting.getFloat("print_mould_scale_ratio", 1);
		
    	// Each slot reads its own entry, so the page needs at least four pictures or get(3) throws
    	// IndexOutOfBoundsException.
    	BitmapTool.ShowMouldBitmaps1(baby_mould3_img1, pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(),
				pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate());
    	BitmapTool.ShowMouldBitmaps1(baby_mould3_img2, pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(),
				pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate());
    	BitmapTool.ShowMouldBitmaps1(baby_mould3_img3, pic_list.get(2).getPath(), pic_list.get(2).getTotalTranslateX(),
				pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,pic_list.get(2).getRotate());
    	BitmapTool.ShowMouldBitmaps1(baby_mould3_img4, pic_list.get(3).getPath(), pic_list.get(3).getTotalTranslateX(),
				pic_list.get(3).getTotalTranslateY(), pic_list.get(3).getTotalRatio(),print_cover_scale_ratio,pic_list.get(3).getRotate());
    	
    	saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	}
	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio) {
		// Before capture, both containers are set to a fixed 2265 by 1183 and printscreen_line
		// gets the template background, so the file has that size whatever the screen size is.
		LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width =2265; 
		lp.height=1183; 
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground( getResources().getDrawable(R.drawable.baby_mould3));
		
		LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width =2265; 
		lp2.height=1183; 
		show_line.setLayoutParams(lp2);
		
        // setLayoutParams only requests a later layout pass. The view is therefore measured with
        // UNSPECIFIED specs and laid out at its measured size right here; otherwise the drawing
        // cache would come from the old, on-screen size.
        printscreen_line.setDrawingCacheEnabled(true);
        printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        printscreen_line.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = printscreen_line.getMeasuredWidth();
        int height = printscreen_line.getMeasuredHeight();
        printscreen_line.layout(0, 0, width, height);
        printscreen_line.buildDrawingCache();

        
        // This writes the cached drawing to file_pic. The cache is then destroyed and turned off,
        // so the large capture is not kept on the view.
        printUtils.ConvertView_SaveBitmap(printscreen_line ,file_pic);
        printscreen_line.destroyDrawingCache();
        printscreen_line.setDrawingCacheEnabled(false);
        

        
        // After capture, both containers go back to the print work size with a white background,
        // and the saved image takes the place of the live layout.
        LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width =print_work_width; 
		lpp.height=print_work_hight; 
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground( getResources().getDrawable(R.color.white));
		
		LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width =print_work_width; 
		lpp2.height=print_work_hight; 
		show_line.setLayoutParams(lpp2);
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// The first render of a page also clears its flag. Every render loads the file just
		// written into show_image.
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
    	// An existing file means this page was rendered before, so it is loaded directly and the
    	// photos are not placed again.
    	if(file_pic.exists()){
    		show_image.setVisibility(View.VISIBLE);
    		show_line.setVisibility(View.GONE);
    		BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
    	}else{
    		show_line.setVisibility(View.VISIBLE);
    		show_image.setVisibility(View.GONE);
    		ShowZoomImageView();
    	}
	}

	private void ShowZoomImageView() {
		
		PrintingAlbumDatabase db=new PrintingAlbumDatabase(getActivity());
    	// The pictures are read by page key each time the file is missing, so a deleted file is
    	// rebuilt from the database on the next resume.
    	pic_list=db.findAllPagePicByPagecreatetime(pagecreatetime);
    	
    	ShowView();
	}
	
	@Override
    public void onDestroy() {
    	// This only calls the superclass; no views or database helpers are released here.
    	super.onDestroy();
    	
    }
}
