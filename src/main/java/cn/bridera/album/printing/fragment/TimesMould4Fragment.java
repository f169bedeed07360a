/*
 * Renders one album page in a three-photo template, saves it as a JPEG and shows that file in
 * place of the live layout. onCreate uses the "setting" preferences, the project's page list and
 * the 1-based "page" argument to find the page and its file. If the file is missing when onResume
 * runs, database rows fill three ZoomImageViews, two captions and two dates, and saveBitmap then
 * writes printscreen_line to the file. Each resume after that only loads the saved image
 * asynchronously.
 */
package cn.bridera.album.printing.fragment;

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

/**
 * 第四套模板
 * 
 */
public class TimesMould4Fragment extends Fragment {
	/**
	 * Mode 0 is MODE_PRIVATE; this store holds the project key, the print size, the scale ratio
	 * and the per-page "isfirst" flags.
	 */
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;

	/**
	 * Taken in order from pic_list entries 0 to 2.
	 */
	ZoomImageView times_mould4_img1;
	ZoomImageView times_mould4_img2;
	ZoomImageView times_mould4_img3;

	/**
	 * printscreen_line is drawn into file_pic; show_line is hidden and show_image shown once the
	 * saved file is displayed.
	 */
	LinearLayout printscreen_line;
	LinearLayout show_line;
	ImageView show_image;

	/**
	 * Labels for the two dates on the first position row of the page.
	 */
	TextView times_mould4_day1;
	TextView times_mould4_year1;
	TextView times_mould4_day2;
	TextView times_mould4_year2;
	TextView times_mould4_textview1;
	TextView times_mould4_textview2;
	// 工程创建时间
	String projectcreatetime;
	// 当前页创建时间
	String pagecreatetime;
	// 一页的位置参数信息
	List<PagePostion> pagepostion_list;
	// 某工程某页下图片的相关参数
	List<PrintingPic> pic_list;

