/*
 * Shows one album page built from three adjustable photos, two optional quotes and two dates, and
 * keeps a full-size JPEG snapshot of it. onCreate finds the page key from the project's page list
 * and the 1-based "page" argument, and derives the snapshot file name from that key. On each
 * resume an existing snapshot is shown directly. Otherwise ShowZoomImageView loads the page's
 * photos and text from the database, ShowView fills the layout, and saveBitmap resizes the capture
 * area, writes the snapshot, restores the working size and switches to the image. All of these
 * share the view fields bound in onCreateView.
 */
package cn.bridera.album.printing.fragment;

import android.app.Activity;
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

public class TimesMould5Fragment extends Fragment {
	LinearLayout show_line;
	ImageView show_image;
	LinearLayout printscreen_line;
	BitmapTool bitmaptool;
	/**
	 * Snapshot JPEG for this page. Whether it exists decides, in onResume, if the page is redrawn
	 * or only shown.
	 */
	File file_pic;
	/**
	 * Page key, used for both database lookups, the snapshot file name and the isfirst preference
	 * key.
	 */
	String pagecreatetime;
	/**
	 * Empty until ShowZoomImageView replaces it with the page's text and date rows. ShowView reads
	 * only index 0.
	 */
	List<PagePostion> pagepostion_list;
	/**
	 * Photo rows of the page. ShowView reads indexes 0 to 2, so the page needs at least three.
	 */
	List<PrintingPic> pic_list;

	private SharedPreferences setting;

