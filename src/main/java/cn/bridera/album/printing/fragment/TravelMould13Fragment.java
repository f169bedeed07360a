/*
 * Renders one four-photo page of a printing project and caches it as a JPEG named after the page.
 * onCreate resolves the page from the project stored in the "setting" preferences and the "page"
 * argument, and fixes the target file. onResume shows that file if it exists. Otherwise it loads
 * the page's photos from the database, places them in the four zoom views, snapshots the mould
 * container to the file and swaps to the image view. pic_list is filled just before ShowView reads
 * it.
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

public class TravelMould13Fragment extends Fragment {

	/**
	 * The four photo slots, filled in order from pic_list entries 0 to 3.
	 */
	ZoomImageView travel_mould3_img1, travel_mould3_img2, travel_mould3_img3, travel_mould3_img4;
	ImageView show_image;
	BitmapTool bitmaptool;
	String pagecreatetime, projectcreatetime;
	/**
	 * printscreen_line is captured to the JPEG; show_line is hidden whenever show_image displays a
	 * rendered or cached page.
	 */
	LinearLayout printscreen_line, show_line;
	File file_pic;

	List<PrintingPic> pic_list;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;

	/**
	 * The "page" argument is 1-based, so page 3 reads list index 2; a value of 0, or one above the
	 * project's page count, makes get throw. The JPEG path depends only on the page's create time,
	 * so it is the same on every resume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime + ".jpg");
		bitmaptool = new BitmapTool();
	}

	/**
	 * Only binds views; onResume relies on these fields being set before it runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.i("travelMould13Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_travel_mould3, container, false);
		travel_mould3_img1 = (ZoomImageView) view.findViewById(R.id.travel_mould3_img1);
		travel_mould3_img2 = (ZoomImageView) view.findViewById(R.id.travel_mould3_img2);
		travel_mould3_img3 = (ZoomImageView) view.findViewById(R.id.travel_mould3_img3);

		travel_mould3_img4 = (ZoomImageView) view.findViewById(R.id.travel_mould3_img4);
		printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);

		return view;
	}

	// ZoomImageView显示图片
	private void ShowView() {
		// pic_list must hold at least four pictures or get throws. Each slot receives its
		// picture's path, saved translation, zoom ratio and rotation, plus one shared mould scale
		// ratio (default 1); the work size defaults to 1080 by 720.
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
		BitmapTool.ShowMouldBitmaps1(travel_mould3_img1, pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(),
				pic_list.get(0).getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould3_img2, pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(),
				pic_list.get(1).getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould3_img3, pic_list.get(2).getPath(), pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(),
				pic_list.get(2).getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould3_img4, pic_list.get(3).getPath(), pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(),
				pic_list.get(3).getTotalRatio(), print_cover_scale_ratio, pic_list.get(3).getRotate());
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}

	/**
	 * Enlarges both containers to 2265 by 1183 with the mould background, captures
	 * printscreen_line into file_pic, then restores the work size with a white background and
	 * shows the saved file.
	 */
	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould3));

		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height = 1183;
		show_line.setLayoutParams(lp2);

		// setLayoutParams only requests a layout, so measure and layout run here to size the view
		// before the drawing cache is built; the cache is freed right after saving.
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(1024 * 1024);
		printscreen_line.measure(0, 0);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);

		// Back to on-screen size, e.g. 1080 by 720 with the defaults, so the capture size never
		// stays in the visible layout.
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
		// The per-page "isfirst" flag defaults to true. On the first save it is cleared. On every
		// save the written JPEG is loaded into show_image.
		if (setting.getBoolean("isfirst" + pagecreatetime, true)) {
			editor.putBoolean("isfirst" + pagecreatetime, false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		} else {
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}

	}

	/**
	 * Once the JPEG exists, resumes only reload it and never rebuild from the database, so changed
	 * picture rows appear only after the file is gone.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("msgs", "travelmould13Fragment-onResume");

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
	 * Reads the page's pictures fresh from the database, then renders and saves.
	 */
	private void ShowZoomImageView() {
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
