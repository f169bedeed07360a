/*
 * Shows one album page built from three placed photos, either from a saved JPEG or by rebuilding
 * and capturing it. onCreate finds the page's creation time from the project in the "setting"
 * preferences and the 1-based "page" argument, and fixes the JPEG path from it. onResume decides
 * what to show: if that file exists it is loaded into show_image. Otherwise ShowZoomImageView
 * reads the page's photos from the database, ShowView places them in the three zoom views, and
 * saveBitmap hands the container to printUtils with that file and then switches to the image.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class BabyMould6Fragment extends Fragment {

	/**
	 * The three photo slots, filled in list order: slot N takes pic_list entry N-1.
	 */
	ZoomImageView baby_mould1_img1, baby_mould1_img2, baby_mould1_img3;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * projectcreatetime selects whose pages are listed; pagecreatetime identifies this page in the
	 * picture query, the file name and the "isfirst" preference key.
	 */
	String projectcreatetime, pagecreatetime;
	List<PrintingPic> pic_list;
	BitmapTool bitmaptool;
	/**
	 * Whether this file exists decides, in onResume, between showing it and rebuilding the page.
	 */
	File file_pic;
	/**
	 * printscreen_line is the view passed for capture; show_line is hidden and show_image shown
	 * once a render is loaded.
	 */
	LinearLayout printscreen_line, show_line;
	ImageView show_image;

	public BabyMould6Fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		// An absent project key yields "", which is passed to the page query unchanged.
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page
				.findAllPagePostionByProject(projectcreatetime);
		// The argument is 1-based: page 1 reads index 0 of page_list. A missing "page" reads as 0,
		// so get(-1) throws IndexOutOfBoundsException, as does any value above the page count.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		// File name is the page creation time plus ".jpg", so each page maps to exactly one file
		// in that directory.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime
				+ ".jpg");
		bitmaptool = new BitmapTool();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("BabyMould6Fragment-onCreateView");
		// Each id looked up below must exist in fragment_baby_mould1, or findViewById leaves the
		// field null and the work started from onResume fails on it.
		View rootView = inflater.inflate(R.layout.fragment_baby_mould1,
				container, false);
		baby_mould1_img1 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould1_img1);
		baby_mould1_img2 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould1_img2);
		baby_mould1_img3 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould1_img3);
		printscreen_line = (LinearLayout) rootView
				.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) rootView.findViewById(R.id.show_line);
		show_image = (ImageView) rootView.findViewById(R.id.show_image);
		return rootView;
	}

	private void ShowView() {
		// Without stored preferences the work area is 1080 by 720 and the scale ratio is 1.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat(
				"print_mould_scale_ratio", 1);
		// Each slot gets its picture's path, stored total translation, total ratio, the shared
		// scale ratio and rotation. pic_list needs at least three entries: a page with two throws
		// at get(2), and entries past the third are ignored.
		BitmapTool.ShowMouldBitmaps1(baby_mould1_img1, pic_list.get(0)
				.getPath(), pic_list.get(0).getTotalTranslateX(), pic_list
				.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould1_img2, pic_list.get(1)
				.getPath(), pic_list.get(1).getTotalTranslateX(), pic_list
				.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould1_img3, pic_list.get(2)
				.getPath(), pic_list.get(2).getTotalTranslateX(), pic_list
				.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(2).getRotate());
		// Capture runs only after all three slots are filled, so the captured view already holds
		// them.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}

	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {
		
		// Before capture both containers take a fixed 2265 by 1183 size and the capture container
		// gets the baby_mould1 background.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould1));
		
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height = 1183;
		show_line.setLayoutParams(lp2);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Unspecified measure specs plus a layout at the origin give the container a size and
		// position without waiting for a screen layout pass, so the drawing cache built next has
		// dimensions.
		printscreen_line.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		// The cache exists only for the conversion call above; it is destroyed and disabled
		// straight after.
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		
		// Both containers return to the preference work-area size, 1080 by 720 by default, and the
		// template background gives way to white.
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
		// The flag is per page and reads true when absent. The first render clears it; every render
		// loads the new file into show_image.
		if (setting.getBoolean("isfirst" + pagecreatetime, true)) {
			editor.putBoolean("isfirst" + pagecreatetime, false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		} else {
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("msgs", "BabyMould6Fragment-onResume");
		// Once the file exists, later resumes only reload it; the photos are rebuilt only while it
		// is missing.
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
		// The picture list is queried fresh on each rebuild; its order fixes which slot each
		// picture fills.
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
