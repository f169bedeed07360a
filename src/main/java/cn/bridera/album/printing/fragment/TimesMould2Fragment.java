/*
 * Shows one album page built from a three-photo template with two captions and two dates, and
 * keeps a JPEG rendering of it named after the page's creation time. onCreate maps the 1-based
 * "page" argument to a page of the current project, and onCreateView binds the views. On each
 * onResume the fragment either displays the existing JPEG or rebuilds the page. To rebuild,
 * ShowZoomImageView loads pictures and text from the database, ShowView fills the layout, and
 * saveBitmap captures printscreen_line to the file and switches to showing it.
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

public class TimesMould2Fragment extends Fragment{
	
	ZoomImageView times_mould2_img1;
	ZoomImageView times_mould2_img2;
	ZoomImageView times_mould2_img3;
	TextView times_mould2_textview1,times_mould2_textview2,times_mould2_day1,times_mould2_year1,times_mould2_day2,times_mould2_year2;
	LinearLayout printscreen_line,show_line;
	private SharedPreferences setting;
	String pagecreatetime,projectcreatetime;
	/**
	 * Cached rendering of this page; its presence in onResume decides between displaying it and
	 * rebuilding the page from the database.
	 */
	File file_pic;
	BitmapTool bitmaptool;
	ImageView show_image;
	List<PagePostion> pagepostion_list;
	/**
	 * Filled only when the page is rebuilt; ShowView reads entries 0, 1 and 2, so a page with
	 * fewer than three stored pictures throws there.
	 */
	List<PrintingPic> pic_list;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",Context.MODE_PRIVATE);
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		// Pages are counted from 1: "page" 2 selects index 1 of the project's page list, and 0 or
		// a value past its size throws IndexOutOfBoundsException on the next line.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		// Each page's JPEG is named after its own creation time inside
		// Utils.PRINTING_PhotoPath_PIC.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
		bitmaptool = new BitmapTool();
		// Placeholder until ShowZoomImageView replaces it with the rows read from the database.
		pagepostion_list = new ArrayList<PagePostion>();
	}
	 @Override  
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
	    Utils.i("timesMould2Fragment-onCreateView");
	    View view=inflater.inflate(R.layout.fragment_times_mould2, container,  
	        false);  
	    times_mould2_img1 = (ZoomImageView)view.findViewById(R.id.times_mould2_img1);
	    times_mould2_img2 = (ZoomImageView)view.findViewById(R.id.times_mould2_img2);
	    times_mould2_img3 = (ZoomImageView)view.findViewById(R.id.times_mould2_img3);
	    printscreen_line = (LinearLayout)view.findViewById(R.id.printscreen_line);
	    show_line = (LinearLayout)view.findViewById(R.id.show_line);
	    show_image = (ImageView)view.findViewById(R.id.show_image);
	    times_mould2_day1 = (TextView)view.findViewById(R.id.times_mould2_day1);
	    times_mould2_year1 = (TextView)view.findViewById(R.id.times_mould2_year1);
	    times_mould2_day2 = (TextView)view.findViewById(R.id.times_mould2_day2);
	    times_mould2_year2 = (TextView)view.findViewById(R.id.times_mould2_year2);
	    times_mould2_textview1 = (TextView)view.findViewById(R.id.times_mould2_textview1);
	    times_mould2_textview2 = (TextView)view.findViewById(R.id.times_mould2_textview2);
	        return view;  
	}
	 private void ShowView(){
		 // Without saved settings the working size falls back to 1080 by 720 and the template
		 // ratio to 1; the size is restored after capture and the ratio scales all three photos.
		 int print_work_width = setting.getInt("print_work_width", 1080);
		 int print_work_hight = setting.getInt("print_work_hight", 720);
		 float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
		 // Each of the three photos is redrawn from its stored translation, zoom ratio and
		 // rotation together with the shared template ratio, reproducing the arrangement saved for
		 // it.
		 BitmapTool.ShowMouldBitmaps1(times_mould2_img1,pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate());
		 BitmapTool.ShowMouldBitmaps1(times_mould2_img2,pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate());
		 BitmapTool.ShowMouldBitmaps1(times_mould2_img3,pic_list.get(2).getPath(), pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,pic_list.get(2).getRotate());
		 // Only the first page-position row is read. An empty caption is set to one space with all
		 // icons cleared. Arguments run left, top, right, bottom, so here textview1 gets
		 // top-corner quote marks at its left and right with padding spaces around the text, and
		 // textview2 gets its quote marks above and below.
		 if(TextUtils.isEmpty(pagepostion_list.get(0).getContent1())){
				times_mould2_textview1.setText(" ");
				times_mould2_textview1.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
		}else{
			times_mould2_textview1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.times_quotes_left_top), null, getResources().getDrawable(R.drawable.times_quotes_right_top), null);
			times_mould2_textview1.setText(" "+pagepostion_list.get(0).getContent1()+" ");
		}
		 if(TextUtils.isEmpty(pagepostion_list.get(0).getContent2())){
				times_mould2_textview2.setText(" ");
				times_mould2_textview2.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
		}else{
			times_mould2_textview2.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.times_quotes_left),null,getResources().getDrawable(R.drawable.times_quotes_right));
			times_mould2_textview2.setText(pagepostion_list.get(0).getContent2());
		}
		 // The two dates are epoch milliseconds, shown in the device's default time zone, each
		 // split into a day label and a year-month label.
		 Calendar mCalendar1 = Calendar.getInstance();
		 Calendar mCalendar2 = Calendar.getInstance();
		 mCalendar1.setTimeInMillis(pagepostion_list.get(0).getDatatime1());
		 times_mould2_day1.setText(Utils.d.format(mCalendar1.getTime()));
		 times_mould2_year1.setText(Utils.yyyyPointMM.format(mCalendar1.getTime()));
		 mCalendar2.setTimeInMillis(pagepostion_list.get(0).getDatatime2());
		 times_mould2_day2.setText(Utils.d.format(mCalendar2.getTime()));
		 times_mould2_year2.setText(Utils.yyyyPointMM.format(mCalendar2.getTime()));
		 // Saving happens at the end of this call, so the written image matches the values just
		 // placed in the views.
		 saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	 }
	  
	  /**
	   * Sizes both containers to a fixed 2265 by 1183 for capture, writes printscreen_line to
	   * file_pic, then restores the working size from settings and shows the saved image in place
	   * of the live layout.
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
		  // The cache must be on before measure, layout and buildDrawingCache so a bitmap of the
		  // whole layout is ready for writing; it is destroyed and switched off afterwards to
		  // release that bitmap.
		  printscreen_line.setDrawingCacheEnabled(true);
		  printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		  // A spec of 0 is UNSPECIFIED, letting the layout size itself from its children instead
		  // of the visible screen area.
		  printscreen_line.measure(0, 0);
		  final int width = printscreen_line.getMeasuredWidth() ;// 获取布局的实际宽度  
	      final int height = printscreen_line.getMeasuredHeight() ;// 获取布局的实际高度 
	      printscreen_line.layout(0, 0, width, height);// 对He布局进行layout操作，那么其childView 布局效果将显示出来  
		  printscreen_line.buildDrawingCache();
		  printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		  printscreen_line.destroyDrawingCache();
		  printscreen_line.setDrawingCacheEnabled(false);
		  // The working size is restored only after writing, so the file is always captured at the
		  // fixed print size.
		  ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		  lpp.width = print_work_width;
		  lpp.height = print_work_hight;
		  printscreen_line.setLayoutParams(lpp);
		  ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		  lpp2.width = print_work_width;
		  lpp2.height = print_work_hight;
		  show_line.setLayoutParams(lpp2);
		  // The next onResume will find this file and load it directly.
		  show_image.setVisibility(View.VISIBLE);
		  show_line.setVisibility(View.GONE);
		  BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
	  }
	 
	 @Override
	 public void onResume() {
			super.onResume();
			Log.e("msgs","timesMould2Fragment-onResume"); 
			// This check makes rendering happen once per page: the first resume builds and saves
			// it, later ones only display the JPEG, and a missing file causes a rebuild from the
			// database.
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
	 * Reads this page's pictures and its caption and date row by the page's creation time; both
	 * lists must be loaded before ShowView indexes them.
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
