/*
 * Shows one page of the third travel template, with four photos. The first time, the page is
 * rendered to a JPEG snapshot; after that, the snapshot is shown. onCreate maps the 1-based "page"
 * argument to a page record of the project named in the "setting" preferences, and derives the
 * snapshot file from that page's key. In onResume, an existing snapshot is loaded straight into
 * show_image. Without one, the photos are queried and placed into four ZoomImageViews, and the
 * layout is enlarged to the 2265 x 1183 capture size with the template artwork behind it. It is
 * then saved to the snapshot file, returned to the work size, and replaced on screen by the saved
 * image.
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

//旅游精装 3
public class TravelMould3Fragment extends Fragment {
	
	
	/**
	 * The layout captured into the snapshot; it temporarily takes the capture size and template
	 * background.
	 */
	LinearLayout printscreen_line;//屏幕线性布局
	/**
	 * Four photo slots, filled from pic_list entries 0 to 3 in that order.
	 */
	ZoomImageView travel_mould3_img1;
	ZoomImageView travel_mould3_img2;
	ZoomImageView travel_mould3_img3;
	ZoomImageView travel_mould3_img4;
	
	String projectcreatetime;
	/**
	 * Page key used both for the snapshot file name and for the photo query.
	 */
	String pagecreatetime;
	/**
	 * Loaded only when no snapshot exists; ShowView needs at least four entries.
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
		// "page" is 1-based: page 1 is page_list index 0, and 0 or a value above the list size
		// throws IndexOutOfBoundsException.
		int postions=getArguments().getInt("page");
		
		pagecreatetime=page_list.get(postions-1).getPagecreatetime();
		file_pic=new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
		bitmaptool=new BitmapTool();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("travelMould3Fragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_travel_mould3, container, false);

		// The casts require these ids in fragment_travel_mould3 to be ZoomImageView.
		travel_mould3_img1=(ZoomImageView) view.findViewById(R.id.travel_mould3_img1);
		travel_mould3_img2=(ZoomImageView) view.findViewById(R.id.travel_mould3_img2);
		travel_mould3_img3=(ZoomImageView) view.findViewById(R.id.travel_mould3_img3);
		travel_mould3_img4=(ZoomImageView) view.findViewById(R.id.travel_mould3_img4);
		
		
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
		// Work size falls back to 1080 x 720 and the scale ratio to 1.0.
		int print_work_width=setting.getInt("print_work_width", 1080);
		int print_work_hight=setting.getInt("print_work_hight", 720);
		float print_cover_scale_ratio= setting.getFloat("print_mould_scale_ratio", 1.0f);
		// Each slot replays its photo's saved pan, zoom ratio and rotation, scaled by the shared
		// ratio from preferences.
		BitmapTool.ShowMouldBitmaps1(travel_mould3_img1, pic_list.get(0).getPath(),
				pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(),
				pic_list.get(0).getTotalRatio(), print_cover_scale_ratio,pic_list.get(0).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould3_img2, pic_list.get(1).getPath(),
				pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(),
				pic_list.get(1).getTotalRatio(), print_cover_scale_ratio,pic_list.get(1).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould3_img3, pic_list.get(2).getPath(),
				pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(),
				pic_list.get(2).getTotalRatio(), print_cover_scale_ratio,pic_list.get(2).getRotate());
		BitmapTool.ShowMouldBitmaps1(travel_mould3_img4, pic_list.get(3).getPath(),
				pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(),
				pic_list.get(3).getTotalRatio(), print_cover_scale_ratio,pic_list.get(3).getRotate());

		//把显示页面的图片生成图片的形式，保存在本地
		saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
	
		
	}
	
	
	
	/**
	 * 显示相册的一页。。方便返回页面点击时显示，不再重新加载数据
	 */
	private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
		//画布大小
		int print_cover_width=2265 ;
		// 2265 x 1183 is the capture size; the work size only applies after saving.
		int print_cover_hight=1183 ;
		
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams(); 
		lp.width = print_cover_width;
		lp.height = print_cover_hight;  
		printscreen_line.setLayoutParams(lp);
		// The artwork is set before the capture so the snapshot includes it; white replaces it
		// afterwards.
		printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould3));

		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams(); 
		lp2.width = print_cover_width;
		lp2.height = print_cover_hight;
		// The container grows too, so the enlarged layout inside it is not held to the container's
		// on-screen size.
		show_line.setLayoutParams(lp2);
	
		
		//1、设置自动生成cache
		printscreen_line.setDrawingCacheEnabled(true);		
		//设置高画质
		printscreen_line.setDrawingCacheQuality(1024*1024);
		
	    //2、获取视图的宽高（这两步实关键）
	    printscreen_line.measure(0, 0);
	    // measure(0, 0) uses UNSPECIFIED specs in both axes, so these are the layout's own
	    // preferred sizes, which layout below applies before the cache is built.
	    int width = printscreen_line.getMeasuredWidth();
	    int height = printscreen_line.getMeasuredHeight();
	    
	    //3、设置视图的大小 并生成缓存
	    printscreen_line.layout(0, 0, width, height);
	    // Built only after layout; the quality set above, 1024*1024, equals
	    // View.DRAWING_CACHE_QUALITY_HIGH.
	    printscreen_line.buildDrawingCache();
	    
	    //4、将视图对象保存为bitmap对象
	    printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
		
		//5、清除cache，并释放视图的缓存空间
		printscreen_line.destroyDrawingCache();		
		// Freeing the cache before the resize drops the large capture buffer.
		printscreen_line.setDrawingCacheEnabled(false);
		
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams(); 
		lpp.width = print_work_width;
		lpp.height = print_work_hight;  
		// Back to the work size, 1080 x 720 by default, for the live layout.
		printscreen_line.setLayoutParams(lpp);
		printscreen_line.setBackground(getResources().getDrawable(R.color.white));

		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams(); 
		lpp2.width = print_work_width;
		lpp2.height = print_work_hight;
		show_line.setLayoutParams(lpp2);
		
		show_image.setVisibility(View.VISIBLE);
		// Same end state as the snapshot branch of onResume: the saved image visible, the photo
		// layout gone.
		show_line.setVisibility(View.GONE);
		
		BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
	}
	
	
	/**
	 * 用于显示存在的图片，提高显示速度的优化
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("msgs", "travelmould3Fragment-onResume");
		// Only existence is checked, so a snapshot from an earlier visit is shown even if the
		// photos changed.
		if(file_pic.exists()){
			show_image.setVisibility(View.VISIBLE);
			show_line.setVisibility(View.GONE);
			BitmapTool.ShowAsyncTaskBitmaps(show_image,file_pic);
		}else{
			show_line.setVisibility(View.VISIBLE);
			show_image.setVisibility(View.GONE);
			// show_line is made visible first so the four slots are on screen while they are
			// filled and captured.
			ShowZoomImageView();
		}
	}
	
	
	/**
	 * 显示拼图的一页
	 */
	private void ShowZoomImageView(){
		PrintingAlbumDatabase db=new PrintingAlbumDatabase(getActivity());		
		// The order of this result decides which photo fills which slot.
		pic_list=db.findAllPagePicByPagecreatetime(pagecreatetime);
		
		ShowView();
	}
	@Override
	public void onDestroy() {
		// Only delegates to the superclass; nothing is cleared, so the snapshot persists.
		super.onDestroy();
	}

}
