/*
 * Builds one page of the second travel template from five stored photos and caches the rendered
 * page as a JPEG named after the page's key. The page is resolved in onCreate: the project key
 * comes from the "setting" preferences, and the 1-based "page" argument indexes the project's page
 * list. Each onResume either loads the existing snapshot into show_image, or rebuilds. The rebuild
 * queries the page's photos, fills the five ZoomImageViews, enlarges the layout to 2265 x 1183
 * with the template background, captures it into the snapshot file, restores the work size and
 * shows the saved image. After one successful save, later resumes take the faster snapshot path.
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

//旅游精装 2
public class TravelMould2Fragment extends Fragment {
	
	
	/**
	 * The layout rendered into the snapshot; its size and background are changed only for the
	 * duration of the capture.
	 */
	LinearLayout printscreen_line;//屏幕线性布局
	/**
	 * Five photo slots, filled from pic_list entries 0 to 4 in that order.
	 */
	ZoomImageView travel_mould2_img1;
	ZoomImageView travel_mould2_img2;
	ZoomImageView travel_mould2_img3;
	ZoomImageView travel_mould2_img4;
	ZoomImageView travel_mould2_img5;
	
	
	String projectcreatetime;
	/**
	 * Page key; it names the snapshot file and selects the photos for this page.
	 */
	String pagecreatetime;
	/**
	 * Null until ShowZoomImageView runs; ShowView needs at least five entries or it throws
	 * IndexOutOfBoundsException.
	 */
	List<PrintingPic> pic_list;
	private SharedPreferences setting;
	BitmapTool bitmaptool;
	/**
	 * Snapshot path: the printing photo folder plus pagecreatetime and ".jpg".
	 */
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
		// 1-based position, so "page" = 2 reads page_list index 1; a missing argument reads as 0
		// and fails on index -1.
		int postions=getArguments().getInt("page");
		
		pagecreatetime=page_list.get(postions-1).getPagecreatetime();
		file_pic=new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
		bitmaptool=new BitmapTool();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("travelMould2Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_travel_mould2, container, false);
		
		// These casts require the ids in fragment_travel_mould2 to be ZoomImageView; all views are
		// bound here before onResume uses them.
		travel_mould2_img1=(ZoomImageView) view.findViewById(R.id.travel_mould2_img1);
		travel_mould2_img2=(ZoomImageView) view.findViewById(R.id.travel_mould2_img2);
		travel_mould2_img3=(ZoomImageView) view.findViewById(R.id.travel_mould2_img3);
		travel_mould2_img4=(ZoomImageView) view.findViewById(R.id.travel_mould2_img4);
		travel_mould2_img5=(ZoomImageView) view.findViewById(R.id.travel_mould2_img5);
		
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
		// Defaults of 1080 x 720 and 1.0 apply when the preferences lack these keys.
		int print_work_width=setting.getInt("print_work_width", 1080);
		int print_work_hight=setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio= setting.getFloat("print_mould_scale_ratio", 1.0f);
		// The per-photo pan, zoom and rotation are replayed into each slot, with the shared scale
		// ratio from preferences.
		BitmapTool.ShowMouldBitmaps1(travel_mould2_img1, pic_list.get(0).getPath(),
				pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(),
				pic_list.get(0).getTotalRatio(), print_cover_scale_ratio,pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould2_img2, pic_list.get(1).getPath(),
				pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(),
				pic_list.get(1).getTotalRatio(), print_cover_scale_ratio,pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould2_img3, pic_list.get(2).getPath(),
				pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(),
				pic_list.get(2).getTotalRatio(), print_cover_scale_ratio,pic_list.get(2).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould2_img4, pic_list.get(3).getPath(),
				pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(),
				pic_list.get(3).getTotalRatio(), print_cover_scale_ratio,pic_list.get(3).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould2_img5, pic_list.get(4).getPath(),
				pic_list.get(4).getTotalTranslateX(), pic_list.get(4).getTotalTranslateY(),
				pic_list.get(4).getTotalRatio(), print_cover_scale_ratio,pic_list.get(4).getRotate());
		//把显示页面的图片生成图片的形式，保存在本地
		saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	
		
	}
	
	
	
	/**
	 * 显示相册的一页。。方便返回页面点击时显示，不再重新加载数据
	 */
	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
		//画布大小
		int print_cover_width=2265 ;
		// Capture size of 2265 x 1183, independent of the work size read in ShowView.
		int print_cover_hight=1183 ;
		
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams(); 
		lp.width = print_cover_width;
		lp.height = print_cover_hight;  
		printscreen_line.setLayoutParams(lp);
		// Template background is needed only in the snapshot; it is replaced by white once the
		// capture is done.
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould2));

		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams(); 
		lp2.width = print_cover_width;
		lp2.height = print_cover_hight;
		// The container is enlarged as well, so the enlarged layout it holds is not constrained by
		// the container's on-screen size.
		show_line.setLayoutParams(lp2);
	
		
		//1、设置自动生成cache
		printscreen_line.setDrawingCacheEnabled(true);		
		//设置高画质
		printscreen_line.setDrawingCacheQuality(1024*1024);
		
	    //2、获取视图的宽高（这两步实关键）
	    printscreen_line.measure(0, 0);
	    // measure(0, 0) passes UNSPECIFIED specs in both axes, so the size read here is what the
	    // layout asks for itself; layout below applies that size so buildDrawingCache has bounds.
	    int width = printscreen_line.getMeasuredWidth();
	    int height = printscreen_line.getMeasuredHeight();
	    
	    //3、设置视图的大小 并生成缓存
	    printscreen_line.layout(0, 0, width, height);
	    // The cache is built only after layout; the quality set above, 1048576, is the value of
	    // View.DRAWING_CACHE_QUALITY_HIGH.
	    printscreen_line.buildDrawingCache();
	    
	    //4、将视图对象保存为bitmap对象
	    printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
		
		//5、清除cache，并释放视图的缓存空间
		printscreen_line.destroyDrawingCache();		
		// The cache is destroyed and disabled before shrinking, which frees the large capture
		// buffer.
		printscreen_line.setDrawingCacheEnabled(false);
		
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams(); 
		lpp.width = print_work_width;
		lpp.height = print_work_hight;  
		// Returns the live layout to the work size, 1080 x 720 unless preferences say otherwise.
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));

		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams(); 
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);
		
		show_image.setVisibility(View.VISIBLE);
		// Switching views here matches the snapshot branch of onResume, so a rebuild ends showing
		// the saved file.
		show_line.setVisibility(View.GONE);
		
		BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
	}
	
	
	/**
	 * 用于显示存在的图片，提高显示速度的优化
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("msgs", "travelMould2Fragment-onResume");
		// Only the file's existence is tested, so a stale snapshot wins over newer photo data in
		// the database.
		if(file_pic.exists()){
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
		}else{
			show_line.setVisibility(View.VISIBLE);
			show_image.setVisibility(View.GONE);
			// show_line is made visible before the rebuild so the slots are on screen while they
			// are filled and captured.
			ShowZoomImageView();
		}
	}
	
	
	/**
	 * 显示拼图的一页
	 */
	private void ShowZoomImageView(){
		PrintingAlbumDatabase db=new PrintingAlbumDatabase(getActivity());		
		// The query order decides which photo lands in which of the five slots.
		pic_list=db.findAllPagePicByPagecreatetime(pagecreatetime);
		
		ShowView();
		
	}
	
	@Override
	public void onDestroy() {
		// Only delegates to the superclass; the snapshot file is left on disk.
		super.onDestroy();
	}

}
