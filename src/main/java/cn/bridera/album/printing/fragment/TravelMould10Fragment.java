/*
 * Shows one printing-album page with four photo slots, either as a saved JPEG snapshot or, when no
 * snapshot exists yet, by rebuilding it from the database. onCreate finds the page's creation time
 * in the project's page list and derives the snapshot file from it, and onCreateView binds the
 * views. On each resume, onResume shows the file if it exists. Otherwise ShowZoomImageView loads
 * the page's photos, ShowView draws them into the four zoom views, and saveBitmap captures the
 * frame at a fixed size, writes the file, restores the on-screen size and switches to the image.
 * The "setting" SharedPreferences supply the project, the work size and the scale ratio.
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

public class TravelMould10Fragment extends Fragment{
	ZoomImageView travel_mould5_img1;
	ZoomImageView travel_mould5_img2;
	ZoomImageView travel_mould5_img3;
	ZoomImageView travel_mould5_img4;
	LinearLayout printscreen_line;
	LinearLayout show_line;
	ImageView show_image;
	/**
	 * Snapshot of this page, stored as <pagecreatetime>.jpg in the printing photo folder; whether
	 * it exists decides which branch onResume takes.
	 */
	File file_pic;
	/**
	 * Photo records for this page, filled only by ShowZoomImageView; ShowView reads entries 0 to
	 * 3, so the list must hold at least four.
	 */
	List<PrintingPic> pic_list;
	BitmapTool bitmaptool;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * Key of this page: used for the database query, the snapshot file name and the per-page
	 * "isfirst" flag.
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
	// The "page" argument is 1-based, so page 3 reads page_list index 2. A value of 0, a missing
	// argument (getInt then gives 0) or a value past the list's size makes get throw
	// IndexOutOfBoundsException.
	int postions  = getArguments().getInt("page");
	pagecreatetime = page_list.get(postions-1).getPagecreatetime();
	
	// Set before any view exists, so onResume can test for the file at once.
	file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
	bitmaptool = new BitmapTool();
	
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	
	Utils.i("travelmould10Fragment-onCreateView");
	// Inflates the mould5 layout; every id bound below must be in it, since findViewById returns
	// null for an absent id.
	View view = inflater.inflate(R.layout.fragment_travel_mould5,container,false);
	travel_mould5_img1 = (ZoomImageView) view.findViewById(R.id.travel_mould5_img1);
	travel_mould5_img2 = (ZoomImageView) view.findViewById(R.id.travel_mould5_img2);
	travel_mould5_img3 = (ZoomImageView) view.findViewById(R.id.travel_mould5_img3);
	travel_mould5_img4 = (ZoomImageView) view.findViewById(R.id.travel_mould5_img4);
	printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
	show_line = (LinearLayout) view.findViewById(R.id.show_line);
	show_image = (ImageView) view.findViewById(R.id.show_image);

	return view;
}
private void ShowView(){
	// Work size and scale ratio are read on every call and default to 1080x720 and 1; saveBitmap
	// restores this size after the capture.
	int print_work_width = setting.getInt("print_work_width", 1080);
	int print_work_hight = setting.getInt("print_work_hight", 720);
	float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1);
	
	// Each slot gets its stored path, pan offsets, zoom ratio and rotation, plus the shared scale
	// ratio; entry i goes to slot i+1.
	BitmapTool.ShowMouldBitmaps1(travel_mould5_img1, pic_list.get(0).getPath(), pic_list.get(0).getTotalTranslateX(), pic_list.get(0).getTotalTranslateY(), pic_list.get(0).getTotalRatio(), print_cover_scale_ratio, pic_list.get(0).getRotate());
	BitmapTool.ShowMouldBitmaps1(travel_mould5_img2, pic_list.get(1).getPath(), pic_list.get(1).getTotalTranslateX(), pic_list.get(1).getTotalTranslateY(), pic_list.get(1).getTotalRatio(), print_cover_scale_ratio, pic_list.get(1).getRotate());
	BitmapTool.ShowMouldBitmaps1(travel_mould5_img3, pic_list.get(2).getPath(), pic_list.get(2).getTotalTranslateX(), pic_list.get(2).getTotalTranslateY(), pic_list.get(2).getTotalRatio(), print_cover_scale_ratio, pic_list.get(2).getRotate());
	BitmapTool.ShowMouldBitmaps1(travel_mould5_img4, pic_list.get(3).getPath(), pic_list.get(3).getTotalTranslateX(), pic_list.get(3).getTotalTranslateY(), pic_list.get(3).getTotalRatio(), print_cover_scale_ratio, pic_list.get(3).getRotate());
	// Called only after all four slots have been given their photos.
	saveBitmap(print_work_width,print_work_hight,print_cover_scale_ratio);
}
//将页面按打印尺寸截图保存到file_pic
private void saveBitmap(int print_work_width, int print_work_hight,float print_cover_scale_ratio){
	// Both containers grow to a fixed 2265x1183, and the mould drawing goes behind the photos for
	// the capture.
	ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
	lp.width = 2265;
	lp.height = 1183;
	printscreen_line.setLayoutParams(lp); 
	printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould5));
	
	ViewGroup.LayoutParams lp1 = show_line.getLayoutParams();
	lp1.width = 2265;
	lp1.height = 1183;
	show_line.setLayoutParams(lp1); 
	
	
	printscreen_line.setDrawingCacheEnabled(true);
	printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
	// Measuring with UNSPECIFIED and then laying out at the measured size gives the view bounds
	// right here, so the drawing cache can be built without waiting for a layout pass.
	int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	printscreen_line.measure(w, h);
	w = printscreen_line.getMeasuredWidth();
	h = printscreen_line.getMeasuredHeight();
	printscreen_line.layout(0, 0, w, h);
	printscreen_line.buildDrawingCache();
	// printUtils writes the view to file_pic while the cache is built; the cache is dropped
	// straight after.
	printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
	printscreen_line.destroyDrawingCache();
	printscreen_line.setDrawingCacheEnabled(false);
	
	//恢复原来的大小
	ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
	// Returns to the on-screen work size with a white background, so the editable frame no longer
	// shows the capture size or the mould drawing.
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
	// On a page's first render this also clears its "isfirst" flag. Every render loads show_image
	// from the file. commit writes synchronously.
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
	Log.e("msgs", "travelmould10Fragment-onResume");
	// When a snapshot exists, the database is not read and the file is shown as it is. The photos
	// are redrawn and a new file is written only when the file is missing.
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
	// Opens the database for each rebuild and replaces pic_list before ShowView reads it.
	PrintingAlbumDatabase db=new PrintingAlbumDatabase(getActivity());
	pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
	ShowView();
}
@Override
public void onDestroy() {
	// Adds nothing to the default teardown.
	super.onDestroy();
}	
}
