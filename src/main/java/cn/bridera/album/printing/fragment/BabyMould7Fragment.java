/*
 * Shows one album page laid out with five photos, from a saved JPEG when one exists and otherwise
 * by rebuilding the page and capturing it. onCreate reads the current project from the "setting"
 * preferences, lists its pages, and uses the 1-based "page" argument to pick this page's creation
 * time, which names the JPEG. onResume either loads that file into show_image or, when it is
 * missing, ShowZoomImageView queries the page's pictures, ShowView fills the five zoom views, and
 * saveBitmap sizes the container, passes it with the file to printUtils, restores the sizes and
 * shows the image. The rebuild path relies on the views found in onCreateView.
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

public class BabyMould7Fragment extends Fragment {

	/**
	 * Five slots filled by position: img1 takes pic_list entry 0 through img5 taking entry 4.
	 */
	ZoomImageView baby_mould2_img1, baby_mould2_img2, baby_mould2_img3,
			baby_mould2_img4, baby_mould2_img5;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * pagecreatetime ties together the picture query, the saved file name and the per-page
	 * "isfirst" flag.
	 */
	String projectcreatetime, pagecreatetime;
	List<PrintingPic> pic_list;
	BitmapTool bitmaptool;
	/**
	 * Its existence is the only test onResume uses to skip rebuilding the page.
	 */
	File file_pic;
	/**
	 * printscreen_line is what gets captured; show_line holds the live layout and is hidden once
	 * show_image takes over.
	 */
	LinearLayout printscreen_line, show_line;
	ImageView show_image;

	public BabyMould7Fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		// With no stored project the key reads as "", and that empty value goes to the page query
		// as is.
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page
				.findAllPagePostionByProject(projectcreatetime);
		// Bundle.getInt returns 0 for a missing key, so the page index would be -1 and get throws;
		// page 3, for example, reads page_list index 2, and a value past the list size throws too.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		// One file per page, named by the creation time plus ".jpg", inside
		// Utils.PRINTING_PhotoPath_PIC.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime
				+ ".jpg");
		bitmaptool = new BitmapTool();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("BabyMould7Fragment-onCreateView");
		// Inflates fragment_baby_mould2; if an id below is absent from it, findViewById returns
		// null and the rebuild path in onResume fails on that field.
		View rootView = inflater.inflate(R.layout.fragment_baby_mould2,
				container, false);
		baby_mould2_img1 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould2_img1);
		baby_mould2_img2 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould2_img2);
		baby_mould2_img3 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould2_img3);
		baby_mould2_img4 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould2_img4);
		baby_mould2_img5 = (ZoomImageView) rootView
				.findViewById(R.id.baby_mould2_img5);
		printscreen_line = (LinearLayout) rootView
				.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) rootView.findViewById(R.id.show_line);
		show_image = (ImageView) rootView.findViewById(R.id.show_image);
		return rootView;
	}

	private void ShowView() {
		// The stored work area, 1080 by 720 when unset, only applies after capture; the scale
		// ratio, 1 when unset, is passed to every slot.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat(
				"print_mould_scale_ratio", 1);
		// Each call hands over a picture's path, saved translation, total ratio and rotation
		// together with the shared scale ratio. A page with fewer than five pictures throws at the
		// first missing index, such as get(4) for four pictures; a sixth or later picture is never
		// shown.
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img1, pic_list.get(0)
				.getPath(), pic_list.get(0).getTotalTranslateX(), pic_list
				.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img2, pic_list.get(1)
				.getPath(), pic_list.get(1).getTotalTranslateX(), pic_list
				.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img3, pic_list.get(2)
				.getPath(), pic_list.get(2).getTotalTranslateX(), pic_list
				.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(2).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img4, pic_list.get(3)
				.getPath(), pic_list.get(3).getTotalTranslateX(), pic_list
				.get(3).getTotalTranslateY(), pic_list.get(3).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(3).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould2_img5, pic_list.get(4)
				.getPath(), pic_list.get(4).getTotalTranslateX(), pic_list
				.get(4).getTotalTranslateY(), pic_list.get(4).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(4).getRotate());
		// Capture follows the fifth slot, so all five photos are in place when the container is
		// drawn.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}

	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {
		
		// The capture size is fixed at 2265 by 1183 regardless of the stored work area, and the
		// container takes the baby_mould2 drawable as its background only for the capture.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould2));
		
		// show_line is set to the same fixed size so both containers match while the capture runs.
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height = 1183;
		show_line.setLayoutParams(lp2);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Measuring with unspecified specs and calling layout at the origin sizes the container
		// immediately, without a screen layout pass, so buildDrawingCache has something to draw
		// into.
		printscreen_line.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		// The container is passed with its drawing cache built; the cache is destroyed and caching
		// turned off right after the call.
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		
		// After capture both containers return to the stored work-area size and the capture
		// container's background becomes white.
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
		// The flag key is "isfirst" plus the page creation time, and it defaults to true. The
		// first capture of a page also clears the flag. Every capture loads the saved file
		// into show_image.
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
		Log.e("msgs", "BabyMould7Fragment-onResume");
		// If the file exists, for instance after an earlier capture, it is shown straight away and
		// the database is not read.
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
		// The picture list is loaded on every rebuild and kept in pic_list for ShowView, which
		// must run after it.
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
