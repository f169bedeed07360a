/*
 * Renders one album page with four photo layers, two optional quoted texts and two dates, saves it
 * as a JPEG, then shows that image in place of the editable layers. onCreate resolves this page's
 * key from the stored project and the 1-based "page" argument, and fixes the output file. onResume
 * shows the file if it exists; otherwise ShowZoomImageView queries the pictures and text rows,
 * ShowView fills the views, and saveBitmap captures and stores the page. The only shared state
 * besides the views is the "setting" preferences and the page key, which names both the file and
 * the first-run flag.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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

public class TimesMould8Fragment extends Fragment {
	ZoomImageView times_mould3_img1,times_mould3_img2,times_mould3_img3,times_mould3_img4;
	ImageView show_image;
	BitmapTool bitmaptool;
	List<PrintingPic> pic_list;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor; 
	/**
	 * projectcreatetime picks the project's pages; pagecreatetime is this page's key, used for the
	 * file name, the database queries and the "isfirst" preference.
	 */
	String projectcreatetime,pagecreatetime;
	File file_pic;
	TextView times_mould3_textview1,times_mould3_textview2;
	TextView times_mould3_day1,times_mould3_year1,times_mould3_day2,times_mould3_year2;
	LinearLayout printscreen_line,show_line;
	/**
	 * Empty until ShowZoomImageView replaces it with the query result; ShowView reads only element
	 * 0, so it must not be empty by then.
	 */
	List<PagePostion> pagepostion_list;
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit(); 
		// An unset project key is passed on as the empty string.
		projectcreatetime = setting.getString("projectcreatetime","");
		PrintingAlbumDatabase db_page=new PrintingAlbumDatabase(getActivity());
		List<PagePostion> page_list=db_page.findAllPagePostionByProject(projectcreatetime);
		Bundle bundle = getArguments();
		// The argument is 1-based: "page" 1 maps to page_list index 0, and 0 or a value above the
		// list size throws IndexOutOfBoundsException.
		int postions=bundle.getInt("page");
		pagecreatetime=page_list.get(postions - 1).getPagecreatetime();
		// Same path onResume tests, so writing it in saveBitmap switches later resumes to the
		// saved image.
		file_pic=new File(Utils.PRINTING_PhotoPath_PIC, pagecreatetime+".jpg");
		bitmaptool=new BitmapTool();
		pagepostion_list=new ArrayList<PagePostion>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("timesMould8Fragment-onCreateView");
		// Inflates fragment_times_mould3; the view fields are set here before onResume uses them.
		View view = inflater.inflate(R.layout.fragment_times_mould3, container,false);
		times_mould3_img1=(ZoomImageView) view.findViewById(R.id.times_mould3_img1);
		times_mould3_img2=(ZoomImageView) view.findViewById(R.id.times_mould3_img2);
		times_mould3_img3=(ZoomImageView) view.findViewById(R.id.times_mould3_img3);
		times_mould3_img4=(ZoomImageView) view.findViewById(R.id.times_mould3_img4);
		
		printscreen_line=(LinearLayout) view.findViewById(R.id.printscreen_line);
		show_line=(LinearLayout) view.findViewById(R.id.show_line);
		show_image=(ImageView) view.findViewById(R.id.show_image);
		times_mould3_day1=(TextView) view.findViewById(R.id.times_mould3_day1);
		times_mould3_year1=(TextView) view.findViewById(R.id.times_mould3_year1);
		times_mould3_day2=(TextView) view.findViewById(R.id.times_mould3_day2);
		times_mould3_year2=(TextView) view.findViewById(R.id.times_mould3_year2);
		times_mould3_textview1=(TextView) view.findViewById(R.id.times_mould3_textview1);
		times_mould3_textview2=(TextView) view.findViewById(R.id.times_mould3_textview2);
		return view;
	}
	private void ShowView() {
		int print_work_width = setting.getInt("print_work_width", 1080);
		int print_work_hight = setting.getInt("print_work_hight", 720);
		// Width, height and scale ratio come from preferences, defaulting to 1080, 720 and 1.0;
		// the four layers below read pic_list indices 0 to 3, so fewer than four pictures throws
		// at get(3).
		float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio", 1.0f);
		// 加载左图层
		BitmapTool.ShowMouldBitmaps1(times_mould3_img1, pic_list.get(0)
				.getPath(), pic_list.get(0).getTotalTranslateX(),
				pic_list.get(0).getTotalTranslateY(), pic_list.get(0)
						.getTotalRatio(), print_cover_scale_ratio,
				pic_list.get(0).getRotate());
		// 加载中间图层
		BitmapTool.ShowMouldBitmaps1(times_mould3_img2, pic_list.get(1)
				.getPath(), pic_list.get(1).getTotalTranslateX(),
				pic_list.get(1).getTotalTranslateY(), pic_list.get(1)
						.getTotalRatio(), print_cover_scale_ratio,
				pic_list.get(1).getRotate());
		//右上角
		BitmapTool.ShowMouldBitmaps1(times_mould3_img3, pic_list.get(2)
				.getPath(), pic_list.get(2).getTotalTranslateX(),
				pic_list.get(2).getTotalTranslateY(), pic_list.get(2)
						.getTotalRatio(), print_cover_scale_ratio,
				pic_list.get(2).getRotate());
		//右下角
		BitmapTool.ShowMouldBitmaps1(times_mould3_img4, pic_list.get(3)
				.getPath(), pic_list.get(3).getTotalTranslateX(),
				pic_list.get(3).getTotalTranslateY(), pic_list.get(3)
						.getTotalRatio(), print_cover_scale_ratio,
				pic_list.get(3).getRotate());
		
		// TextUtils.isEmpty treats null and "" alike: a single space is set and all compound
		// drawables are removed.
		if(TextUtils.isEmpty(pagepostion_list.get(0).getContent1())){
			times_mould3_textview1.setText(" ");
			times_mould3_textview1.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
		}else{
			// Here the first text has its quote drawables on top and bottom and no space padding,
			// the reverse of TimesMould7Fragment's first text.
			times_mould3_textview1.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.times_quotes_left),null,getResources().getDrawable(R.drawable.times_quotes_right));
			times_mould3_textview1.setText(pagepostion_list.get(0).getContent1());
		}	
		if(TextUtils.isEmpty(pagepostion_list.get(0).getContent2())){
			times_mould3_textview2.setText(" ");
			times_mould3_textview2.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
		}else{
			// The second text gets left and right quote drawables and a space on each side, for
			// example "abc" becomes " abc ".
			times_mould3_textview2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.times_quotes_left_top),null,getResources().getDrawable(R.drawable.times_quotes_right_top),null);
			times_mould3_textview2.setText(" "+pagepostion_list.get(0).getContent2()+" ");
		}	
		Calendar mCalendar1 = Calendar.getInstance();
		Calendar mCalendar2 = Calendar.getInstance();	
		// Both dates come from the first PagePostion in epoch milliseconds, each formatted once
		// with Utils.d and once with Utils.yyyyPointMM.
		mCalendar1.setTimeInMillis(pagepostion_list.get(0).getDatatime1());
		times_mould3_day1.setText(Utils.d.format(mCalendar1.getTime()));
		times_mould3_year1.setText(Utils.yyyyPointMM.format(mCalendar1.getTime()));
		
		mCalendar2.setTimeInMillis(pagepostion_list.get(0).getDatatime2());
		times_mould3_day2.setText(Utils.d.format(mCalendar2.getTime()));
		times_mould3_year2.setText(Utils.yyyyPointMM.format(mCalendar2.getTime()));
		// Runs only after every layer, text and date is set, so the saved file matches what is
		// shown.
		saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
	}
	private void saveBitmap(int print_work_width, int print_work_hight,float print_cover_scale_ratio) {
		/**********  保存 ***********/
		//将父容器扩大到和和显示时一样大
		ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();  
		// Both containers are enlarged to a fixed 2265 by 1183 pixels for the capture; the stored
		// working size is put back afterwards.
		lp.width = 2265;
		lp.height = 1183;
		printscreen_line.setLayoutParams(lp);
		ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();  
        lp2.width = 2265;  
        lp2.height = 1183;  
        show_line.setLayoutParams(lp2); 
        printscreen_line.setDrawingCacheEnabled(true);  
        printscreen_line.setDrawingCacheQuality(LinearLayout.DRAWING_CACHE_QUALITY_HIGH);
        // Zero specs mean UNSPECIFIED, so the size comes from the content; the explicit layout
        // then places the view at the origin so the drawing cache has real bounds.
        printscreen_line.measure(0, 0);  
        int width= printscreen_line.getMeasuredWidth();  
        int hight = printscreen_line.getMeasuredHeight();
		// 整个View的大小 参数是左上角 和右下角的坐标  
        printscreen_line.layout(0, 0, width, hight);
		printscreen_line.buildDrawingCache();  
		// Saves the captured view to file_pic, the file whose existence onResume checks.
		printUtils.ConvertView_SaveBitmap(printscreen_line,file_pic);
		// Frees the cached bitmap and turns caching off before the resize, so the next draw is not
		// tied to the capture size.
		printscreen_line.destroyDrawingCache();
		printscreen_line.setDrawingCacheEnabled(false);
		/**********  end ***********/
		//还原父容器大小
		ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();  
		// Shrinks both containers back to the working size ShowView read from preferences.
		lpp.width = print_work_width;
		lpp.height = print_work_hight;
		printscreen_line.setLayoutParams(lpp);
		ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();  
        lpp2.width = print_work_width;  
        lpp2.height = print_work_hight;  
        show_line.setLayoutParams(lpp2);  
		
		// Hides the layered layout and shows the saved image, the same state onResume picks when
		// the file exists.
		show_image.setVisibility(View.VISIBLE);  
		show_line.setVisibility(View.GONE);
		//逻辑：如果是首次创建，就把生成的照片显示在show_image上面
		//如果不是首次创建，就像正常的那样，把Bitmap设置到show_image上面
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
	    	// When the saved image exists, it is shown without touching the database.
	    	if(file_pic.exists()){
	    		show_image.setVisibility(View.VISIBLE);
	    		show_line.setVisibility(View.GONE);
	        	BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
	    	}else{
	    		show_line.setVisibility(View.VISIBLE);
	    		show_image.setVisibility(View.GONE);
	    		// Without the file, the layered layout is made visible and rendered so it can be
	    		// captured.
	    		ShowZoomImageView();
	    	}
	    }
	   private void ShowZoomImageView(){
		 // 查询出所有的相关图层
			PrintingAlbumDatabase db=new PrintingAlbumDatabase(getActivity());
			// Both queries are keyed by pagecreatetime and must finish before ShowView, which
			// indexes into both lists.
			pic_list=db.findAllPagePicByPagecreatetime(pagecreatetime);
			PrintingAlbumDatabase db1=new PrintingAlbumDatabase(getActivity());
			pagepostion_list=db1.findAllPagePostionBypagecreatetime(pagecreatetime);
			ShowView();
	   }
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
