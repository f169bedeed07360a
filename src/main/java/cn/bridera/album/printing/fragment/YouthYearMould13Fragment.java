/*
 * Builds one album page from a three-photo template and caches the result as a JPEG named by the
 * page's creation time. onCreate resolves the page from the "page" argument and the current
 * project's stored page list. onResume either shows the saved JPEG or, when the file is missing,
 * loads the page's photos from the database into three ZoomCircleImageView slots and captures the
 * layout to that file. saveBitmap does the capture: enlarge, draw the template background,
 * snapshot, write, then restore the working size and switch to the saved image.
 */
package cn.bridera.album.printing.fragment;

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

public class YouthYearMould13Fragment extends Fragment {

	/**
	 * Holds the current project key, the print sizes, the scale ratio and the per-page "isfirst"
	 * flags read and written here.
	 */
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * pagecreatetime keys the photo query, the JPEG name and the "isfirst" preference for this
	 * page.
	 */
	String projectcreatetime, pagecreatetime;
	ZoomCircleImageView youth_years_mould3_img1, youth_years_mould3_img2,
			youth_years_mould3_img3;
	/**
	 * Loaded fresh on each render; ShowView reads indices 0 to 2, so a page with fewer than three
	 * photos throws.
	 */
	List<PrintingPic> pic_list;
	/**
	 * printscreen_line is what gets captured; show_line holds the editable slots and show_image
	 * the saved result, and only one of those two is visible at a time.
	 */
	LinearLayout printscreen_line;
	LinearLayout show_line;
	ImageView show_image;
	/**
	 * Path is PRINTING_PhotoPath_PIC plus pagecreatetime plus ".jpg"; its existence decides
	 * onResume's branch.
	 */
	File file_pic;
	BitmapTool bitmaptool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",
				getActivity().MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting
				.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page
				.findAllPagePostionByProject(projectcreatetime);
		// "page" counts from 1: page 3 picks page_list index 2, and 0 or an index past the list
		// throws IndexOutOfBoundsException.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		bitmaptool = new BitmapTool();
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime
				+ ".jpg");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("youth_yearsMould13Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_youth_years_mould3,
				container, false);
		youth_years_mould3_img1 = (ZoomCircleImageView) view
				.findViewById(R.id.youth_years_mould3_img1);
		youth_years_mould3_img2 = (ZoomCircleImageView) view
				.findViewById(R.id.youth_years_mould3_img2);
		youth_years_mould3_img3 = (ZoomCircleImageView) view
				.findViewById(R.id.youth_years_mould3_img3);
		printscreen_line = (LinearLayout) view
				.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);
		return view;
	}

	/**
	 * Print size defaults to 1080 by 720 and the scale ratio to 1 when nothing is stored. Slots
	 * are filled from pic_list in order with each photo's translation, ratio and rotation before
	 * saveBitmap, so the capture includes them.
	 */
	private void ShowView() {
		int print_work_width = setting
				.getInt("print_work_width", 1080);
		int print_work_hight = setting
				.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
		// The first slot passes false as the last argument; the second and third pass true.
		BitmapTool.ShowMouldBitmaps2(youth_years_mould3_img1,
				pic_list.get(0).getPath(), pic_list.get(0)
						.getTotalTranslateX(),
				pic_list.get(0).getTotalTranslateY(), pic_list.get(0)
						.getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate(), false);
		BitmapTool.ShowMouldBitmaps2(youth_years_mould3_img2,
				pic_list.get(1).getPath(), pic_list.get(1)
						.getTotalTranslateX(),
				pic_list.get(1).getTotalTranslateY(), pic_list.get(1)
						.getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate(), true);
		BitmapTool.ShowMouldBitmaps2(youth_years_mould3_img3,
				pic_list.get(2).getPath(), pic_list.get(2)
						.getTotalTranslateX(),
				pic_list.get(2).getTotalTranslateY(), pic_list.get(2)
						.getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate(), true);
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);

	}

	/**
	 * Captures printscreen_line at 2265 by 1183 over the template drawable, then resizes both
	 * containers to the working size. With defaults, the saved image is 2265x1183 while the page
	 * returns to 1080x720.
	 */
	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;//放大作品像素大小
		lp.height = 1183;//放大作品像素大小
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(
				R.drawable.youth_years_mould3));
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;//放大作品像素大小
		lp2.height = 1183;//放大作品像素大小
		show_line.setLayoutParams(lp2);
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line
				.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Manual measure and layout give the view fixed bounds before buildDrawingCache, so the
		// snapshot does not depend on the last on-screen layout.
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		// Build first, since ConvertView_SaveBitmap reads the view after it; destroy and disable
		// afterwards to release the enlarged cached bitmap.
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);

		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		// After saving, the template background gives way to plain white and the slots are hidden
		// behind show_image.
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// The flag is per page and defaults to true. The first render clears it; every render
		// loads the file into show_image asynchronously.
		if(setting.getBoolean("isfirst" + pagecreatetime, true)){
			editor.putBoolean("isfirst" + pagecreatetime, false);
			// commit blocks until the flag is written, so a later read in this process sees false.
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}else{
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With a saved file present, neither the database nor the slots are touched; otherwise the
		// render below writes the file for later resumes.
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

	/**
	 * Queries the photos anew on each call before rendering, so edits stored since the last resume
	 * are used.
	 */
	private void ShowZoomCircleImageView() {
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
