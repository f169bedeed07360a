/*
 * Renders one album page with three photos, two captions and two dates, saves that layout as a
 * JPEG named after the page's creation time, and on later visits shows the saved JPEG instead of
 * the live views. onCreate picks the page from the project stored in preferences and the "page"
 * argument. onResume branches on whether the JPEG exists. If it does not, ShowZoomImageView loads
 * pictures and page records, ShowView fills the views, and saveBitmap captures the layout at a
 * fixed size before shrinking it back to the on-screen work size.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

public class TimesMould9Fragment extends Fragment {
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	String pagecreatetime;
	String projectcreatetime;
	ZoomImageView times_mould4_img1;
	ZoomImageView times_mould4_img2;
	ZoomImageView times_mould4_img3;
	List<PrintingPic> pic_list;
	LinearLayout printscreen_line;
	LinearLayout show_line;
	ImageView show_image;
	TextView times_mould4_day1;
	TextView times_mould4_year1;
	TextView times_mould4_day2;
	TextView times_mould4_year2;
	TextView times_mould4_textview1;
	TextView times_mould4_textview2;
	File file_pic;
	BitmapTool bitmaptool;
	List<PagePostion> pagepostion_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		int postions = getArguments().getInt("page");
		// The "page" argument is 1-based: page 1 reads index 0, so page 0 or a page past the
		// project's list throws IndexOutOfBoundsException.
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();
		// The file's existence is what onResume uses to decide between showing the saved image and
		// rendering the page again.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime + ".jpg");
		bitmaptool = new BitmapTool();
		// Only an empty placeholder; ShowZoomImageView replaces it before ShowView reads index 0.
		pagepostion_list = new ArrayList<PagePostion>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("timesMould9Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_times_mould4, container,
				false);
		times_mould4_img1 = (ZoomImageView) view
				.findViewById(R.id.times_mould4_img1);
		times_mould4_img2 = (ZoomImageView) view
				.findViewById(R.id.times_mould4_img2);
		times_mould4_img3 = (ZoomImageView) view
				.findViewById(R.id.times_mould4_img3);
		printscreen_line = (LinearLayout) view
				.findViewById(R.id.printscreen_line);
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
	// 展现View
	private void ShowView() {
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		// Defaults of 1080 x 720 and ratio 1 apply when the keys were never stored; the ratio
		// comes from "print_mould_scale_ratio", not the cover key.
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);

		// 第1张图片
		BitmapTool.ShowMouldBitmaps1(times_mould4_img1, pic_list.get(0).getPath(),pic_list.get(0).getTotalTranslateX(),
				pic_list.get(0).getTotalTranslateY(),pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate());
		// Each of the three views gets its picture's saved translation, ratio and rotation plus
		// the shared scale ratio, so pic_list needs at least three entries or this throws.
		BitmapTool.ShowMouldBitmaps1(times_mould4_img2, pic_list.get(1).getPath(),pic_list.get(1).getTotalTranslateX(),
				pic_list.get(1).getTotalTranslateY(),pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(times_mould4_img3, pic_list.get(2).getPath(),pic_list.get(2).getTotalTranslateX(),
				pic_list.get(2).getTotalTranslateY(),pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,pic_list.get(2).getRotate());
		// Both captions come from the first page record; an empty or null caption becomes a single
		// space with no quote drawables, otherwise the text is padded by one space on each side
		// between left and right quote marks.
		if(TextUtils.isEmpty(pagepostion_list.get(0).getContent1())){
			times_mould4_textview1.setText(" ");
			times_mould4_textview1.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
		}else {
			Drawable leftDrawable1 = getResources().getDrawable(R.drawable.times_quotes_left_top);
			Drawable rightDrawable1 = getResources().getDrawable(R.drawable.times_quotes_right_top);
			times_mould4_textview1.setCompoundDrawablesWithIntrinsicBounds(leftDrawable1,null,rightDrawable1,null);
			times_mould4_textview1.setText(" "+pagepostion_list.get(0).getContent1()+" ");
		}
		// Same handling as the first caption, applied to content2.
		if(TextUtils.isEmpty(pagepostion_list.get(0).getContent2())){
			times_mould4_textview2.setText(" ");
			times_mould4_textview2.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
		}else {
			Drawable leftDrawable2 = getResources().getDrawable(R.drawable.times_quotes_left_top);
			Drawable rightDrawable2 = getResources().getDrawable(R.drawable.times_quotes_right_top);
			times_mould4_textview2.setCompoundDrawablesWithIntrinsicBounds(leftDrawable2,null,rightDrawable2,null);
			times_mould4_textview2.setText(" "+pagepostion_list.get(0).getContent2()+" ");
		}
		// Separate Calendar objects keep the two dates apart; each is shown as a day part
		// (Utils.d) and a year-month part (Utils.yyyyPointMM).
		Calendar mCalendar1 = Calendar.getInstance();
		Calendar mCalendar2 = Calendar.getInstance();
		mCalendar1.setTimeInMillis(pagepostion_list.get(0).getDatatime1());
		times_mould4_day1.setText(Utils.d.format(mCalendar1.getTime()));
		times_mould4_year1.setText(Utils.yyyyPointMM.format(mCalendar1.getTime()));
		mCalendar2.setTimeInMillis(pagepostion_list.get(0).getDatatime2());
		times_mould4_day2.setText(Utils.d.format(mCalendar2.getTime()));
		times_mould4_year2.setText(Utils.yyyyPointMM.format(mCalendar2.getTime()));
		// Capture runs only after every view is filled, so the saved image contains the pictures,
		// captions and dates.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}
	// 将layout保存为bitmap,并显示,并进行压缩操作
	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {
		// The capture layout is forced to 2265 x 1183 pixels, with show_line matched, so the saved
		// JPEG has that size whatever the screen size.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height =1183;
		printscreen_line.setLayoutParams(lp);
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height =1183;

		show_line.setLayoutParams(lp2);
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Measuring and laying out by hand gives the view its size immediately, instead of waiting
		// for the next layout pass, so the cache and the drawing below are not empty.
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();

		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		// The cache is destroyed and disabled right after saving so the large bitmap is not kept
		// alive.
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);

		// Restores the on-screen work size from preferences, then hides the live layout in favour
		// of the saved image.
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// 展现bitmap
		if(setting.getBoolean("isfirst"+pagecreatetime, true)){
			editor.putBoolean("isfirst"+pagecreatetime, false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}else {
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Once the JPEG exists, later resumes never touch the database again; deleting the file is
		// what forces a fresh render.
		if (file_pic.exists()) {// 已经有保存的bitmap了
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		} else {
			show_line.setVisibility(View.VISIBLE);
			show_image.setVisibility(View.GONE);
			ShowZoomImageView();
		}
	}

	// 展现ZoomImageView
	private void ShowZoomImageView() {
		// Both lists are keyed by the page's creation time and must be loaded before ShowView,
		// which indexes into both.
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		PrintingAlbumDatabase db1 = new PrintingAlbumDatabase(getActivity());
		pagepostion_list = db1.findAllPagePostionBypagecreatetime(pagecreatetime);
		ShowView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
