/*
 * Renders one album page from a four-photo template into a JPEG file, then shows that file instead
 * of the editable views. onCreate works out which page this fragment stands for, using the project
 * key in the "setting" preferences and the 1-based "page" argument, and fixes the output file from
 * that page's creation time. onResume chooses the path: if the file already exists it is only
 * loaded into show_image; otherwise the page's photos are read from the database, placed in the
 * four zoomable slots, and saveBitmap captures the template container to the file. The views bound
 * in onCreateView must exist before onResume runs, and pic_list is filled only on the render path.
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
import android.widget.RelativeLayout;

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

public class TravelMould4Fragment extends Fragment {

    ZoomImageView travel_mould4_img1, travel_mould4_img2, travel_mould4_img3, travel_mould4_img4;
    RelativeLayout printscreen_line, show_line;
    ImageView show_image;
    /**
     * Photos of this page in database order. The field stays null until ShowZoomImageView runs,
     * and entries 0 to 3 feed slots img1 to img4 in that order.
     */
    List<PrintingPic> pic_list;
    private SharedPreferences setting;
    /**
     * Taken once in onCreate and reused for the per-page first-save flag in saveBitmap.
     */
    private SharedPreferences.Editor editor;
    /**
     * Creation time of the page this fragment shows; it keys the photo lookup, the output file
     * name and the preference flag.
     */
    String pagecreatetime;
    String projectcreatetime;
    /**
     * Rendered page image, named pagecreatetime plus ".jpg" under Utils.PRINTING_PhotoPath_PIC.
     * Whether it exists decides in onResume whether the page is rendered again.
     */
    File file_pic;
    BitmapTool bitmaptool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setting = getActivity().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        editor = setting.edit();
        projectcreatetime = setting.getString("projectcreatetime", "");
        PrintingAlbumDatabase db_page = new PrintingAlbumDatabase(getActivity());
        List<PagePostion> page_list = db_page.findAllPagePostionByProject(projectcreatetime);
        // The argument is 1-based, so page 1 reads page_list index 0. A missing argument reads as
        // 0 and gives index -1, and any value above the page count is also past the end; get
        // throws in both cases.
        int postions = getArguments().getInt("page");
        pagecreatetime = page_list.get(postions - 1).getPagecreatetime();
        bitmaptool = new BitmapTool();
        file_pic = new File(Utils.PRINTING_PhotoPath_PIC,
                pagecreatetime + ".jpg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.i("travelmould4Fragment-onCreateView");

        View view = inflater.inflate(R.layout.fragment_travel_mould4, container, false);
        travel_mould4_img1 = (ZoomImageView) view.findViewById(R.id.travel_mould4_img1);
        travel_mould4_img2 = (ZoomImageView) view.findViewById(R.id.travel_mould4_img2);
        travel_mould4_img3 = (ZoomImageView) view.findViewById(R.id.travel_mould4_img3);
        travel_mould4_img4 = (ZoomImageView) view.findViewById(R.id.travel_mould4_img4);
        printscreen_line = (RelativeLayout) view.findViewById(R.id.printscreen_line);
        show_line = (RelativeLayout) view.findViewById(R.id.show_line);
        show_image = (ImageView) view.findViewById(R.id.show_image);
        return view;
    }

    @SuppressWarnings("deprecation")
    private void ShowView() {
        // When the preferences hold nothing, the working size falls back to 1080 by 720 and the
        // scale ratio to 1.0. The size is used only to restore the containers after the capture.
        int print_work_width = setting.getInt("print_work_width",
                1080);
        int print_work_hight = setting.getInt("print_work_hight",
                720);
        float print_cover_scale_ratio = setting.getFloat(
                "print_mould_scale_ratio", (float) 1.0);

        // Each slot gets its photo's path, stored translation, zoom ratio and rotation, plus the
        // shared scale ratio. The list must hold at least four entries or get throws.
        BitmapTool.ShowMouldBitmaps1(travel_mould4_img1, pic_list.get(0).getPath(),
                pic_list.get(0).getTotalTranslateX(),
                pic_list.get(0).getTotalTranslateY(),
                pic_list.get(0).getTotalRatio(),
                print_cover_scale_ratio,
                pic_list.get(0).getRotate());

        BitmapTool.ShowMouldBitmaps1(travel_mould4_img2, pic_list.get(1).getPath(),
                pic_list.get(1).getTotalTranslateX(),
                pic_list.get(1).getTotalTranslateY(),
                pic_list.get(1).getTotalRatio(),
                print_cover_scale_ratio,
                pic_list.get(1).getRotate());

        BitmapTool.ShowMouldBitmaps1(travel_mould4_img3, pic_list.get(2).getPath(),
                pic_list.get(2).getTotalTranslateX(),
                pic_list.get(2).getTotalTranslateY(),
                pic_list.get(2).getTotalRatio(),
                print_cover_scale_ratio,
                pic_list.get(2).getRotate());

        BitmapTool.ShowMouldBitmaps1(travel_mould4_img4, pic_list.get(3).getPath(),
                pic_list.get(3).getTotalTranslateX(),
                pic_list.get(3).getTotalTranslateY(),
                pic_list.get(3).getTotalRatio(),
                print_cover_scale_ratio,
                pic_list.get(3).getRotate());


        // Runs after all four slots are filled, so the capture takes whatever they show at this
        // point.
        saveBitmap(print_work_width, print_work_hight, print_cover_scale_ratio);

    }

    private void saveBitmap(int print_work_width, int print_work_hight, float print_cover_scale_ratio) {
        // Both containers are set to a fixed 2265 by 1183 and the capture container gets the
        // template background, so the saved image has that size whatever the screen size.
        ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
        lp.width = 2265;
        lp.height = 1183;
        printscreen_line.setLayoutParams(lp);
        printscreen_line.setBackground(getResources().getDrawable(R.drawable.travel_mould4));

        ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
        lp2.width = 2265;
        lp2.height = 1183;
        show_line.setLayoutParams(lp2);

        printscreen_line.setDrawingCacheEnabled(true);
        printscreen_line.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);// 图片质量更好
        // measure(0, 0) passes unspecified specs, and layout then places the view at the origin
        // with its measured size. This lets the drawing cache be built without waiting for an
        // on-screen layout pass.
        printscreen_line.measure(0, 0);
        int width = printscreen_line.getMeasuredWidth();
        int height = printscreen_line.getMeasuredHeight();
        printscreen_line.layout(0, 0, width, height);
        printscreen_line.buildDrawingCache();
        // Writes the cached drawing to file_pic. The cache is released and disabled right after,
        // so its bitmap is not kept.
        printUtils.ConvertView_SaveBitmap(printscreen_line, file_pic);
        printscreen_line.destroyDrawingCache();
        printscreen_line.setDrawingCacheEnabled(false);

        // Returns both containers to the working size from preferences and swaps the template for
        // white, undoing the print-size setup above.
        ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
        lpp.width = print_work_width;
        lpp.height = print_work_hight;
        printscreen_line.setLayoutParams(lpp);
        printscreen_line.setBackground(getResources().getDrawable(
                R.color.white));

        ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
        lpp2.width = print_work_width;
        lpp2.height = print_work_hight;
        show_line.setLayoutParams(lpp2);

        // After the write, the editable container is hidden and the image view shown, the same
        // state onResume sets when the file already exists.
        show_image.setVisibility(View.VISIBLE);
        show_line.setVisibility(View.GONE);
        // Per-page flag, default true. The first save also clears the flag. Every save loads the
        // written file into show_image. commit writes
        // synchronously.
        if (setting.getBoolean("isfirst" + pagecreatetime, true)) {
            editor.putBoolean("isfirst" + pagecreatetime, false);
            editor.commit();
            BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);

        } else {
            BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The file acts as a render cache. Once it is written, later resumes only reload it, so
        // the photos are rendered again only when the file is missing.
        if (file_pic.exists()) {
            show_image.setVisibility(View.VISIBLE);
            show_line.setVisibility(View.GONE);
            BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
        } else {
            show_line.setVisibility(View.VISIBLE);
            show_image.setVisibility(View.GONE);
            ShowZoomImageView();
        }
    }

    private void ShowZoomImageView() {
        // Reads the page's photos afresh on each call, then renders at once.
        PrintingAlbumDatabase db = new PrintingAlbumDatabase(getActivity());
        pic_list = db.findAllPagePicByPagecreatetime(pagecreatetime);
        ShowView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
