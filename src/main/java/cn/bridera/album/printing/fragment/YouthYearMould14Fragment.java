/*
 * Turns one album page into a saved JPEG using a three-photo template. onCreate maps the 1-based
 * "page" argument onto the current project's page list and fixes the output file from the page's
 * creation time. onResume loads that file into show_image when it exists. Otherwise it fetches the
 * page's photos, fills the three ZoomCircleImageView slots and calls saveBitmap, which snapshots
 * printscreen_line at an enlarged fixed size, writes the file, restores the working size and shows
 * the saved image.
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

public class YouthYearMould14Fragment extends Fragment {

	/**
	 * The "setting" preferences provide projectcreatetime, print_work_width and print_work_hight,
	 * print_mould_scale_ratio and the per-page "isfirst" flags.
	 */
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * pagecreatetime is this page's key for the photo query, the file name and the first-render
	 * flag.
	 */
	String projectcreatetime, pagecreatetime;
	ZoomCircleImageView youth_years_mould4_img1, youth_years_mould4_img2,
			youth_years_mould4_img3;
	/**
	 * Set by ShowZoomCircleImageView; indices 0, 1 and 2 are read, so fewer than three photos
	 * throws.
	 */
	List<PrintingPic> pic_list;
	/**
	 * printscreen_line is snapshotted to file; show_line shows the editable slots and show_image
	 * the saved picture, and one of the two is hidden at a time.
	 */
	LinearLayout printscreen_line;
	LinearLayout show_line;
	ImageView show_image;
	/**
	 * PRINTING_PhotoPath_PIC plus pagecreatetime plus ".jpg"; if it exists, onResume skips
	 * rendering.
	 */
	File file_pic;
	BitmapTool bitmaptool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",
				getActivity().MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page
				.findAllPagePostionByProject(projectcreatetime);
		// Counts from 1, so page 1 reads page_list index 0; 0 or a page past the list size throws
		// IndexOutOfBoundsException.
		int postions = getArguments().getInt("page");
		pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
		bitmaptool = new BitmapTool();
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime
				+ ".jpg");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("youth_yearsMould14Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_youth_years_mould4,
				container, false);
		youth_years_mould4_img1 = (ZoomCircleImageView) view
				.findViewById(R.id.youth_years_mould4_img1);
		youth_years_mould4_img2 = (ZoomCircleImageView) view
				.findViewById(R.id.youth_years_mould4_img2);
		youth_years_mould4_img3 = (ZoomCircleImageView) view
				.findViewById(R.id.youth_years_mould4_img3);
		printscreen_line = (LinearLayout) view
				.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);
		return view;
	}

	/**
	 * Stored print size falls back to 1080 by 720 and the scale ratio to 1. All three slots are
	 * filled before saveBitmap so the snapshot contains the photos.
	 */
	private void ShowView() {
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
		// All three slots here pass false as the last argument.
		BitmapTool.ShowMouldBitmaps2(youth_years_mould4_img1,
				pic_list.get(0).getPath(), pic_list.get(0)
						.getTotalTranslateX(),
				pic_list.get(0).getTotalTranslateY(), pic_list.get(0)
						.getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate(), false);
		BitmapTool.ShowMouldBitmaps2(youth_years_mould4_img2,
				pic_list.get(1).getPath(), pic_list.get(1)
						.getTotalTranslateX(),
				pic_list.get(1).getTotalTranslateY(), pic_list.get(1)
						.getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate(), false);
		BitmapTool.ShowMouldBitmaps2(youth_years_mould4_img3,
				pic_list.get(2).getPath(), pic_list.get(2)
						.getTotalTranslateX(),
				pic_list.get(2).getTotalTranslateY(), pic_list.get(2)
						.getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate(), false);
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);

	}

	/**
	 * Enlarges both containers to 2265 by 1183, draws the template drawable, captures and writes
	 * the file, then shrinks them back to the working size. With defaults, the JPEG is 2265x1183
	 * and the on-screen page returns to 1080x720.
	 */
	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;//放大作品像素大小
		lp.height = 1183;//放大作品像素大小
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(
				R.drawable.youth_years_mould4));
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;//放大作品像素大小
		lp2.height = 1183;//放大作品像素大小
		show_line.setLayoutParams(lp2);
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line
				.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Measuring and laying out by hand fixes the bounds that buildDrawingCache uses,
		// independent of the last on-screen layout.
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		// The cache is built just before ConvertView_SaveBitmap reads the view, then destroyed and
		// disabled so the enlarged bitmap is not kept.
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);

		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		// White replaces the template background after capture, and show_image takes over from the
		// slots.
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// The per-page flag defaults to true. The first render clears it; every render loads
		// the saved file into show_image asynchronously.
		if(setting.getBoolean("isfirst" + pagecreatetime, true)){
			editor.putBoolean("isfirst" + pagecreatetime, false);
			// commit writes synchronously, so the cleared flag is stored before the image load
			// starts.
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}else{
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A saved file means no database read and no render; a missing one means this render
		// creates it.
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
	 * Reads the photos anew on every call, so edits stored since the last resume are rendered.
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
