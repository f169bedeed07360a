/*
 * Shows one printing-album page with five photo slots, preferring a JPEG snapshot saved earlier
 * and otherwise rebuilding it from stored photo settings. In onCreate the page's creation time is
 * looked up from the current project's page list and turned into the snapshot path. onResume shows
 * that file if it exists; otherwise ShowZoomImageView loads the page's five photos, ShowView
 * places them into the zoom views, and saveBitmap captures the frame at a fixed size over the
 * mould2 drawing and writes the file. The capture then shrinks the frame back to the work size
 * from preferences, hides it and shows the saved image.
 */
package cn.bridera.album.printing.fragment;

import android.app.Activity;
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

public class TravelMould12Fragment extends Fragment{
	ZoomImageView travel_mould2_img1;
	ZoomImageView travel_mould2_img2;
	ZoomImageView travel_mould2_img3;
	ZoomImageView travel_mould2_img4;
	ZoomImageView travel_mould2_img5;
	LinearLayout printscreen_line;
	LinearLayout show_line;
	ImageView show_image;
	/**
	 * The page's snapshot, <pagecreatetime>.jpg in the printing photo folder; onResume tests it to
	 * choose between showing and rebuilding.
	 */
	File file_pic;
	/**
	 * Set only in ShowZoomImageView; ShowView reads indices 0 to 4, so the page needs at least
	 * five photo records or get throws.
	 */
	List<PrintingPic> pic_list;
	BitmapTool bitmaptool;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * Page key for the photo query, the snapshot name and the "isfirst" flag.
	 */
	String pagecreatetime;
	String projectcreatetime;
@Override
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	setting = getActivity().getSharedPreferences("setting", Activity.MODE_PRIVATE);
	editor = setting.edit();
	projectcreatetime = setting.getString("projectcreatetime", "");
	
	PrintingAlbumDatabase db_page=new PrintingAlbumDatabase(getActivity());
	List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
	// The argument is 1-based: page 5 maps to page_list index 4. Zero, which getInt returns when
	// the key is absent, or a value beyond the list makes get throw IndexOutOfBoundsException.
	int postions  = getArguments().getInt("page");
	pagecreatetime = page_list.get(postions-1).getPagecreatetime();
	
	// Built here so onResume can check the file before any drawing.
	file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
	bitmaptool = new BitmapTool();
	
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	
	Utils.i("travelMould12Fragment-onCreateView");
	// Inflates the mould2 layout; the five zoom views, the two containers and show_image must all
	// be found in it by id.
	View view = inflater.inflate(R.layout.fragment_travel_mould2,container,false);
	travel_mould2_img1 = (ZoomImageView) view.findViewById(R.id.travel_mould2_img1);
	travel_mould2_img2 = (ZoomImageView) view.findViewById(R.id.travel_mould2_img2);
	travel_mould2_img3 = (ZoomImageView) view.findViewById(R.id.travel_mould2_img3);
	travel_mould2_img4 = (ZoomImageView) view.findViewById(R.id.travel_mould2_img4);
	travel_mould2_img5 = (ZoomImageView) view.findViewById(R.id.travel_mould2_img5);
	printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
	show_line = (LinearLayout) view.findViewById(R.id.show_line);
	show_image = (ImageView) view.findViewById(R.id.show_image);