	// 要保存的图片文件
	File file_pic;
	BitmapTool bitmaptool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",
				0);
		editor = setting.edit();
		// With no stored project the key is an empty string, passed as is to the page query.
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page
				.findAllPagePostionByProject(projectcreatetime);
		// A 1-based page number: "page" = 2 selects page_list index 1. The arguments must hold
		// this key.
		int postions = this.getArguments().getInt("page");
		// 当前页创建时间
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		// One "<pagecreatetime>.jpg" per page; whether it exists decides, in onResume, between
		// showing it and rendering again.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime + ".jpg");
		bitmaptool = new BitmapTool();
		// Keeps the field non-null until ShowZoomImageView loads the real rows.
		pagepostion_list = new ArrayList<PagePostion>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("timesMould4Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_times_mould4, container,
				false);
		times_mould4_img1 = (ZoomImageView) view
				.findViewById(R.id.times_mould4_img1);
		times_mould4_img2 = (ZoomImageView) view
				.findViewById(R.id.times_mould4_img2);
		times_mould4_img3 = (ZoomImageView) view
				.findViewById(R.id.times_mould4_img3);

		printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);

		times_mould4_day1 = (TextView) view.findViewById(R.id.times_mould4_day1);
		times_mould4_year1 = (TextView) view.findViewById(R.id.times_mould4_year1);
		times_mould4_day2 = (TextView) view.findViewById(R.id.times_mould4_day2);
		times_mould4_year2 = (TextView) view.findViewById(R.id.times_mould4_year2);
		times_mould4_textview1 = (TextView) view.findViewById(R.id.times_mould4_textview1);
		times_mould4_textview2 = (TextView) view.findViewById(R.id.times_mould4_textview2);

		return view;
	}

	/**
	 * 编辑界面展示数据
	 */
	private void ShowView() {
		// 1080 by 720 unless stored; saveBitmap restores the containers to this size after the
		// capture.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat(
				"print_mould_scale_ratio", 1.0f);
		/**
		 * 模板显示图片
		 */
		BitmapTool.ShowMouldBitmaps1(times_mould4_img1,
				pic_list.get(0).getPath(), pic_list.get(0)
						.getTotalTranslateX(), pic_list.get(0)
						.getTotalTranslateY(), pic_list.get(0).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_mould4_img2,
				pic_list.get(1).getPath(), pic_list.get(1)
						.getTotalTranslateX(), pic_list.get(1)
						.getTotalTranslateY(), pic_list.get(1).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_mould4_img3,
				pic_list.get(2).getPath(), pic_list.get(2)
						.getTotalTranslateX(), pic_list.get(2)
						.getTotalTranslateY(), pic_list.get(2).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(2).getRotate());
		/**
		 * 模板显示文字
		 */
		if (TextUtils.isEmpty(pagepostion_list.get(0).getContent1())) {
			// A null or empty first caption shows a single space with no compound drawables.
			times_mould4_textview1.setText(" ");
			times_mould4_textview1.setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);
		} else {
			// Both captions use the same left and right quote images, and their text is padded
			// with a space on each side.
			times_mould4_textview1.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.times_quotes_left_top), 
					null,
					getResources().getDrawable(R.drawable.times_quotes_right_top), 
					null);
			times_mould4_textview1.setText(" "+pagepostion_list.get(0).getContent1()+" ");
		}
		// This test is equivalent to TextUtils.isEmpty: null and "" both take the blank branch.
		if ("".equals(pagepostion_list.get(0).getContent2())||null==pagepostion_list.get(0).getContent2()) {
			times_mould4_textview2.setText(" ");
			times_mould4_textview2.setCompoundDrawablesWithIntrinsicBounds(
					null, null, null, null);
		} else {
			times_mould4_textview2.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.times_quotes_left_top), 
					null,
					getResources().getDrawable(R.drawable.times_quotes_right_top), 
					null);
			times_mould4_textview2.setText(" "+pagepostion_list.get(0).getContent2()+" ");
		}
		/**
		 * 模板显示日期
		 */
		Calendar mCalendar1 = Calendar.getInstance();
		Calendar mCalendar2 = Calendar.getInstance();
		// Dates are epoch milliseconds from pagepostion_list entry 0, each split into a day label
		// and a year-month label.
		mCalendar1.setTimeInMillis(pagepostion_list.get(0).getDatatime1());
		times_mould4_day1.setText(Utils.d.format(mCalendar1.getTime()));
		times_mould4_year1.setText(Utils.yyyyPointMM.format(mCalendar1.getTime()));
		mCalendar2.setTimeInMillis(pagepostion_list.get(0).getDatatime2());
		times_mould4_day2.setText(Utils.d.format(mCalendar2.getTime()));
		times_mould4_year2.setText(Utils.yyyyPointMM.format(mCalendar2.getTime()));

		// Runs after every view is filled, so the capture includes the current data.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}

	/**
	 * Resizes both containers to a fixed 2265 by 1183, then measures and lays out printscreen_line
	 * directly so it has bounds for buildDrawingCache. After printUtils writes the file, the cache
	 * is freed and the containers go back to the print size.
	 */
	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {
		ViewGroup.LayoutParams lp;  
		lp = printscreen_line.getLayoutParams();  
		lp.width = 2265;  
		lp.height = 1183;  
		printscreen_line.setLayoutParams(lp); 
		ViewGroup.LayoutParams lp2;  
		lp2 = show_line.getLayoutParams();  
		lp2.width = 2265;  
		lp2.height = 1183;  
		show_line.setLayoutParams(lp2);
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line,  file_pic);
		// Frees the cache bitmap as soon as the file is written.
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		ViewGroup.LayoutParams lpp;  
		lpp = printscreen_line.getLayoutParams();  
		lpp.width = print_work_width;  
		lpp.height = print_work_hight;  
		printscreen_line.setLayoutParams(lpp);
		ViewGroup.LayoutParams lpp2;  
		lpp2 = show_line.getLayoutParams();  
		lpp2.width = print_work_width;  
		lpp2.height = print_work_hight;  
		show_line.setLayoutParams(lpp2);
		// The saved image now stands in for the live template.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		/**
		 * 判断是否是第一次加载,是则记录标记;都异步显示保存的图片
		 */
		if(setting.getBoolean("isfirst"+pagecreatetime,true)){
			// The flag is kept per page, keyed by the page's creation time, and defaults to true.
			// The first render also clears it, with a synchronous commit. Every render loads the
			// saved file into show_image asynchronously.
			editor.putBoolean("isfirst"+pagecreatetime,false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}else{
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The saved file serves as the page's cache: if it is present, neither the database nor
		// the views are touched.
		if (file_pic.exists()) {
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		} else {
			show_line.setVisibility(View.VISIBLE);
			show_image.setVisibility(View.GONE);
			ShowZoomImageView();
		}
	}

	/**
	 * 模板显示
	 */
	private void ShowZoomImageView() {
		// Photo rows and position rows for this page, both keyed by its creation time.
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);

		PrintingAlbumDatabase db1 = new PrintingAlbumDatabase(getActivity());
		pagepostion_list = db1
				.findAllPagePostionBypagecreatetime(pagecreatetime);
		// ShowView indexes both lists, so at least one position row must exist for this page.
		ShowView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
