/*
 * Renders one album page from a three-photo template and caches the result as a JPEG named after
 * the page's creation time. onCreate works out which page this is from the stored project and the
 * 1-based "page" argument, and fixes the output file. onResume shows that file if it exists.
 * Otherwise it loads the page's photos from the database and places them in the three zoom views,
 * and saveBitmap draws the template layout off-screen at print size. It then writes the JPEG and
 * swaps the live layout for the saved picture.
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
import cn.bridera.album.printing.utils.ZoomImageView;
import cn.bridera.album.printing.utils.printUtils;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.List;

public class BabyMould15Fragment extends Fragment {
	ZoomImageView baby_mould5_img1;
	ZoomImageView baby_mould5_img2;
	ZoomImageView baby_mould5_img3;
	LinearLayout show_line;
	LinearLayout printscreen_line;
	BitmapTool bitmaptool;
	ImageView show_image;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * Key for the database lookup of the project's pages; it is an empty string when the
	 * preference is missing.
	 */
	String projectcreatetime;
	/**
	 * Identifies this page: it drives the photo query, the output file name and the per-page
	 * "isfirst" preference key.
	 */
	String pagecreatetime;
	/**
	 * Stays null until ShowZoomImageView fills it, so ShowView must only run after that call.
	 */
	List<PrintingPic> pic_list;
	/**
	 * onResume uses only this file's existence to decide between showing the cached render and
	 * rebuilding it, so deleting the file forces a rebuild.
	 */
	File file_pic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		// The argument is 1-based, so page 1 reads index 0. A value of 0, or one above the page
		// count, makes the get below throw IndexOutOfBoundsException.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		bitmaptool = new BitmapTool();
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime + ".jpg");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.i("TimeFragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_baby_mould5, container, false);
		baby_mould5_img1 = (ZoomImageView) view.findViewById(R.id.baby_mould5_img1);
		baby_mould5_img2 = (ZoomImageView) view.findViewById(R.id.baby_mould5_img2);
		baby_mould5_img3 = (ZoomImageView) view.findViewById(R.id.baby_mould5_img3);
		printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);
		return view;
	}

	/**
	 * Each zoom view gets its photo's path, stored pan, zoom and rotation, plus the shared scale
	 * ratio. pic_list needs at least three entries or get(2) throws, and photos past the third are
	 * ignored.
	 */
	private void ShowView() {
		// The fallback page size is 1080 by 720 when the preferences hold none; these sizes are
		// used only to resize the layouts after the capture.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
		BitmapTool.ShowMouldBitmaps1(baby_mould5_img1, pic_list.get(0).getPath(), pic_list.get(0)
				.getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould5_img2, pic_list.get(1).getPath(), pic_list.get(1)
				.getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould5_img3, pic_list.get(2).getPath(), pic_list.get(2)
				.getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(),
				print_cover_scale_ratio, pic_list.get(2).getRotate());
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}

	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {

		// Both layouts are set to 2265 by 1183 before the capture, so the saved image takes that
		// fixed size rather than the on-screen one.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould5));

		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height = 1183;
		show_line.setLayoutParams(lp2);

		// 获得截屏
		printscreen_line.setDrawingCacheEnabled(true);// 开启DrawingCache在界面布局中生成Cache图像
		printscreen_line.setDrawingCacheQuality(1024 * 1024);
		// UNSPECIFIED measure specs let the layout report its own preferred size, and layout()
		// then applies it. The drawing cache needs this because no normal layout pass has run for
		// the new size yet.
		printscreen_line.measure(0, 0);// 测量
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);// 布局
		printscreen_line.buildDrawingCache();
		// The capture must happen while the print size and template background are in place; the
		// steps after it undo both.
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		// Releasing the cache right after saving frees the bitmap built at print size.
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);

		// Returns the layout to the stored page size with a plain white background.
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));

		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);
		// From here the saved file stands in for the live views, the same state onResume picks
		// when the file already exists.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// The per-page flag defaults to true. The first capture of a page clears it, and every
		// capture loads the saved file into show_image.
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
		// A cached render skips the database read and the capture entirely.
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
	 * Opens a new database helper on each call, reads only this page's photos, then composes and
	 * captures them.
	 */
	private void ShowZoomImageView() {
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}

	/**
	 * Nothing to release here, because saveBitmap already frees the drawing cache.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
