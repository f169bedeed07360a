/*
 * Shows one printing-album page with three photo slots, using a saved JPEG of the page if one
 * exists and otherwise rendering the page from stored photo settings and saving it. onCreate
 * resolves the page's creation time from the current project's page list and derives the file
 * path. onResume then either loads the file into show_image or runs ShowZoomImageView, which loads
 * the photos, and ShowView, which draws them and calls saveBitmap. saveBitmap captures the frame
 * at a fixed size with the mould1 drawing, restores the work size and switches the display to the
 * saved file.
 */
package cn.bridera.album.printing.fragment;

import android.app.Activity;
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

public class TravelMould11Fragment extends Fragment{
	ZoomImageView travel_mould1_img1;
	ZoomImageView travel_mould1_img2;
	ZoomImageView travel_mould1_img3;
	LinearLayout printscreen_line;
	LinearLayout show_line;
	ImageView show_image;
	/**
	 * Saved image of this page, <pagecreatetime>.jpg in the printing photo folder; onResume
	 * branches on whether it exists.
	 */
	File file_pic;
	/**
	 * Filled only by ShowZoomImageView; ShowView reads indices 0 to 2, so fewer than three records
	 * makes get throw.
	 */
	List<PrintingPic> pic_list;
	BitmapTool bitmaptool;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * Page key shared by the database lookup, the file name and the "isfirst" preference key.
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
	// "page" counts from 1: page 1 reads index 0. A missing argument gives 0 and so index -1,
	// which, like a value beyond the list, makes get throw IndexOutOfBoundsException.
	int postions  = getArguments().getInt("page");
	pagecreatetime = page_list.get(postions-1).getPagecreatetime();
	bitmaptool = new BitmapTool();
	file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	Utils.i("TravelMould11Fragment-onCreateView");
	// Inflates the mould1 layout; the three zoom views, both containers and show_image are looked
	// up by id in it.
	View view = inflater.inflate(R.layout.fragment_travel_mould1,container,false);
	travel_mould1_img1 = (ZoomImageView) view.findViewById(R.id.travel_mould1_img1);
	travel_mould1_img2 = (ZoomImageView) view.findViewById(R.id.travel_mould1_img2);
	travel_mould1_img3 = (ZoomImageView) view.findViewById(R.id.travel_mould1_img3);
	printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
	show_line = (LinearLayout) view.findViewById(R.id.show_line);
	show_image = (ImageView) view.findViewById(R.id.show_image);

	return view;
}
private void ShowView(){
	// Read on each render with defaults 1080x720 and scale ratio 1; the size is what the frame
	// returns to after the capture.
	int print_work_width = setting.getInt("print_work_width", 1080);
	int print_work_hight = setting.getInt("print_work_hight", 720);
	float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
	
	// Passes each record's path, translation, zoom ratio and rotation with the common scale ratio;
	// record i fills slot i+1.
	BitmapTool.ShowMouldBitmaps1(travel_mould1_img1, pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate());
	BitmapTool.ShowMouldBitmaps1(travel_mould1_img2, pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate());
	BitmapTool.ShowMouldBitmaps1(travel_mould1_img3, pic_list.get(2).getPath(), pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate());
	
	
	// Runs once the three slots have been given their photos.
	saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
}
//将页面按打印尺寸截图保存到file_pic
private void saveBitmap(int print_work_width, int print_work_hight,float print_cover_scale_ratio){
	// Fixed capture size of 2265x1183 for both containers, with the mould1 drawing as the
	// background of the captured one.
	ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
	lp.width = 2265;
	lp.height = 1183;
	printscreen_line.setLayoutParams(lp); 
	printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould1));
	
	ViewGroup.LayoutParams lp1 = show_line.getLayoutParams();
	lp1.width = 2265;
	lp1.height = 1183;
	show_line.setLayoutParams(lp1); 
	
	printscreen_line.setDrawingCacheEnabled(true);
	printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
	// An UNSPECIFIED measure followed by layout at the measured size sets the view's bounds right
	// away, which buildDrawingCache needs.
	int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	printscreen_line.measure(w, h);
	w = printscreen_line.getMeasuredWidth();
	h = printscreen_line.getMeasuredHeight();
	printscreen_line.layout(0, 0, w, h);
	printscreen_line.buildDrawingCache();
	// Saves the view as file_pic; the drawing cache is released as soon as the write call returns.
	printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
	printscreen_line.destroyDrawingCache();
	printscreen_line.setDrawingCacheEnabled(false);
	
	//恢复原来的大小
	ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
	// Back to the preference work size and a white background after the capture.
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
	show_line.setVisibility(View.GONE);
	// The first render also clears this page's "isfirst" flag. Every render loads the saved
	// file into show_image.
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
	// An existing file skips the database entirely; only a missing file leads to rendering and
	// saving a new one.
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
	// A fresh database helper per rebuild; pic_list is replaced before ShowView runs.
	PrintingAlbumDatabase db=new PrintingAlbumDatabase(getActivity());
	pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
	ShowView();
}
@Override
public void onDestroy() {
	// No extra cleanup beyond Fragment's own.
	super.onDestroy();
}	
}
