/*
 * Renders one album page from a three-photo template, saves it as a JPEG, and afterwards shows
 * that saved file instead of the live layout. onCreate works out the page's creation-time key from
 * two inputs: the project key stored in the "setting" preferences and the 1-based "page" argument.
 * The cache file is named after that key. onResume checks for the file: if it exists, the file is
 * loaded into show_image; otherwise the page's photos are read from the database, drawn into the
 * three zoom views, and saveBitmap captures printscreen_line into the file. Because the file stays
 * on disk, later resumes skip rendering.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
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
import cn.bridera.album.printing.utils.ZoomCircleImageView;
import cn.bridera.album.printing.utils.printUtils;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.List;

public class YouthYearMould3Fragment extends Fragment {

	/**
	 * Shared "setting" preferences, read for the project key, print work size, mould scale ratio
	 * and the per-page "isfirst" flags.
	 */
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	ZoomCircleImageView youth_years_mould3_img1;
	ZoomCircleImageView youth_years_mould3_img2;
	ZoomCircleImageView youth_years_mould3_img3;
	LinearLayout printscreen_line;
	LinearLayout show_line;
	ImageView show_image;
	/**
	 * Rendered page image; whether it exists decides in onResume between showing it and rendering
	 * again.
	 */
	File file_pic;
	/**
	 * Creation-time key of this page, used for the database photo lookup, the file name and the
	 * "isfirst" preference key.
	 */
	String pagecreatetime;
	String projectcreatetime;
	BitmapTool bitmaptool;
	/**
	 * Filled only in ShowZoomCircleImageView, just before ShowView reads it.
	 */
	List<PrintingPic> pic_list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page
				.findAllPagePostionByProject(projectcreatetime);
		Bundle b = getArguments();
		// "page" is 1-based, so page 1 maps to index 0 of page_list. getArguments() must be
		// non-null and the value must lie between 1 and page_list.size(); a missing key reads as
		// 0, and get(-1) throws.
		int postions = b.getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		bitmaptool = new BitmapTool();
		// Each page key gives exactly one file name under Utils.PRINTING_PhotoPath_PIC, so a page
		// has at most one cached image.
		file_pic = new File(
				Utils.PRINTING_PhotoPath_PIC,
						pagecreatetime+".jpg");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("youth_yearsMould3Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_youth_years_mould3, container,
				false);
		youth_years_mould3_img1 = (ZoomCircleImageView) view
				.findViewById(R.id.youth_years_mould3_img1);
		youth_years_mould3_img2 = (ZoomCircleImageView) view
				.findViewById(R.id.youth_years_mould3_img2);
		youth_years_mould3_img3 = (ZoomCircleImageView) view
				.findViewById(R.id.youth_years_mould3_img3);
		printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view
				.findViewById(R.id.show_line);
		show_image = (ImageView) view
				.findViewById(R.id.show_image);
		return view;
	}

	/**
	 * 更新当前照片的信息
	 */
	private void ShowView() {
		// Defaults of 1080 by 720 and ratio 1 apply when the keys were never stored; the width and
		// height are the size the views return to after the capture.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
		// pic_list must hold at least three entries. Entry i goes to slot img(i+1) with its saved
		// translation, zoom ratio and rotation, and the final flag set per slot is passed
		// unchanged to BitmapTool.
		BitmapTool.ShowMouldBitmaps2(youth_years_mould3_img1, pic_list.get(0).getPath(), pic_list.get(0)
				.getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(),
				pic_list.get(0).getTotalRatio(),print_cover_scale_ratio, pic_list.get(0).getRotate(),false);

		BitmapTool.ShowMouldBitmaps2(youth_years_mould3_img2, pic_list.get(1).getPath(), pic_list.get(1)
				.getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(),
				pic_list.get(1).getTotalRatio(),print_cover_scale_ratio, pic_list.get(1).getRotate(), true);
		BitmapTool.ShowMouldBitmaps2(youth_years_mould3_img3, pic_list.get(2).getPath(), pic_list.get(2)
				.getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(),
				pic_list.get(2).getTotalRatio(),print_cover_scale_ratio, pic_list.get(2).getRotate(), true);

		// Runs only after all three slots are filled, so the capture includes their photos.
		saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	}

	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio) {

		// The container is enlarged to a fixed 2265 by 1183 and given the template background
		// before capture, so the saved image carries the template at that size rather than at the
		// on-screen size.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.youth_years_mould3));
		
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height = 1183;
		show_line.setLayoutParams(lp2);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		// measure(0, 0) passes UNSPECIFIED specs of size 0, and layout then places the view at the
		// size it measured, so the drawing cache comes from a fresh layout pass.
		printscreen_line.measure(0, 0);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();

		// Writes the captured view to file_pic, which onResume finds on later visits.
		printUtils.ConvertView_SaveBitmap(
				printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		
		// After saving, both containers go back to the stored work size and a white background;
		// then the live layout is hidden and the saved image is shown in its place.
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
		
		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);

		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// The per-page flag is written only the first time. The saved file is loaded into
		// show_image on every run.
		if (setting.getBoolean("isfirst" + pagecreatetime, true)) {
			// commit() writes synchronously, so the flag is stored before the image starts
			// loading.
			editor.putBoolean("isfirst" + pagecreatetime, false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}
		else{
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the cache file is present it is shown; if absent the page is rendered and saved.
		// Deleting the file forces a re-render on the next resume.
		if (file_pic.exists()) {
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		} else {
			show_line.setVisibility(View.VISIBLE);
			show_image.setVisibility(View.GONE);
			ShowZoomCircleImageView();
		}
	}
	private void ShowZoomCircleImageView() {
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		// The photos are read fresh on each render, and ShowView relies on their order matching
		// the image slots.
		pic_list = db
				.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
