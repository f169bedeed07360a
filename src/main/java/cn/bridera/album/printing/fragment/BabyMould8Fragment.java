/*
 * Shows one album page built from four placed photos, from its saved JPEG when present and
 * otherwise by rebuilding and capturing it. onCreate takes the project from the "setting"
 * preferences, picks this page by the 1-based "page" argument, and derives the JPEG path from the
 * page creation time. On resume either the file is loaded into show_image, or ShowZoomImageView
 * reads the page's pictures, ShowView puts them in the four zoom views, and saveBitmap passes the
 * resized container with the file to printUtils before switching to the image. Both containers
 * here are RelativeLayouts.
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

public class BabyMould8Fragment extends Fragment {

	/**
	 * Four slots filled in list order, img1 from pic_list entry 0 to img4 from entry 3.
	 */
	ZoomImageView baby_mould3_img1, baby_mould3_img2, baby_mould3_img3,
			baby_mould3_img4;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * pagecreatetime keys this page in the picture query, the JPEG name and the "isfirst"
	 * preference.
	 */
	String projectcreatetime, pagecreatetime;
	List<PrintingPic> pic_list;
	BitmapTool bitmaptool;
	/**
	 * Checked in onResume: present means show it, absent means rebuild the page.
	 */
	File file_pic;
	/**
	 * printscreen_line is the view captured; show_line holds the live photos and is hidden when
	 * show_image is shown.
	 */
	RelativeLayout printscreen_line, show_line;
	ImageView show_image;

	public BabyMould8Fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		// Reads "" when no project is stored; that value is still used for the page query.
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page
				.findAllPagePostionByProject(projectcreatetime);
		// The argument counts from 1, so page 1 selects index 0; an absent "page" reads 0 and
		// get(-1) throws, and a value above the page count throws as well.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		bitmaptool = new BitmapTool();
		// The file name is the creation time plus ".jpg" under Utils.PRINTING_PhotoPath_PIC, one
		// per page.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime
				+ ".jpg");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("BabyMould8Fragment-onCreateView");
		// The ids below must exist in fragment_baby_mould3 as ZoomImageView, RelativeLayout and
		// ImageView; a missing id leaves a null field that fails later in onResume.
		View rootView = inflater.inflate(R.layout.fragment_baby_mould3,
				container, false);
		baby_mould3_img1 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould3_img1);
		baby_mould3_img2 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould3_img2);
		baby_mould3_img3 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould3_img3);
		baby_mould3_img4 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould3_img4);
		printscreen_line = (RelativeLayout) rootView
				.findViewById(R.id.printscreen_line);
		show_line = (RelativeLayout) rootView.findViewById(R.id.show_line);
		show_image = (ImageView) rootView.findViewById(R.id.show_image);
		return rootView;
	}

	private void ShowView() {
		// With nothing stored, these read as a 1080 by 720 work area and a scale ratio of 1.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat(
				"print_mould_scale_ratio", 1);
		// Each slot receives a picture's path, saved translation, total ratio, rotation and the
		// shared scale ratio. The page needs at least four pictures: with three, get(3) throws;
		// any fifth picture is ignored.
		BitmapTool.ShowMouldBitmaps1(baby_mould3_img1, pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould3_img2, pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould3_img3, pic_list.get(2).getPath(), pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould3_img4, pic_list.get(3).getPath(), pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(), pic_list.get(3).getTotalRatio(), print_cover_scale_ratio, pic_list.get(3).getRotate());
		// Capture comes after the fourth slot is filled, so the drawn container includes all four.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}

	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {

		// For capture both containers are fixed at 2265 by 1183 and the capture container shows
		// the baby_mould3 drawable behind the photos.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould3));

		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height = 1183;
		show_line.setLayoutParams(lp2);

		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Unspecified measure specs and a layout at the origin give the container a size
		// immediately, without a screen layout pass, so the drawing cache built next has
		// dimensions.
		printscreen_line.measure(
				View.MeasureSpec
						.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec
						.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		// The cache is built just before this call and destroyed with caching disabled right after
		// it.
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		
		// Once captured, both containers take the stored work-area size, 1080 by 720 by default,
		// and white replaces the template background.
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
		// The flag is per page and reads true when absent. The first capture clears it; every
		// capture loads the saved file.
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
		// With the file present, the image is shown and no database query runs; only a missing
		// file triggers the rebuild.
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
		// Pictures are read fresh on each rebuild; their order decides the slot each one fills in
		// ShowView.
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
