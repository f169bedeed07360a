/*
 * Renders a project's cover from two photos on a background drawable, saves it as a JPEG named
 * after the project's creation time, and later shows that JPEG instead of the live layout.
 * onResume checks whether the file exists; if not, ShowZoomImageView loads the cover pictures,
 * ShowView places them, and saveBitmap captures the layout at 2804 x 1429. The capture uses this
 * class's own ConvertView_SaveBitmap, which draws the view into a bitmap of the same fixed size
 * and writes it at JPEG quality 100.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.ZoomImageView;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TravelCoverFragment extends Fragment {
	private SharedPreferences setting;
	String projectcreatetime;
	ZoomImageView travel_cover_img1;
	ZoomImageView travel_cover_img2;
	List<PrintingPic> pic_list;
	LinearLayout printscreen_line;
	LinearLayout show_line;
	ImageView show_image;
	File file_pic;
	BitmapTool bitmaptool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		projectcreatetime = setting.getString("projectcreatetime", "");
		// There is one cover file per project; its existence decides onResume's path.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, projectcreatetime + ".jpg");
		bitmaptool = new BitmapTool();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("travelCoverFragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_travel_cover, container,
				false);
		travel_cover_img1 = (ZoomImageView) view
				.findViewById(R.id.travel_cover_img1);
		travel_cover_img2 = (ZoomImageView) view
				.findViewById(R.id.travel_cover_img2);

		printscreen_line = (LinearLayout) view
				.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view.findViewById(R.id.show_line);
		show_image = (ImageView) view.findViewById(R.id.show_image);

		return view;
	}

	@SuppressWarnings("deprecation")
	// 展现View
	private void ShowView() {
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		// Uses the cover-specific key "print_cover_scale_ratio", defaulting to 1.
		float print_cover_scale_ratio = setting.getFloat("print_cover_scale_ratio", 1);
		// 第1张图片
		BitmapTool.ShowMouldBitmaps1(travel_cover_img1, pic_list.get(0).getPath(),pic_list.get(0).getTotalTranslateX(),
				pic_list.get(0).getTotalTranslateY(),pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate());
		// The two cover views take the first two pictures with their saved translation, ratio and
		// rotation, so fewer than two entries throws.
		BitmapTool.ShowMouldBitmaps1(travel_cover_img2, pic_list.get(1).getPath(),pic_list.get(1).getTotalTranslateX(),
				pic_list.get(1).getTotalTranslateY(),pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate());
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);

	}

	// 将layout保存为bitmap,并显示,并进行压缩操作
	private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {
		// 2804 x 1429 must stay equal to the bitmap size in ConvertView_SaveBitmap; otherwise the
		// drawing is cropped or padded.
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width =2804;
		lp.height =1429;
		printscreen_line.setLayoutParams(lp);
		// The cover background is applied only for the capture and replaced with white once the
		// file is written.
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_cover));
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2804;
		lp2.height =1429;
		show_line.setLayoutParams(lp2);

		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int width = printscreen_line.getMeasuredWidth();
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line.layout(0, 0, width, height);
		printscreen_line.buildDrawingCache();
		ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);

		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;

		printscreen_line.setLayoutParams(lpp);
		// The white background is restored for on-screen display after the capture.
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width = print_work_width;

		lpp2.height = print_work_hight;

		show_line.setLayoutParams(lpp2);

		// If saving failed, through out-of-memory or a deleted partial file, the live layout stays
		// visible and nothing is loaded.
		if (!file_pic.exists()) {
			return;
		}
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		// 展现bitmap
		BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("msgs", "travelCoverFragment-onResume");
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
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		// ShowView reads the first two entries of this list.
		pic_list = db.findCoverPicByProjectcreatetime(projectcreatetime, "1000");
		ShowView();
	}


	// 根据控件保存图片
	public static void ConvertView_SaveBitmap(ViewGroup view, File file) {
		// The bitmap is always 2804 x 1429 ARGB_8888 whatever the view's size; if allocation runs
		// out of memory, the method returns without writing a file.
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(2804, 1429, Bitmap.Config.ARGB_8888);
		}catch (OutOfMemoryError e){
			return;
		}
		Canvas c = new Canvas(bitmap);
		view.draw(c);

		// Creates the folder tree first; without it, opening the stream fails with an IOException
		// and the catch below skips the write.
		File vDirectoryFile = new File(Utils.PRINTING_PhotoPath_PIC);
		if (!vDirectoryFile.exists())
			vDirectoryFile.mkdirs();

		FileOutputStream fos = null;
		boolean saved = false;

		try {

			fos = new FileOutputStream(file);
			// compress returns false when encoding or writing fails, which leaves saved false.
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Recycling in finally frees the bitmap on every path, and a failed close also counts
			// as not saved.
			bitmap.recycle();
			System.gc();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					saved = false;
					e.printStackTrace();
				}
			}
			// An unsaved or partial file is deleted so exists() in onResume does not treat it as a
			// finished cover.
			if (!saved) {
				file.delete();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