	/**
	 * Editor on the same setting preferences. saveBitmap commits the per-page flag through it.
	 */
	private  SharedPreferences.Editor editor;
	TextView times_mould5_textview1;
	TextView times_mould5_textview2;
	TextView times_mould5_day1;
	TextView times_mould5_year1;
	TextView times_mould5_day2;
	TextView times_mould5_year2;
	ZoomImageView times_mould5_img1;
	ZoomImageView times_mould5_img2;
	ZoomImageView times_mould5_img3;
	String projectcreatetime;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",
				Activity.MODE_PRIVATE);
		editor = setting.edit();

		// Current project key. An empty string is used when none is stored.
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(
				getActivity());
		List<PagePostion> page_list = db_page
				.findAllPagePostionByProject(projectcreatetime);
		// The "page" argument is 1-based: page 3 selects index 2 of the project's page list, and
		// that entry supplies the page key.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();
		// Snapshot path is <pagecreatetime>.jpg inside Utils.PRINTING_PhotoPath_PIC.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime
				+ ".jpg");
		bitmaptool = new BitmapTool();
		pagepostion_list = new ArrayList<PagePostion>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("TimeMould5Fragment-onCreateView");
		// Binds every view that ShowView and saveBitmap use. onResume relies on these fields, and
		// the fragment lifecycle calls this method before it.
		View view = inflater.inflate(R.layout.fragment_times_mould5, container,
				false);
		times_mould5_img1 = (ZoomImageView) view.findViewById(R.id.times_mould5_img1);
		times_mould5_img2 = (ZoomImageView) view.findViewById(R.id.times_mould5_img2);
		times_mould5_img3 = (ZoomImageView) view.findViewById(R.id.times_mould5_img3);
		printscreen_line = (LinearLayout) view
				.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);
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
		// Working size falls back to 1080 by 720 and the scale ratio to 1 when not stored. The
		// ratio is read from the print_mould_scale_ratio key.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat(
				"print_mould_scale_ratio", 1);
		// Each ZoomImageView gets the photo's path plus its saved translation, zoom ratio and
		// rotation, so the framing the user chose is reproduced.
		BitmapTool.ShowMouldBitmaps1(times_mould5_img1, pic_list.get(0)
				.getPath(), pic_list.get(0).getTotalTranslateX(), pic_list
				.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_mould5_img2, pic_list.get(1)
				.getPath(), pic_list.get(1).getTotalTranslateX(), pic_list
				.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_mould5_img3, pic_list.get(2)
				.getPath(), pic_list.get(2).getTotalTranslateX(), pic_list
				.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(2).getRotate());
		// An empty or null first quote becomes a single space with no quote marks. Otherwise the
		// opening mark goes in the top drawable slot and the closing mark in the bottom slot.
		if (TextUtils.isEmpty(pagepostion_list.get(0).getContent1())) {
			times_mould5_textview1.setText(" ");
			times_mould5_textview1
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							null, null);
		} else {
			times_mould5_textview1
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
									.getDrawable(
											R.drawable.times_quotes_left),
							null,
							getResources().getDrawable(
									R.drawable.times_quotes_right));
			times_mould5_textview1.setText(pagepostion_list.get(0)
					.getContent1());
		}
		// The second quote follows the same rule as the first, with the same top and bottom marks.
		if (TextUtils.isEmpty(pagepostion_list.get(0).getContent2())) {
			times_mould5_textview2.setText(" ");
			times_mould5_textview2
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							null, null);
		} else {
			times_mould5_textview2
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources()
									.getDrawable(
											R.drawable.times_quotes_left),
							null,
							getResources().getDrawable(
									R.drawable.times_quotes_right));
			times_mould5_textview2.setText(pagepostion_list.get(0)
					.getContent2());
		}
		// Each date is a millisecond timestamp shown twice: the day field via Utils.d and the year
		// field via Utils.yyyyPointMM, in the device's default time zone.
		Calendar mCalendar1 = Calendar.getInstance();
		Calendar mCalendar2 = Calendar.getInstance();
		mCalendar1.setTimeInMillis(pagepostion_list.get(0).getDatatime1());
		times_mould5_day1.setText(Utils.d.format(mCalendar1.getTime()));
		times_mould5_year1.setText(Utils.yyyyPointMM
				.format(mCalendar1.getTime()));
		mCalendar2.setTimeInMillis(pagepostion_list.get(0).getDatatime2());
		times_mould5_day2.setText(Utils.d.format(mCalendar2.getTime()));
		times_mould5_year2.setText(Utils.yyyyPointMM
				.format(mCalendar2.getTime()));
		// Captures only after all images, quotes and dates are set, so the snapshot matches the
		// filled layout.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}

	private void saveBitmap(int print_work_width, int print_work_hight,
			float print_cover_scale_ratio) {

		// Both containers are set to a fixed 2265 by 1183 pixels for the capture. They are reset
		// below to the working size read in ShowView.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);

		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height = 1183;
		show_line.setLayoutParams(lp2);
		printscreen_line.setDrawingCacheEnabled(true);
		
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// measure(0, 0) passes an unspecified spec of size 0, so the container measures to what
		// its content asks for. layout then places it at that size, so the drawing cache can be
		// built outside a normal layout pass.
		printscreen_line.measure(0, 0);
		final int width = printscreen_line.getMeasuredWidth();
		final int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		// Writes the cached drawing of printscreen_line to file_pic. The cache is released and
		// disabled right after.
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);

		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);

		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);

		// From here on the page shows the saved snapshot instead of the live layout, as onResume
		// does when the file already exists.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// This is a per-page flag that stays true until the first save. Every save, the first
		// included, loads the file into show_image asynchronously.
		if (setting.getBoolean("isfirst" + pagecreatetime, true)) {
			editor.putBoolean("isfirst" + pagecreatetime, false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		} else {
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}
	}

	public void onResume() {
		super.onResume();
		// Snapshot present: show it without touching the database. Absent: show the live layout
		// and rebuild it, which also writes the file for later resumes.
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

	private void ShowZoomImageView() {
		// Both lists must be loaded before ShowView, which indexes into them.
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);

		PrintingAlbumDatabase db1 = new PrintingAlbumDatabase(getActivity());
		pagepostion_list = db1
				.findAllPagePostionBypagecreatetime(pagecreatetime);
		ShowView();
	}

	@Override
	public void onDestroy() {
		// Only delegates to the superclass.
		super.onDestroy();
	}
}
