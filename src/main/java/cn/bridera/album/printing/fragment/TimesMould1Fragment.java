/*
 * Shows one album page built from a two-photo template with two captions and two dates, and keeps
 * a JPEG rendering of it named after the page's creation time. onCreate works out which page this
 * fragment shows from the 1-based "page" argument, and onCreateView binds the views. onResume then
 * picks one of two paths. If the JPEG exists, it is simply displayed in show_image. Otherwise
 * ShowZoomImageView loads the page's pictures and text from the database, ShowView fills the live
 * layout, and saveBitmap captures printscreen_line to the file and switches the display over to
 * it.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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

public class TimesMould1Fragment extends Fragment{
	
	ZoomImageView times_mould1_img1;
	ZoomImageView times_mould1_img2;
	TextView times_mould1_textview1,times_mould1_textview2,times_mould1_day1,times_mould1_year1,times_mould1_day2,times_mould1_year2;
	LinearLayout printscreen_line,show_line;
	private SharedPreferences setting;
	String pagecreatetime,projectcreatetime;
	/**
	 * Cached rendering of this page; whether it exists decides in onResume if the page is rebuilt
	 * from the database or only displayed.
	 */
	File file_pic;
	BitmapTool bitmaptool;
	ImageView show_image;
	List<PagePostion> pagepostion_list;
	/**
	 * Loaded only on the rebuild path; ShowView reads entries 0 and 1, so a page with fewer than
	 * two stored pictures throws there.
	 */
	List<PrintingPic> pic_list;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",Context.MODE_PRIVATE);
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		// The "page" argument is 1-based: page 1 maps to index 0 of the project's page list, so 0
		// or a value past the list size throws IndexOutOfBoundsException on the next line.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		// The file name comes from the page's creation time, so each page of the project gets its
		// own JPEG under Utils.PRINTING_PhotoPath_PIC.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
		bitmaptool = new BitmapTool();
		// Starts empty; ShowZoomImageView replaces it with the database result before ShowView
		// reads it.
		pagepostion_list = new ArrayList<PagePostion>();
	}
	 @Override  
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
	    Utils.i("timesMould1Fragment-onCreateView");
	    View view=inflater.inflate(R.layout.fragment_times_mould1, container,  
	        false);  
	    times_mould1_img1 = (ZoomImageView)view.findViewById(R.id.times_mould1_img1);
	    times_mould1_img2 = (ZoomImageView)view.findViewById(R.id.times_mould1_img2);
	    printscreen_line = (LinearLayout)view.findViewById(R.id.printscreen_line);
	    show_line = (LinearLayout)view.findViewById(R.id.show_line);
	    show_image = (ImageView)view.findViewById(R.id.show_image);
	    times_mould1_day1 = (TextView)view.findViewById(R.id.times_mould1_day1);
	    times_mould1_year1 = (TextView)view.findViewById(R.id.times_mould1_year1);
	    times_mould1_day2 = (TextView)view.findViewById(R.id.times_mould1_day2);
	    times_mould1_year2 = (TextView)view.findViewById(R.id.times_mould1_year2);
	    times_mould1_textview1 = (TextView)view.findViewById(R.id.times_mould1_textview1);
	    times_mould1_textview2 = (TextView)view.findViewById(R.id.times_mould1_textview2);
	        return view;  
	}
	 private void ShowView(){
		 // Defaults of 1080 by 720 and ratio 1 apply when these settings were never saved; the
		 // size is what the layout returns to after capture, and the ratio is applied to every
		 // photo.
		 int print_work_width = setting.getInt("print_work_width", 1080);
		 int print_work_hight = setting.getInt("print_work_hight", 720);
		 float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
		 // Each photo is redrawn with its stored translation, zoom ratio and rotation, combined
		 // with the shared template ratio, so the page reproduces the arrangement saved for it.
		 BitmapTool.ShowMouldBitmaps1(times_mould1_img1,pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate());
		 BitmapTool.ShowMouldBitmaps1(times_mould1_img2,pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate());
		 // Only the first page-position row is used. An empty caption becomes a single space with
		 // no quote icons. setCompoundDrawablesWithIntrinsicBounds takes left, top, right, bottom,
		 // so textview1 gets its quote marks above and below the text, while textview2 gets them
		 // at left and right with a space padding each side.
		 if(TextUtils.isEmpty(pagepostion_list.get(0).getContent1())){
				times_mould1_textview1.setText(" ");
				times_mould1_textview1.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
		}else{
			times_mould1_textview1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.times_quotes_left), null, getResources().getDrawable(R.drawable.times_quotes_right));
			times_mould1_textview1.setText(pagepostion_list.get(0).getContent1());
		}
		 if(TextUtils.isEmpty(pagepostion_list.get(0).getContent2())){
				times_mould1_textview2.setText(" ");
				times_mould1_textview2.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
		}else{
			times_mould1_textview2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.times_quotes_left_top),null,getResources().getDrawable(R.drawable.times_quotes_right_top),null);
			times_mould1_textview2.setText(" "+pagepostion_list.get(0).getContent2()+" ");
		}
		 // Both dates are stored as epoch milliseconds and formatted in the device's default time
		 // zone, each split into a day field and a year-month field.
		 Calendar mCalendar1 = Calendar.getInstance();
		 Calendar mCalendar2 = Calendar.getInstance();
		 mCalendar1.setTimeInMillis(pagepostion_list.get(0).getDatatime1());
		 times_mould1_day1.setText(Utils.d.format(mCalendar1.getTime()));
		 times_mould1_year1.setText(Utils.yyyyPointMM.format(mCalendar1.getTime()));
		 mCalendar2.setTimeInMillis(pagepostion_list.get(0).getDatatime2());
		 times_mould1_day2.setText(Utils.d.format(mCalendar2.getTime()));
		 times_mould1_year2.setText(Utils.yyyyPointMM.format(mCalendar2.getTime()));
		 // Capture runs in this same call right after the views are filled, so the saved JPEG
		 // shows the data just set.
		 saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	 }
	  
	  /**
	   * Renders printscreen_line at a fixed 2265 by 1183, writes it to file_pic, then returns both
	   * containers to the working size from settings and swaps the live layout for the saved
	   * image.
	   */
	  private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
		  ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		  lp.width = 2265;
		  lp.height = 1183;
		  printscreen_line.setLayoutParams(lp);
		  ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		  lp2.width = 2265;
		  lp2.height = 1183;
		  show_line.setLayoutParams(lp2);
		  // The drawing cache is enabled before measure, layout and buildDrawingCache so a full
		  // bitmap of the layout exists when the file is written, and it is destroyed and disabled
		  // afterwards to release that bitmap.
		  printscreen_line.setDrawingCacheEnabled(true);
		  printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		  // Zero for both specs means UNSPECIFIED, so the layout is measured by its content rather
		  // than constrained by the screen.
		  printscreen_line.measure(0, 0);
		  final int width = printscreen_line.getMeasuredWidth() ;// 获取布局的实际宽度  
	      final int height = printscreen_line.getMeasuredHeight() ;// 获取布局的实际高度 
	      printscreen_line.layout(0, 0, width, height);// 对He布局进行layout操作，那么其childView 布局效果将显示出来  
		  printscreen_line.buildDrawingCache();
		  printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		  printscreen_line.destroyDrawingCache();
		  printscreen_line.setDrawingCacheEnabled(false);
		  // The working size is set back only after the file is written, so the capture always
		  // uses the 2265 by 1183 size.
		  ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		  lpp.width = print_work_width;
		  lpp.height = print_work_hight;
		  printscreen_line.setLayoutParams(lpp);
		  ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		  lpp2.width = print_work_width;
		  lpp2.height = print_work_hight;
		  show_line.setLayoutParams(lpp2);
		  // From here on, onResume finds the file and skips the rebuild.
		  show_image.setVisibility(View.VISIBLE);
		  show_line.setVisibility(View.GONE);
		  BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
	  }
	 @Override
	 public void onResume() {
			super.onResume();
			Log.e("msgs","timesMould1Fragment-onResume"); 
			// Rendering thus happens once per page: after the first save, later resumes only load
			// the image, and removing the file forces a rebuild from the database.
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
	 * Loads this page's pictures and its caption and date row by the page's creation time; both
	 * lists must be set before ShowView indexes them.
	 */
	private void ShowZoomImageView(){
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
