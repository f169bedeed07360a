/*
 * Renders one album page of the first travel template, with three photos, and keeps a JPEG
 * snapshot of it on disk so later visits show a flat image instead of rebuilding the photo layout.
 * onCreate works out which page this is from the project key in the "setting" preferences and the
 * 1-based "page" argument, and names the snapshot file after that page's key. onResume then picks
 * a path. If the snapshot exists, it is loaded into show_image. Otherwise the page's photos are
 * read from the database, placed in the three ZoomImageViews, rendered into the snapshot file, and
 * the view switches to show_image.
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

/**
 * 旅游精装 1
 */
public class TravelMould1Fragment extends Fragment {
	
	//屏幕线性布局
	LinearLayout printscreen_line;
	/**
	 * Photo slots filled in order from pic_list entries 0, 1 and 2.
	 */
	ZoomImageView travel_mould1_img1;
	ZoomImageView travel_mould1_img2;
	ZoomImageView travel_mould1_img3;
	
	
	
	/**
	 * Project key from preferences; when missing, it falls back to the empty string and is passed
	 * to the page query as is.
	 */
	String projectcreatetime;
	/**
	 * Key of the page shown here; it names the snapshot file and selects the page's photos in the
	 * database.
	 */
	String pagecreatetime;
	/**
	 * Loaded only on the rebuild path in ShowZoomImageView; ShowView needs at least three entries.
	 */
	List<PrintingPic> pic_list;
	private SharedPreferences setting;
	BitmapTool bitmaptool;
	File file_pic;
	//返回页显示图片
	ImageView show_image;
	//承托返回页显示图片
	LinearLayout show_line;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setting=getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);		
		projectcreatetime=setting.getString("projectcreatetime", "");
		PrintingAlbumDatabase db_page=new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list=db_page.findAllPagePostionByProject(projectcreatetime);
		// "page" is 1-based: a value of 1 maps to index 0 of page_list, so 0 or a value past the
		// list size throws IndexOutOfBoundsException.
		int postions=getArguments().getInt("page");
		
		pagecreatetime=page_list.get(postions-1).getPagecreatetime();
		bitmaptool=new BitmapTool();
		
		file_pic=new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("TravelMould1Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_travel_mould1, container, false);
		
		travel_mould1_img1=(ZoomImageView) view.findViewById(R.id.travel_mould1_img1);
		travel_mould1_img2=(ZoomImageView) view.findViewById(R.id.travel_mould1_img2);
		travel_mould1_img3=(ZoomImageView) view.findViewById(R.id.travel_mould1_img3);
	
		printscreen_line=(LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line=(LinearLayout) view.findViewById(R.id.show_line);
		show_image=(ImageView) view.findViewById(R.id.show_image);
		
		return view;
	}
	//正常的时候。显示缩放图片数据
	/**
	 * 显示模板样式
	 */
	private void ShowView(){
		// Work size defaults to 1080 x 720 and the scale ratio to 1.0; the work size is applied
		// only after the snapshot is taken, as the size the layout returns to.
		int print_work_width=setting.getInt("print_work_width", 1080);
		int print_work_hight=setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio= setting.getFloat("print_mould_scale_ratio", 1.0f);	

		// Each slot gets its photo's stored path, pan offsets, zoom ratio and rotation plus the
		// shared scale ratio; entries past index 2 are ignored.
		BitmapTool.ShowMouldBitmaps1(travel_mould1_img1, pic_list.get(0).getPath(),
				pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(),
				pic_list.get(0).getTotalRatio(), print_cover_scale_ratio,pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould1_img2, pic_list.get(1).getPath(),
				pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(),
				pic_list.get(1).getTotalRatio(), print_cover_scale_ratio,pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould1_img3, pic_list.get(2).getPath(),
				pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(),
				pic_list.get(2).getTotalRatio(), print_cover_scale_ratio,pic_list.get(2).getRotate());

		//把显示页面的图片生成图片的形式，保存在本地
		saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	
		
	}
	
	
	
	/**
	 * 显示相册的一页。。方便返回页面点击时显示，不再重新加载数据
	 */
	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
		//画布大小
		int print_cover_width=2265 ;
		// Snapshot canvas of 2265 x 1183; the layout and its container are both set to it so the
		// capture is taken at this size rather than the work size.
		int print_cover_hight=1183 ;
		
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams(); 
		lp.width = print_cover_width;
		lp.height = print_cover_hight;  
		printscreen_line.setLayoutParams(lp);
		// The template artwork goes in as background before the capture so the saved image
		// contains it; afterwards it is swapped back to white.
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould1));

		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams(); 
		lp2.width = print_cover_width;
		lp2.height = print_cover_hight;
		show_line.setLayoutParams(lp2);
	
		
		//1、设置自动生成cache
		printscreen_line.setDrawingCacheEnabled(true);		
		//设置高画质
		printscreen_line.setDrawingCacheQuality(1024*1024);
		
	    //2、获取视图的宽高（这两步实关键）
	    printscreen_line.measure(0, 0);
	    // measure(0, 0) passes MeasureSpec value 0, which is UNSPECIFIED with size 0, so the view
	    // reports its own preferred size; layout below applies it so the cache has bounds.
	    int width = printscreen_line.getMeasuredWidth();
	    int height = printscreen_line.getMeasuredHeight();
	    
	    //3、设置视图的大小 并生成缓存
	    printscreen_line.layout(0, 0, width, height);
	    // The quality set above, 1024*1024 = 0x00100000, equals View.DRAWING_CACHE_QUALITY_HIGH;
	    // the cache is built before the view is handed to the save call.
	    printscreen_line.buildDrawingCache();
	    
	    //4、将视图对象保存为bitmap对象
	    printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
		
		//5、清除cache，并释放视图的缓存空间
		printscreen_line.destroyDrawingCache();		
		printscreen_line.setDrawingCacheEnabled(false);
		
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams(); 
		lpp.width = print_work_width;
		lpp.height = print_work_hight;  
		// Shrinks the live layout back to the work size, 1080 x 720 by default, once the snapshot
		// is written.
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));

		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams(); 
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);
		
		show_image.setVisibility(View.VISIBLE);
		// Ends in the same state as the snapshot branch of onResume, so both paths finish showing
		// file_pic.
		show_line.setVisibility(View.GONE);
		
		BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
	}
	
	
	/**
	 * 用于显示存在的图片，提高显示速度的优化
	 */
	@Override
	public void onResume() {
		super.onResume();	
		// Existence is the only check, so a snapshot from an earlier visit is shown even if the
		// page's photos changed since.
		if(file_pic.exists()){
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
		}else{
			show_line.setVisibility(View.VISIBLE);
			show_image.setVisibility(View.GONE);
			ShowZoomImageView();
		}
		
	}
	
	
	/**
	 * 显示拼图的一页
	 */
	private void ShowZoomImageView(){
		PrintingAlbumDatabase db=new PrintingAlbumDatabase(getActivity());		
		pic_list=db.findAllPagePicByPagecreatetime(pagecreatetime);
		
		ShowView();
	}
	/**
	 * Only delegates to the superclass; the snapshot stays on disk for the next instance of this
	 * page.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
