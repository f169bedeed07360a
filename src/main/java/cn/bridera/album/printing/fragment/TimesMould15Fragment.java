/*
 * Renders one album page from stored data and keeps a JPEG snapshot of it. onCreate turns the
 * one-based "page" argument into the page's pagecreatetime and snapshot file. onResume loads that
 * file when present; otherwise ShowZoomImageView queries the pictures and text record, and
 * ShowView fills three zoomable images, two captions and two dates. ShowView then calls
 * saveBitmap, which writes printscreen_line to the file and switches the display to show_image.
 * Captions here get quote drawables above and below, unpadded.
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

public class TimesMould15Fragment extends Fragment {
	/**
	 * Preferences hold the project key, the print work size, the scale ratio and a per-page
	 * "isfirst" flag written through editor.
	 */
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	ZoomImageView times_mould5_img1, times_mould5_img2,times_mould5_img3;
	List<PagePostion> pagepostion_list;
	BitmapTool bitmaptool;
	/**
	 * Named from pagecreatetime; whether it exists is the only check onResume makes before
	 * choosing between showing and rendering.
	 */
	File file_pic;
	String projectcreatetime, pagecreatetime;
	/**
	 * ShowView reads three entries, so a page with fewer than three pictures throws at render
	 * time.
	 */
	List<PrintingPic> pic_list;
	/**
	 * printscreen_line is captured; show_line is the live layout hidden after capture.
	 */
	LinearLayout printscreen_line,show_line;
	TextView times_mould5_day1, times_mould5_year1,times_mould5_day2,times_mould5_year2,times_mould5_textview1,times_mould5_textview2;
	ImageView show_image;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page
				.findAllPagePostionByProject(projectcreatetime);

		Bundle args = getArguments();
		// One-based: page 1 selects page_list.get(0). Values outside 1 to the list size throw.
		int postions = args.getInt("page");
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();
		file_pic=new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime+".jpg");
		bitmaptool=new BitmapTool();
		// Empty until ShowZoomImageView replaces it with the page's records; only element 0 is
		// read.
		pagepostion_list=new ArrayList<PagePostion>();
	}

	/**
	 * Binds views only; onResume, which runs later in the lifecycle, fills and captures them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("TimeMould15Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_times_mould5,
				container, false);
		times_mould5_img1 = (ZoomImageView) view
				.findViewById(R.id.times_mould5_img1);
		times_mould5_img2 = (ZoomImageView) view
				.findViewById(R.id.times_mould5_img2);
		times_mould5_img3 = (ZoomImageView) view
				.findViewById(R.id.times_mould5_img3);
		printscreen_line=(LinearLayout)view.findViewById(R.id.printscreen_line);
		show_line=(LinearLayout)view.findViewById(R.id.show_line);
		show_image=(ImageView) view.findViewById(R.id.show_image);
		times_mould5_day1 = (TextView) view
				.findViewById(R.id.times_mould5_day1);
		times_mould5_year1 = (TextView) view
				.findViewById(R.id.times_mould5_year1);
		times_mould5_day2 = (TextView) view
				.findViewById(R.id.times_mould5_day2);
		times_mould5_year2 = (TextView) view
				.findViewById(R.id.times_mould5_year2);
		
		times_mould5_textview1 = (TextView) view
				.findViewById(R.id.times_mould5_textview1);
		times_mould5_textview2 = (TextView) view
				.findViewById(R.id.times_mould5_textview2);

		return view;

	}

	private void ShowView() {
		// Defaults of 1080 by 720 and a ratio of 1 apply when the preferences lack these keys.
		int print_work_width = setting.getInt("print_work_width", 1080);
    	int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio=setting.getFloat("print_mould_scale_ratio", 1);
		// Each picture's stored translation, ratio and rotation are applied to its slot, together
		// with the shared scale ratio.
		BitmapTool.ShowMouldBitmaps1(times_mould5_img1, pic_list.get(0).getPath(),pic_list.get(0).getTotalTranslateX(),pic_list.get(0).getTotalTranslateY(),pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_mould5_img2, pic_list.get(1).getPath(),pic_list.get(1).getTotalTranslateX(),pic_list.get(1).getTotalTranslateY(),pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_mould5_img3, pic_list.get(2).getPath(),pic_list.get(2).getTotalTranslateX(),pic_list.get(2).getTotalTranslateY(),pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,pic_list.get(2).getRotate());
		// Null or "" yields a single space and no drawables. Text gets the quote drawables in the
		// top and bottom slots, without extra spaces, unlike a left and right placement.
		if(TextUtils.isEmpty(pagepostion_list.get(0).getContent1())){
			times_mould5_textview1.setText(" ");
			times_mould5_textview1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{
			times_mould5_textview1.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.times_quotes_left), null,getResources().getDrawable(R.drawable.times_quotes_right));
			times_mould5_textview1.setText(pagepostion_list.get(0).getContent1());
		}
		if(TextUtils.isEmpty(pagepostion_list.get(0).getContent2())){
			times_mould5_textview2.setText(" ");
			times_mould5_textview2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else{
			times_mould5_textview2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.times_quotes_left), null,getResources().getDrawable(R.drawable.times_quotes_right));
			times_mould5_textview2.setText(pagepostion_list.get(0).getContent2());
		}
		// Separate Calendars keep the two stored times independent; each is written as a day line
		// (Utils.d) and a year line (Utils.yyyyPointMM).
		Calendar mCalendar1 = Calendar.getInstance();
		Calendar mCalendar2 = Calendar.getInstance();
		mCalendar1.setTimeInMillis(pagepostion_list.get(0).getDatatime1());
		times_mould5_day1.setText(Utils.d.format(mCalendar1.getTime()));
		times_mould5_year1.setText(Utils.yyyyPointMM.format(mCalendar1.getTime()));
		mCalendar2.setTimeInMillis(pagepostion_list.get(0).getDatatime2());
		times_mould5_day2.setText(Utils.d.format(mCalendar2.getTime()));
		times_mould5_year2.setText(Utils.yyyyPointMM.format(mCalendar2.getTime()));
		// Called only after every view is set, so the snapshot shows the finished page.
		saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);

	}
	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio) {
		// Both layouts take a fixed 2265 by 1183 for the capture and go back to the work size
		// afterwards.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height = 1183;
		show_line.setLayoutParams(lp2);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(1024 * 1024);
		// Zero specs mean UNSPECIFIED; the explicit measure and layout give the view bounds, so
		// buildDrawingCache works immediately.
		printscreen_line.measure(0, 0);

		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		// Freed right after ConvertView_SaveBitmap writes the file.
		printscreen_line.destroyDrawingCache();
        printscreen_line.setDrawingCacheEnabled(false);
        
    	// Back to the work size passed in from ShowView.
    	ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
    	lpp.width = print_work_width;// 恢复原来大小
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		
		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
    	lpp2.width = print_work_width;// 恢复原来大小
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);
		
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// The flag defaults to true, so on a page's first render the flag is stored and the saved
		// file is loaded into show_image. Later renders load the saved file into show_image. commit()
		// writes synchronously.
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
			 // The snapshot file acts as the render cache: if it is present, the database is
			 // skipped; if it is absent, the page is rendered and saved for next time.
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
	 private void ShowZoomImageView() {
			// pic_list and pagepostion_list are loaded by pagecreatetime before ShowView, which
			// needs both.
			PrintingAlbumDatabase db = new PrintingAlbumDatabase(
					getActivity());
			pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
			PrintingAlbumDatabase db1 = new PrintingAlbumDatabase(
					getActivity());
			pagepostion_list = db1.findAllPagePostionBypagecreatetime(pagecreatetime);
			ShowView();
	 }
		@Override
		public void onDestroy() {
			super.onDestroy();
	}
}
