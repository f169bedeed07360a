/*
 * Renders one three-photo album page, captures it to a per-page JPEG and afterwards shows that
 * JPEG. onCreate finds the page from its 1-based "page" argument. onResume shows the saved file if
 * it exists; otherwise ShowZoomImageView loads the page's pictures and ShowView fills three
 * ZoomImageViews and calls saveBitmap. saveBitmap enlarges the container with the mould
 * background, captures it through printUtils.ConvertView_SaveBitmap, restores the work size and
 * switches to the image. On the first capture it also clears a per-page "isfirst" preference.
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

public class BabyMould10Fragment extends Fragment {

    ZoomImageView baby_mould5_img1,baby_mould5_img2,baby_mould5_img3;
    LinearLayout printscreen_line;
    LinearLayout show_line;
    ImageView show_image;

    /**
     * One file per page, keyed by the page creation time rather than its position in the list.
     */
    File file_pic;

    BitmapTool bitmaptool;
    List<PrintingPic> pic_list;

    private SharedPreferences setting ;
    private SharedPreferences.Editor editor;

    /**
     * pagecreatetime identifies this page in the database query, the file name and the "isfirst"
     * key.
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
        // The position is 1-based: "page" 1 selects page_list.get(0), the first page in the order
        // the database returns. A value of 0, or one beyond the page count, throws
        // IndexOutOfBoundsException.
        int postions = getArguments().getInt("page");
        pagecreatetime = page_list.get(postions-1).getPagecreatetime();
        bitmaptool = new BitmapTool();
        file_pic = new File(Utils.PRINTING_PhotoPath_PIC,pagecreatetime+".jpg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.i("TimeFragment-onCreateView");
        // This layout supplies the three photo slots and both containers that the code below looks
        // up.
        View view = inflater.inflate(R.layout.fragment_baby_mould5, container, false);

        baby_mould5_img1 = (ZoomImageView) view.findViewById(R.id.baby_mould5_img1);
        baby_mould5_img2 = (ZoomImageView) view.findViewById(R.id.baby_mould5_img2);
        baby_mould5_img3 = (ZoomImageView) view.findViewById(R.id.baby_mould5_img3);

        printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
        show_line = (LinearLayout) view.findViewById(R.id.show_line);
        show_image = (ImageView) view.findViewById(R.id.show_image);

        return view;
    }

    private void ShowView(){
        int print_work_width = setting.getInt("print_work_width",1080);
        int print_work_hight = setting.getInt("print_work_hight",720);
        // Pages read the mould ratio, stored apart from the cover's ratio, and apply it to all
        // three slots.
        float print_cover_scale_ratio = setting.getFloat("print_mould_scale_ratio",1.0f);

        // Requires at least three pictures for the page; indices 0, 1 and 2 go to img1, img2 and
        // img3.
        BitmapTool.ShowMouldBitmaps1(baby_mould5_img1,pic_list.get(0).getPath(),
                pic_list.get(0).getTotalTranslateX(),pic_list.get(0).getTotalTranslateY(),pic_list.get(0).getTotalRatio(),
                print_cover_scale_ratio,pic_list.get(0).getRotate());
        BitmapTool.ShowMouldBitmaps1(baby_mould5_img2,pic_list.get(1).getPath(),
                pic_list.get(1).getTotalTranslateX(),pic_list.get(1).getTotalTranslateY(),pic_list.get(1).getTotalRatio(),
                print_cover_scale_ratio,pic_list.get(1).getRotate());
        BitmapTool.ShowMouldBitmaps1(baby_mould5_img3,pic_list.get(2).getPath(),
                pic_list.get(2).getTotalTranslateX(),pic_list.get(2).getTotalTranslateY(),pic_list.get(2).getTotalRatio(),
                print_cover_scale_ratio,pic_list.get(2).getRotate());

        saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);
    }

    private void saveBitmap(int print_work_width,int print_work_hight,float print_cover_scale_ratio){
        //save screen
        ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
        // The print size of 2265x1183 and the mould background apply only while capturing; the
        // work size replaces them after the save.
        lp.width = 2265;
        lp.height = 1183;
        printscreen_line.setLayoutParams(lp);
        printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_mould5));

        ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
        lp2.width = 2265;
        lp2.height = 1183;
        show_line.setLayoutParams(lp2);

        // 1048576 is View.DRAWING_CACHE_QUALITY_HIGH.
        printscreen_line.setDrawingCacheEnabled(true);
        //判断设置绘图缓存的质量：
        printscreen_line.setDrawingCacheQuality(1048576);
        // The UNSPECIFIED measure and the explicit layout at the origin give the container bounds
        // immediately, so it can be drawn within this call.
        printscreen_line.measure(0,0);
        int width = printscreen_line.getMeasuredWidth();
        int height = printscreen_line.getMeasuredHeight();
        printscreen_line.layout(0,0,width,height);
        printscreen_line.buildDrawingCache();

        // The container must already be laid out at the print size when this runs, because the
        // capture draws its current bounds.
        printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);

        printscreen_line.destroyDrawingCache();
        printscreen_line.setDrawingCacheEnabled(false);

        //show
        ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
        // Back to the on-screen work size (1080x720 when nothing is stored), with a white
        // background once the capture is done.
        lpp.width = print_work_width;
        lpp.height = print_work_hight;
        printscreen_line.setLayoutParams(lpp);
        printscreen_line.setBackground(getResources().getDrawable(R.color.white));

        ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
        lpp2.width = print_work_width;
        lpp2.height = print_work_hight;
        show_line.setLayoutParams(lpp2);

        // Switches to the image right after the capture, without checking that the file exists.
        show_image.setVisibility(View.VISIBLE);
        show_line.setVisibility(View.GONE);

        // Per-page flag stored under "isfirst"+pagecreatetime. On the first render the flag is
        // cleared and committed synchronously. show_image is loaded from the file on every
        // render.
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

        // An existing JPEG means the page is already captured; deleting it makes the next resume
        // rebuild and save the page again.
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

        // Loads the page's pictures by its creation time; their order decides which slot each one
        // fills.
        pic_list = pd.findAllPagePicByPagecreatetime(pagecreatetime);
        ShowView();
    }

    /**
     * Nothing is released here; the drawing cache is freed right after the capture in saveBitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
