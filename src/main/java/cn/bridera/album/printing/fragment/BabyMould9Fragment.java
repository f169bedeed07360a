/*
 * Builds a print snapshot of one album page from four stored photos and shows that snapshot in
 * place of the editable layout. onCreate resolves the page key from the project key in shared
 * preferences and the 1-based "page" argument. That key names a JPEG under
 * Utils.PRINTING_PhotoPath_PIC. On each resume, an existing JPEG is shown in show_image. Otherwise
 * the page's photos are read from the database and drawn into the ZoomImageViews, the container is
 * captured at a fixed size and saved, and the view is switched to the saved image.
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

public class BabyMould9Fragment extends Fragment {
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	
	/**
	 * pagecreatetime keys three things: the snapshot file name, the photo query and the "isfirst"
	 * preference flag.
	 */
	String projectcreatetime,pagecreatetime;
	BitmapTool bitmaptool;
	List<PrintingPic> pic_list;
	
	ImageView show_image;
	File file_pic;
	LinearLayout printscreen_line,show_line;
	ZoomImageView baby_mould4_img1, baby_mould4_img2, baby_mould4_img3, baby_mould4_img4;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setting = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor=setting.edit();
		
		// With no stored project the key is "", and the page lookup runs with that value.
		projectcreatetime=setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
		Bundle b=this.getArguments();
		// The "page" argument is 1-based: page 1 reads page_list index 0. A value of 0 or one past
		// the list size makes get throw.
		int postions=b.getInt("page");
		pagecreatetime=page_list.get(postions-1).getPagecreatetime();
		
		bitmaptool=new BitmapTool();
		// The file's existence is what onResume uses to choose between the saved snapshot and a
		// rebuild.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+ ".jpg");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("BabyMould9Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_baby_mould4, container,
				false);
		
		baby_mould4_img1 = (ZoomImageView) view
				.findViewById(R.id.baby_mould4_img1);
		baby_mould4_img2 = (ZoomImageView) view
				.findViewById(R.id.baby_mould4_img2);
		baby_mould4_img3 = (ZoomImageView) view
				.findViewById(R.id.baby_mould4_img3);
		baby_mould4_img4 = (ZoomImageView) view
				.findViewById(R.id.baby_mould4_img4);
		
		printscreen_line = (LinearLayout) view
				.findViewById(R.id.printscreen_line);
		show_line = (LinearLayout) view
				.findViewById(R.id.show_line);
		show_image = (ImageView) view
				.findViewById(R.id.show_image);
	
		
		
		return view;
	}

	private void ShowView() {
		// These sizes are restored on both containers after capture. Without stored values they
		// fall back to 1080 by 720.
		int print_work_width=setting.getInt("print_work_width", 1080);
		int print_work_hight=setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1.0f);
		
		// Indexes 0 to 3 are read, so the page must have at least four stored photos. Each view
		// gets the photo's saved pan, zoom ratio and rotation plus the shared mould scale ratio.
		BitmapTool.ShowMouldBitmaps1(baby_mould4_img1, pic_list.get(0)
				.getPath(), pic_list.get(0).getTotalTranslateX(), pic_list.get(0)
				.getTotalTranslateY(), pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould4_img2, pic_list.get(1)
				.getPath(), pic_list.get(1).getTotalTranslateX(), pic_list.get(1)
				.getTotalTranslateY(), pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould4_img3, pic_list.get(2)
				.getPath(), pic_list.get(2).getTotalTranslateX(), pic_list.get(2)
				.getTotalTranslateY(), pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,pic_list.get(2).getRotate());
		BitmapTool.ShowMouldBitmaps1(baby_mould4_img4, pic_list.get(3)
				.getPath(), pic_list.get(3).getTotalTranslateX(), pic_list.get(3)
				.getTotalTranslateY(), pic_list.get(3).getTotalRatio(),print_cover_scale_ratio,pic_list.get(3).getRotate());
		saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
		
	}
	
	/**
	 * The snapshot needs its own layout pass because it is taken at 2265 by 1183 regardless of the
	 * on-screen size.
	 */
	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio) {
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		lp.width = 2265;
		lp.height= 1183;
		printscreen_line.setLayoutParams(lp);
		// The mould background is set only for the capture and is replaced with white afterwards.
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould4)	);	
		
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
		lp2.width = 2265;
		lp2.height= 1183;
		show_line.setLayoutParams(lp2);
		
		printscreen_line.setDrawingCacheEnabled(true);
		printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// MeasureSpec.UNSPECIFIED is 0, so each spec means size 0 in unspecified mode. The
		// container then reports its own size for the manual layout below.
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);  
		int width = printscreen_line.getMeasuredWidth();  
		int height = printscreen_line.getMeasuredHeight();
		// Laying out by hand at the measured size lets the container be drawn to the cache before
		// the normal layout pass reaches it.
		printscreen_line.layout(0, 0, width, height);  
		printscreen_line.buildDrawingCache();
		printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
		printscreen_line.destroyDrawingCache();printscreen_line.setDrawingCacheEnabled(false);
	
		// Both containers return to the working size so the on-screen layout is not left at the
		// capture size.
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height= print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white)	);
		
		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
		lpp2.width = print_work_width;
		lpp2.height= print_work_hight;
		show_line.setLayoutParams(lpp2);
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		
		// On a page's first visit, the flag is stored and the new snapshot is loaded into
		// show_image. commit() writes the flag synchronously.
		if (setting.getBoolean("isfirst"+pagecreatetime, true)) {//首次进入该页面
			editor.putBoolean("isfirst"+pagecreatetime, false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}else{
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}
		
	}	
			
	@Override
	public void onResume() {
		super.onResume();
		// A snapshot saved on an earlier visit short-circuits the database read and the re-render.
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
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
		// ShowView must run after this assignment, because it reads pic_list directly.
		pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
		ShowView();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