	return view;
}
private void ShowView(){
	// Read fresh on each render, defaulting to 1080x720 and ratio 1; the width and height are what
	// saveBitmap restores after the capture.
	int print_work_width = setting.getInt("print_work_width", 1080);
	int print_work_hight = setting.getInt("print_work_hight", 720);
	float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
	
	// Each slot gets its record's path, X and Y translation, zoom ratio and rotation plus the
	// shared scale ratio; record i fills slot i+1.
	BitmapTool.ShowMouldBitmaps1(travel_mould2_img1, pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate());
	BitmapTool.ShowMouldBitmaps1(travel_mould2_img2, pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate());
	BitmapTool.ShowMouldBitmaps1(travel_mould2_img3, pic_list.get(2).getPath(), pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate());
	BitmapTool.ShowMouldBitmaps1(travel_mould2_img4, pic_list.get(3).getPath(), pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(), pic_list.get(3).getTotalRatio(), print_cover_scale_ratio, pic_list.get(3).getRotate());
	BitmapTool.ShowMouldBitmaps1(travel_mould2_img5, pic_list.get(4).getPath(), pic_list.get(4).getTotalTranslateX(), pic_list.get(4).getTotalTranslateY(), pic_list.get(4).getTotalRatio(), print_cover_scale_ratio, pic_list.get(4).getRotate());
	
	// The capture runs only after all five slots have been given their photos.
	saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
}
//将页面按打印尺寸截图保存到file_pic
private void saveBitmap(int print_work_width, int print_work_hight,float print_cover_scale_ratio){
	// For the capture both containers are set to a fixed 2265x1183, and the mould2 drawing sits
	// behind the photos.
	ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
	lp.width = 2265;
	lp.height = 1183;
	printscreen_line.setLayoutParams(lp); 
	printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould2));
	
	ViewGroup.LayoutParams lp1 = show_line.getLayoutParams();
	lp1.width = 2265;
	lp1.height = 1183;
	show_line.setLayoutParams(lp1); 
	
	printscreen_line.setDrawingCacheEnabled(true);
	printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
	// Measuring with UNSPECIFIED and laying out at the measured width and height gives the frame
	// bounds right here, so the drawing cache has a size without a layout pass.
	int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	printscreen_line.measure(w, h);
	w = printscreen_line.getMeasuredWidth();
	h = printscreen_line.getMeasuredHeight();
	printscreen_line.layout(0, 0, w, h);
	printscreen_line.buildDrawingCache();
	// Writes the cached drawing of the frame to file_pic; the cache is then destroyed and disabled
	// so that later draws do not use it.
	printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
	printscreen_line.destroyDrawingCache();
	printscreen_line.setDrawingCacheEnabled(false);
	
	//恢复原来的大小
	ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
	// Restores the work size and a white background so the editable frame loses the capture size
	// and the mould drawing.
	lpp.width = print_work_width;
	lpp.height = print_work_hight;
	printscreen_line.setLayoutParams(lpp); 
	printscreen_line.setBackground(getResources().getDrawable(R.color.white));
	
	ViewGroup.LayoutParams lpp1 = show_line.getLayoutParams();
	lpp1.width = print_work_width;
	lpp1.height = print_work_hight;
	show_line.setLayoutParams(lpp1); 
	
	//显示修改好的工程缩略图
	show_image.setVisibility(View.VISIBLE);
	// From here on the page shows its snapshot, not the editable frame.
	show_line.setVisibility(View.GONE);
	// The first render of a page also records that it has happened. Every render loads
	// show_image from the file. commit blocks until the flag is written.
	if(setting.getBoolean("isfirst"+pagecreatetime, true)){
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
	Log.e("msgs", "travelMould12Fragment-onResume");
	// With a saved file, nothing is read from the database and nothing is redrawn; only a missing
	// file triggers the five-photo render and a new capture.
	if(file_pic.exists()){
		show_image.setVisibility(View.VISIBLE);
		show_line.setVisibility(View.GONE);
		BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
	}else{
		show_line.setVisibility(View.VISIBLE);
		show_image.setVisibility(View.GONE);
	ShowZoomImageView();
	}
	
}
private void ShowZoomImageView(){
	// Opens a database helper per rebuild and loads this page's photo records into pic_list just
	// before ShowView reads them.
	PrintingAlbumDatabase db=new PrintingAlbumDatabase(getActivity());
	pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
	ShowView();
}
@Override
public void onDestroy() {
	// Keeps the default Fragment teardown with nothing extra.
	super.onDestroy();
}	
}
