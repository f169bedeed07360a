/*
 * Builds one album page from a template with three pictures, two quoted text boxes and two dates,
 * then renders it to a JPEG named after the page's creation time. onCreate works out which page
 * this fragment shows: it reads the project key from the "setting" preferences, loads that
 * project's pages and takes the one at the "page" argument. On resume an existing JPEG is simply
 * shown in show_image. Otherwise ShowZoomImageView loads the page's pictures and text, ShowView
 * fills the template views, and saveBitmap captures the template to the file and then shows it.
 * onResume relies on the views bound in onCreateView.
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

public class TimesMould10Fragment extends Fragment {
	
	
	/**
	 * Private preferences file "setting"; the editor below is used only to clear the per-page
	 * "isfirst" flag.
	 */
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	String projectcreatetime;
	/**
	 * Creation time of this page; it keys both database queries, the snapshot file name and the
	 * preference flag.
	 */
	String pagecreatetime;
	
	BitmapTool bitmaptool;
	/**
	 * Starts empty in onCreate and is replaced in ShowZoomImageView; ShowView reads only element
	 * 0, so the query must return at least one row.
	 */
	List<PagePostion> pagepostion_list;
	/**
	 * Null until ShowZoomImageView runs; ShowView indexes 0, 1 and 2, so the page needs at least
	 * three stored pictures.
	 */
	List<PrintingPic> pic_list;
	TextView times_mould5_textview2;
	TextView times_mould5_textview1;
	
	TextView times_mould5_day1;
	TextView times_mould5_year1;
	TextView times_mould5_day2;
	TextView times_mould5_year2;
	
	/**
	 * printscreen_line is the view that gets captured; show_line is visible while no snapshot
	 * exists, and show_image shows the saved snapshot.
	 */
	LinearLayout printscreen_line,show_line;
	ImageView show_image;
	File file_pic;
	
	ZoomImageView times_mould5_img1;
	ZoomImageView times_mould5_img2;
	ZoomImageView times_mould5_img3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		// "page" is 1-based, so page 1 maps to index 0; a value of 0 or one above the page count
		// throws IndexOutOfBoundsException.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();
		// The snapshot path; whether this file exists decides in onResume between showing it and
		// rebuilding the page.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime+".jpg");
		
		bitmaptool = new BitmapTool();
		pagepostion_list = new ArrayList<>();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("TimeMould10Fragment-onCreateView");
		// The bindings below use the times_mould5 ids from this layout.
		View view = inflater.inflate(R.layout.fragment_times_mould5, container, false);
		times_mould5_img1 = (ZoomImageView) view.findViewById(R.id.times_mould5_img1);
		times_mould5_img2 = (ZoomImageView) view.findViewById(R.id.times_mould5_img2);
		times_mould5_img3 = (ZoomImageView) view.findViewById(R.id.times_mould5_img3);
		
		printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);
		
		times_mould5_day1 = (TextView) view.findViewById(R.id.times_mould5_day1);
		times_mould5_year1 = (TextView) view.findViewById(R.id.times_mould5_year1);
		times_mould5_day2 = (TextView) view.findViewById(R.id.times_mould5_day2);
		times_mould5_year2 = (TextView) view.findViewById(R.id.times_mould5_year2);
		
		times_mould5_textview1 = (TextView) view.findViewById(R.id.times_mould5_textview1);
		times_mould5_textview2 = (TextView) view.findViewById(R.id.times_mould5_textview2);
		
		return view;
	}
	
	private void ShowView(){
		
		int print_work_width = setting.getInt("print_work_width",1080);   //实际工作区宽
		int print_work_hight = setting.getInt("print_work_hight",720);		//工作区高
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);   //当前图片工作区所要占的比例   
		
		// Slot n gets picture n-1 from pic_list, with its own stored pan, zoom and rotation plus
		// the shared scale ratio read above.
		BitmapTool.ShowMouldBitmaps1(times_mould5_img1, pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(),
				pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(), print_cover_scale_ratio,
				pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_mould5_img2, pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(),
				pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(), print_cover_scale_ratio,
				pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_mould5_img3, pic_list.get(2).getPath(), pic_list.get(2).getTotalTranslateX(),
				pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(), print_cover_scale_ratio,
				pic_list.get(2).getRotate());
		
		
		// With no text the box gets a single space and no drawables; with text, the left-quote
		// drawable goes above it and the right-quote drawable below it.
		if (TextUtils.isEmpty(pagepostion_list.get(0).getContent1())) {
			times_mould5_textview1.setText(" ");
			times_mould5_textview1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			times_mould5_textview1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.times_quotes_left), null, getResources().getDrawable(R.drawable.times_quotes_right));
			times_mould5_textview1.setText(pagepostion_list.get(0).getContent1());
		}
		
		if (TextUtils.isEmpty(pagepostion_list.get(0).getContent2())) {
			times_mould5_textview2.setText(" ");
			times_mould5_textview2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			times_mould5_textview2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.times_quotes_left), null, getResources().getDrawable(R.drawable.times_quotes_right));
			times_mould5_textview2.setText(pagepostion_list.get(0).getContent2());
		}
		
		
		// datatime1 and datatime2 hold epoch milliseconds; each date is split into a day field
		// (Utils.d) and a year-month field (Utils.yyyyPointMM).
		Calendar mCalendar1 = Calendar.getInstance();
		Calendar mCalendar2 = Calendar.getInstance();
		
		mCalendar1.setTimeInMillis(pagepostion_list.get(0).getDatatime1());
		times_mould5_day1.setText(Utils.d.format(mCalendar1.getTime()));
		times_mould5_year1.setText(Utils.yyyyPointMM.format(mCalendar1.getTime()));
		
		mCalendar2.setTimeInMillis(pagepostion_list.get(0).getDatatime2());
		times_mould5_day2.setText(Utils.d.format(mCalendar2.getTime()));
		times_mould5_year2.setText(Utils.yyyyPointMM.format(mCalendar2.getTime()));
		
		
		// ShowView ends with a save, so every rebuild writes a fresh snapshot file.
		saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	}
	/**
	 * Enlarges both containers to 2265 x 1183 for the capture, then sets them back to the
	 * work-area size.
	 */
	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio) {
		ViewGroup.LayoutParams lp = this.printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		this.printscreen_line.setLayoutParams(lp);
		ViewGroup.LayoutParams lp1 = this.show_line.getLayoutParams();
		lp1.width = 2265;
		lp1.height = 1183;
		this.show_line.setLayoutParams(lp1);
    	
    	printscreen_line.setDrawingCacheEnabled(true);
    	printscreen_line.setDrawingCacheQuality(1024*1024);
    	// Measuring with zero (unspecified) specs and laying out at the origin sizes the view
    	// directly, so its drawing cache can be built right away, before any normal layout pass.
    	printscreen_line.measure(0,0);
		int w = printscreen_line.getMeasuredWidth();
		int h = printscreen_line.getMeasuredHeight();
		
    	printscreen_line.layout(0,0, w, h);
    	printscreen_line.buildDrawingCache();
    	// The view has just built its cache and is passed with the target file; the cache is
    	// destroyed and disabled right after.
    	printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
    	printscreen_line.destroyDrawingCache();
    	printscreen_line.setDrawingCacheEnabled(false);
    	
    	// Back to the work-area size; it defaults to 1080 x 720 when the preferences hold no
    	// value.
    	ViewGroup.LayoutParams lpp = this.printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		ViewGroup.LayoutParams lpp1 = this.show_line.getLayoutParams();
		lpp1.width = print_work_width;
		lpp1.height = print_work_hight;
		show_line.setLayoutParams(lpp1);
		// From here on the saved image replaces the live template, the same state onResume sets
		// when the file already exists.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// The flag is kept per page. The first save for a page also clears the flag. Every save
		// loads the new file into show_image.
		if (setting.getBoolean("isfirst"+pagecreatetime, true)) {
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
		// An existing file skips every database read; only a missing file causes a rebuild and a
		// new save.
		if (file_pic.exists()) {
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}else{
			show_line.setVisibility(View.VISIBLE);
			show_image.setVisibility(View.GONE);
			ShowZoomImageView();
		}
	}
	
	private void ShowZoomImageView(){
		// Pictures and text are fetched by pagecreatetime through two separate database objects
		// before ShowView uses them.
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		PrintingAlbumDatabase db1 = new PrintingAlbumDatabase(getActivity());
		pagepostion_list = db1.findAllPagePostionBypagecreatetime(pagecreatetime);
		
		ShowView();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
