/*
 * Renders one album page laid out as four photos, two captions and two dates, then saves a
 * snapshot of that layout as a JPEG named after the page's creation time. onCreate finds this
 * page's key from the project's page list and the 1-based "page" argument. On each resume the
 * saved JPEG is shown if it exists; otherwise ShowZoomImageView loads the photos and text from the
 * database, ShowView fills the views and saveBitmap captures them to the file. Preferences hold
 * the project key, the work size, the template scale ratio and a per-page first-save flag.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.BitmapTool;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.ZoomImageView;
import cn.bridera.album.printing.utils.printUtils;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimesMould13Fragment extends Fragment{
	/**
	 * Project key read from preferences; an unset key gives an empty string, which is passed to
	 * the page query unchanged.
	 */
	String projectcreatetime;
	/**
	 * Container whose drawing cache becomes the JPEG; it is resized to a fixed capture size only
	 * while saveBitmap runs.
	 */
	LinearLayout printscreen_line;
	LinearLayout show_line;
	/**
	 * Shows the saved JPEG; onResume and saveBitmap keep it and show_line mutually exclusive in
	 * visibility.
	 */
	ImageView show_image;
	ZoomImageView times_mould3_img1,times_mould3_img2,times_mould3_img3,times_mould3_img4;
	TextView times_mould3_day1,times_mould3_day2,times_mould3_year1,times_mould3_year2,
	times_mould3_textview1,times_mould3_textview2;
	/**
	 * Snapshot path under Utils.PRINTING_PhotoPath_PIC; its existence is the only test onResume
	 * uses to skip rebuilding the page.
	 */
	File file_pic;
	String pagecreatetime;
	/**
	 * Photos of this page in database order; ShowView reads entries 0 to 3, so at least four are
	 * needed.
	 */
	List<PrintingPic> pic_list;
	/**
	 * Empty until ShowZoomImageView replaces it; only the first record is read for captions and
	 * dates.
	 */
	List<PagePostion> pagepostion_list;
	BitmapTool  bitmaptool;
	/** Preferences的一个实现*/
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE); 
		editor = setting.edit();	
		projectcreatetime = setting.getString("projectcreatetime", "");		
		//2.获得pagecreatetime
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion>  page_list=  db_page.findAllPagePostionByProject(projectcreatetime);
		// The argument is 1-based: page 3 selects index 2 of the project's pages. A missing
		// argument reads as 0, giving index -1, and get throws.
		int postions=this.getArguments().getInt("page");
		pagecreatetime=page_list.get(postions-1).getPagecreatetime();
		//3.图片
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime + ".jpg");
		bitmaptool = new BitmapTool();
		pagepostion_list=new ArrayList<PagePostion>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.i("timesMould13Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_times_mould3, container, false);
		times_mould3_img1 =(ZoomImageView) view.findViewById(R.id.times_mould3_img1);
		times_mould3_img2 =(ZoomImageView) view.findViewById(R.id.times_mould3_img2);
		times_mould3_img3 =(ZoomImageView)  view.findViewById(R.id.times_mould3_img3);
		times_mould3_img4 =(ZoomImageView)  view.findViewById(R.id.times_mould3_img4);
		printscreen_line =(LinearLayout)  view.findViewById(R.id.printscreen_line);
		show_line =(LinearLayout)  view.findViewById(R.id.show_line);
		show_image =(ImageView)  view.findViewById(R.id.show_image);
		times_mould3_day1 =(TextView)  view.findViewById(R.id.times_mould3_day1);
		times_mould3_year1 =(TextView)  view.findViewById(R.id.times_mould3_year1);
		times_mould3_day2 =(TextView)  view.findViewById(R.id.times_mould3_day2);
		times_mould3_year2 =(TextView)  view.findViewById(R.id.times_mould3_year2);
		times_mould3_textview1 =(TextView)  view.findViewById(R.id.times_mould3_textview1);
		times_mould3_textview2 =(TextView)  view.findViewById(R.id.times_mould3_textview2);
		return view;
	}	
	/**
	 * Places the four photos with each one's stored translation, zoom ratio and rotation combined
	 * with the shared template scale, sets both captions and both dates from the first page
	 * record, then saves the capture. Must run after pic_list and pagepostion_list are loaded.
	 */
	private void ShowView(){
		// Defaults of 1080 by 720 apply when the keys are unset; these sizes are applied only
		// after the capture.
		int print_work_width=setting.getInt("print_work_width", 1080);
		int print_work_hight=setting.getInt("print_work_hight", 720);		
		//模板的缩放比
		float print_cover_scale_ratio= setting.getFloat("print_mould_scale_ratio", 1.0f);	
		
		BitmapTool.ShowMouldBitmaps1(times_mould3_img1,pic_list.get(0).getPath(), 
				pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(),
				pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate());

		BitmapTool.ShowMouldBitmaps1(times_mould3_img2,pic_list.get(1).getPath(), 
				pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(),
				pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate());
		
		BitmapTool.ShowMouldBitmaps1(times_mould3_img3,pic_list.get(2).getPath(), 
				pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(),
				pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,pic_list.get(2).getRotate());
		
		BitmapTool.ShowMouldBitmaps1(times_mould3_img4,pic_list.get(3).getPath(), 
				pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(),
				pic_list.get(3).getTotalRatio(),print_cover_scale_ratio,pic_list.get(3).getRotate());
		//文字1
		if(TextUtils.isEmpty(pagepostion_list.get(0).getContent1())){
			times_mould3_textview1.setText(" ");
			times_mould3_textview1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{	
			times_mould3_textview1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.times_quotes_left), 
					null, getResources().getDrawable(R.drawable.times_quotes_right));
			times_mould3_textview1.setText(pagepostion_list.get(0).getContent1());
		}	
		//文字2
		if(TextUtils.isEmpty(pagepostion_list.get(0).getContent2())){
			times_mould3_textview2.setText(" ");
			times_mould3_textview2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{
			times_mould3_textview2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.times_quotes_left_top), null,
					getResources().getDrawable(R.drawable.times_quotes_right_top), null);
			times_mould3_textview2.setText(" "+pagepostion_list.get(0).getContent2()+" "); 
		} 
		//时间
		Calendar mCalendar1 = Calendar.getInstance();	
		Calendar mCalendar2 = Calendar.getInstance();	
		mCalendar1.setTimeInMillis(pagepostion_list.get(0).getDatatime1());
		times_mould3_day1.setText(Utils.d.format(mCalendar1.getTime()));
		times_mould3_year1.setText(Utils.yyyyPointMM.format(mCalendar1.getTime()));
		mCalendar2.setTimeInMillis(pagepostion_list.get(0).getDatatime2());
		times_mould3_day2.setText(Utils.d.format(mCalendar2.getTime()));
		times_mould3_year2.setText(Utils.yyyyPointMM.format(mCalendar2.getTime()));
		// Called last, so the capture contains all photos, captions and dates.
		saveBitmap(print_work_width, print_work_hight,print_cover_scale_ratio);
	}
	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
		//allview截屏
		ViewGroup.LayoutParams lp= printscreen_line.getLayoutParams();
		// Both containers get a fixed 2265 by 1183 for the capture; afterwards their size returns
		// to the work size read in ShowView.
		lp.width=2265;		
		lp.height=1183;
		printscreen_line.setLayoutParams(lp);
		
		ViewGroup.LayoutParams lp2= show_line.getLayoutParams();
		lp2.width=2265;		
		lp2.height=1183;
		show_line.setLayoutParams(lp2);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// The container is measured without limits and laid out at the origin so it has a size
		// before buildDrawingCache; the cache follows this layout rather than the on-screen one.
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
		// Frees the cached bitmap once ConvertView_SaveBitmap has written the file.
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);

		ViewGroup.LayoutParams lpp= printscreen_line.getLayoutParams();
		lpp.width=print_work_width;		
		lpp.height=print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		ViewGroup.LayoutParams lpp2= show_line.getLayoutParams();
		lpp2.width=print_work_width;		
		lpp2.height=print_work_hight;
		show_line.setLayoutParams(lpp2);

		// Leaves the page showing the snapshot with the live layout hidden, the same state
		// onResume sets when the file exists.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// The flag is kept per page and starts true. On a page's first save it is cleared.
		// Every save loads the written file into show_image.
		if(setting.getBoolean("isfirst"+pagecreatetime, true)){
			editor.putBoolean("isfirst"+pagecreatetime, false);
			editor.commit();	
			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
		}else{
			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// With the snapshot on disk the page is shown from the file alone; the database is read
		// only when it is absent.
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
	private void ShowZoomImageView(){
		// Loads the photos and the position records of this page by pagecreatetime through two
		// database helpers, then calls ShowView, which needs both lists.
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list=db.findAllPagePicByPagecreatetime(pagecreatetime);
		
		PrintingAlbumDatabase db1 = new PrintingAlbumDatabase(getActivity());
		pagepostion_list=db1.findAllPagePostionBypagecreatetime(pagecreatetime);	
		ShowView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
