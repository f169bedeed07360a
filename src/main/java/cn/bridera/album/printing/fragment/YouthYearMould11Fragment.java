/*
 * Renders one three-picture inner page into a JPEG file and shows that file. onCreate maps the
 * 1-based "page" argument to a pagecreatetime from the project's page list, and that value names
 * the snapshot and selects the pictures. On resume an existing snapshot is loaded into show_image.
 * Otherwise three ZoomCircleImageView slots are filled from PrintingAlbumDatabase, and
 * printscreen_line is enlarged to 2265 by 1183 with the youth_years_mould1 background. The layout
 * is then saved through printUtils.ConvertView_SaveBitmap and shrunk back to the stored page size.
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
import cn.bridera.album.printing.utils.ZoomCircleImageView;
import cn.bridera.album.printing.utils.printUtils;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.List;

public class YouthYearMould11Fragment extends Fragment {
	ImageView show_image;
	LinearLayout show_line;
	/**
	 * Page pictures loaded in ShowZoomCircleImageView; ShowView reads indexes 0 to 2, so fewer
	 * than three entries throw IndexOutOfBoundsException.
	 */
	List<PrintingPic> pic_list;
	String projectcreatetime;
	String pagecreatetime;
	ZoomCircleImageView youth_years_mould1_img1 ;
	ZoomCircleImageView youth_years_mould1_img2 ;
	ZoomCircleImageView youth_years_mould1_img3 ;
	BitmapTool bitmaptool;
	File  file_pic;
	LinearLayout printscreen_line;
	private SharedPreferences setting;
	/**
	 * Only used to record the per-page "isfirst" flag after rendering.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = setting.edit();
		projectcreatetime = setting.getString("projectcreatetime", "");//目前正在操作的projectcreatetime
		PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());//获取所有插页数据
		List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);//获取所有页码
		// The "page" argument counts from 1: page 1 reads page_list index 0. A 0, an out-of-range
		// page, or absent arguments make onCreate throw.
		int postions = getArguments().getInt("page");//获取当前页码
		pagecreatetime = page_list.get(postions-1).getPagecreatetime();
		// The file is named pagecreatetime plus ".jpg", giving every page its own snapshot
		// alongside the cover's projectcreatetime file.
		file_pic = new File(Utils.PRINTING_PhotoPath_PIC, new StringBuilder().append(pagecreatetime).append(".jpg")
				.toString());
		bitmaptool = new BitmapTool();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		Utils.i("youth_yearsMould11Fragment-onCreateView");
		View view = inflater.inflate(
				R.layout.fragment_youth_years_mould1, container, false);
		youth_years_mould1_img1 = (ZoomCircleImageView) view.findViewById(R.id.youth_years_mould1_img1);
		youth_years_mould1_img2 = (ZoomCircleImageView) view.findViewById(R.id.youth_years_mould1_img2);
		youth_years_mould1_img3 = (ZoomCircleImageView) view.findViewById(R.id.youth_years_mould1_img3);
		printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line= (LinearLayout) view.findViewById(R.id.show_line);
		show_image= (ImageView) view.findViewById(R.id.show_image);
		return view;
	}

	
	/**
	 * Places pic_list entries 0, 1 and 2 into img1, img2 and img3, all with false as the last
	 * argument, then calls saveBitmap.
	 */
	private void ShowView(){
			int print_work_width = setting.getInt("print_work_width", 1080);//每一页的宽度
			int print_work_hight = setting.getInt("print_work_hight", 720);//每一页的高度	
			// The scale comes from print_mould_scale_ratio, the same key the four-picture page
			// uses, defaulting to 1.
			float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
			BitmapTool.ShowMouldBitmaps2(youth_years_mould1_img1, pic_list.get(0).getPath(),pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(),print_cover_scale_ratio,pic_list.get(0).getRotate(),false);
			BitmapTool.ShowMouldBitmaps2(youth_years_mould1_img2, pic_list.get(1).getPath(),pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(),print_cover_scale_ratio,pic_list.get(1).getRotate(),false);
			BitmapTool.ShowMouldBitmaps2(youth_years_mould1_img3, pic_list.get(2).getPath(),pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(),print_cover_scale_ratio,pic_list.get(2).getRotate(),false);
			//构建好view后获取一帧bitmap
			saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
			
	}
	/**
	 * Enlarges the layouts, draws printscreen_line into file_pic, restores the stored page size
	 * and white background, then shows the image view.
	 */
	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
		//1、首先将父linearLayout的宽高生成和图片一样宽高
		android.view.ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
		// The fixed 2265 by 1183 size is applied to both printscreen_line and show_line before
		// measuring, so the snapshot is taken at that size.
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.youth_years_mould1));
		
		android.view.ViewGroup.LayoutParams lp_show = show_line.getLayoutParams();
		lp_show.width = 2265;
		lp_show.height = 1183;
		show_line.setLayoutParams(lp_show);
		
		printscreen_line.setDrawingCacheEnabled(true);

        //创建一张跟view一样大的bitmap
			printscreen_line.setDrawingCacheQuality(LinearLayout.DRAWING_CACHE_QUALITY_HIGH);
		// Measure then layout at the measured size gives the view bounds right away, so it can be
		// drawn before any on-screen layout pass.
		printscreen_line.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int width = printscreen_line.getMeasuredWidth();// 测量值
		int height = printscreen_line.getMeasuredHeight();
		printscreen_line
				.layout(0, 0, width, height);// 指定layout大小
		printscreen_line.buildDrawingCache();// 生成bitmap
		printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);

		// Restoring the page size (default 1080 by 720) and a white background undoes the
		// temporary render setup.
		android.view.ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));
		
		android.view.ViewGroup.LayoutParams lpp_show = show_line.getLayoutParams();
		lpp_show.width = print_work_width;
		lpp_show.height = print_work_hight;
		show_line.setLayoutParams(lpp_show);
		
		
		// The display switches to show_image whether or not the save produced a file.
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		//判断这个数据是否曾经显示过
		if(setting.getBoolean("isfirst"+pagecreatetime, true)){
			editor.putBoolean("isfirst"+pagecreatetime,false);
			editor.commit();
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}else{
			BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		Log.e("msgs", "youth_yearsMould11Fragment-onResume");
		  // An existing snapshot is reused without touching the database; deleting it forces a
		  // fresh render on the next resume.
		  if(file_pic.exists()){//如果存在截图
		  show_image.setVisibility(View.VISIBLE);
		  show_line.setVisibility(View.GONE);
		  BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
		  return;
		  }
		  show_line.setVisibility(View.VISIBLE);
		  show_image.setVisibility(View.GONE);
		  ShowZoomCircleImageView();
		return;
	}

		//显示ZoomCircleImageView
		private void ShowZoomCircleImageView() {
			PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());//获取所有插页数据
			// The returned order decides which picture fills each of the three slots.
			pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
			ShowView();	
		}


		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}

	
}
