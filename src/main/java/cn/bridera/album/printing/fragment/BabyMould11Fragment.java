/*
 * Builds one three-photo album page on the baby_mould1 background, saves it as a JPEG named after
 * the page, and then displays that file. onCreate maps the 1-based "page" argument to a page
 * record. onResume either shows the existing file or calls ShowZoomImageView, which queries the
 * page's pictures and hands them to ShowView. ShowView places the pictures in three slots, and
 * saveBitmap captures the enlarged container through printUtils, shrinks it back and swaps to the
 * image. The preference "isfirst" plus the page time is cleared on the first capture.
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

public class BabyMould11Fragment extends Fragment {

    ZoomImageView baby_mould1_img1,baby_mould1_img2,baby_mould1_img3;
    LinearLayout printscreen_line;
    LinearLayout show_line;
    ImageView show_image;

    /**
     * The per-page capture; onResume decides between showing it and rebuilding the page by whether
     * it exists.
     */
    File file_pic;

    BitmapTool bitmaptool;
    List<PrintingPic> pic_list;

    private SharedPreferences setting ;
    private SharedPreferences.Editor editor;

    /**
     * The page creation time is shared by the picture query, the JPEG name and the "isfirst"
     * preference key.
     */
    String pagecreatetime,projectcreatetime;

    @Override
    public void onCreate(Bundle onSaveInstanceState) {
        super.onCreate(onSaveInstanceState);
        setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = setting.edit();
        projectcreatetime = setting.getString("projectcreatetime", "");

        PrintingAlbumDatabase page_db = new PrintingAlbumDatabase(getActivity());
        List<PagePostion> page_list = page_db.findAllPagePostionByProject(projectcreatetime);
        int postions = getArguments().getInt("page");
        // "page" counts from 1, so page 3 reads page_list.get(2); a position of 0 or past the end
        // throws IndexOutOfBoundsException.
        pagecreatetime = page_list.get(postions-1).getPagecreatetime();
        file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
        bitmaptool = new BitmapTool();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.i("BabyMould11Fragment-onCreateView");
        // The mould1 layout provides the three slots plus printscreen_line, show_line and
        // show_image.
        View view = inflater.inflate(R.layout.fragment_baby_mould1, container, false);
        baby_mould1_img1 = (ZoomImageView) view.findViewById(R.id.baby_mould1_img1);
        baby_mould1_img2 = (ZoomImageView) view.findViewById(R.id.baby_mould1_img2);
        baby_mould1_img3 = (ZoomImageView) view.findViewById(R.id.baby_mould1_img3);

        printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
        show_line = (LinearLayout) view.findViewById(R.id.show_line);
        show_image = (ImageView) view.findViewById(R.id.show_image);

        return view;
    }

    private void ShowView(){
        int print_work_width = setting.getInt("print_work_width",1080);
        int print_work_hight = setting.getInt("print_work_hight",720);
        // The shared mould ratio, stored separately from the cover's, is passed to every slot.
        float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio",1.0f);

        // The page needs at least three pictures; entry n fills slot n+1, and a shorter list
        // throws at get(1) or get(2).
        BitmapTool.ShowMouldBitmaps1(baby_mould1_img1,pic_list.get(0).getPath(),
                pic_list.get(0).getTotalTranslateX(),pic_list.get(0).getTotalTranslateY(),pic_list.get(0).getTotalRatio(),
                print_cover_scale_ratio,pic_list.get(0).getRotate());
        BitmapTool.ShowMouldBitmaps1(baby_mould1_img2,pic_list.get(1).getPath(),
                pic_list.get(1).getTotalTranslateX(),pic_list.get(1).getTotalTranslateY(),pic_list.get(1).getTotalRatio(),
                print_cover_scale_ratio,pic_list.get(1).getRotate());
        BitmapTool.ShowMouldBitmaps1(baby_mould1_img3,pic_list.get(2).getPath(),
                pic_list.get(2).getTotalTranslateX(),pic_list.get(2).getTotalTranslateY(),pic_list.get(2).getTotalRatio(),
                print_cover_scale_ratio,pic_list.get(2).getRotate());

        saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
    }

    private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
        //save screen
        ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
        // Sized to 2265x1183 with the mould background only for the capture; the work size is
        // restored after saving.
        lp.width = 2265;
        lp.height = 1183;
        printscreen_line.setLayoutParams(lp);
        printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould1));

        ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
        lp2.width = 2265;
        lp2.height = 1183;
        show_line.setLayoutParams(lp2);

        printscreen_line.setDrawingCacheEnabled(true);
        //判断设置绘图缓存的质量：
        printscreen_line.setDrawingCacheQuality(1048576);
        // Measuring with zero (UNSPECIFIED) specs and laying out at the origin gives the container
        // its bounds now, before the capture draws it.
        printscreen_line.measure(0,0);
        int width = printscreen_line.getMeasuredWidth();
        int height = printscreen_line.getMeasuredHeight();
        printscreen_line.layout(0,0,width,height);
        printscreen_line.buildDrawingCache();

        // Runs after the forced layout, so the capture sees the print-sized container.
        printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);

        printscreen_line.destroyDrawingCache();
        printscreen_line.setDrawingCacheEnabled(false);

        //show
        ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
        // Returns both containers to the work area (1080x720 by default) and drops the print
        // background for on-screen display.
        lpp.width = print_work_width;
        lpp.height = print_work_hight;
        printscreen_line.setLayoutParams(lpp);
        printscreen_line.setBackground(getResources().getDrawable(R.color.white));

        ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
        lpp2.width = print_work_width;
        lpp2.height = print_work_hight;
        show_line.setLayoutParams(lpp2);

        // The view is switched to the image straight after the capture, whether or not the file
        // was written.
        show_image.setVisibility(View.VISIBLE);
        show_line.setVisibility(View.GONE);

        // The flag key is per page. The first render also clears it, with a synchronous commit.
        // Every render loads the saved file into show_image.
        boolean isfirst = setting.getBoolean("isfirst"+pagecreatetime,true);
        if(isfirst) {
            editor.putBoolean("isfirst"+pagecreatetime, false);
            editor.commit();
            BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
        }else {
            BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("msgs", "BabyMould11Fragment-onResume");
        // An existing JPEG skips the rebuild; removing the file makes the next resume render and
        // capture the page again.
        if(file_pic.exists()){
            show_image.setVisibility(View.VISIBLE);
            show_line.setVisibility(View.GONE);
            BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
        }else {
            show_line.setVisibility(View.VISIBLE);
            show_image.setVisibility(View.GONE);
            ShowZoomImageView();
        }
    }

    private void ShowZoomImageView(){
        PrintingAlbumDatabase pd = new PrintingAlbumDatabase(getActivity());

        // The picture order from this query decides which of the three slots each picture fills.
        pic_list = pd.findAllPagePicByPagecreatetime(pagecreatetime);
        ShowView();
    }

    /**
     * Has nothing to free, because saveBitmap releases the drawing cache right after capturing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
