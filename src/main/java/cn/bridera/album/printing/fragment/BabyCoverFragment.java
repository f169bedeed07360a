/*
 * Renders a two-photo baby cover, captures it once as a JPEG and later shows that JPEG instead of
 * the live layout. onResume checks for the project's file. When the file is missing,
 * ShowZoomImageView loads the cover pictures from the database and ShowView places them into the
 * two ZoomImageViews. ShowView then enlarges printscreen_line to the capture size with the cover
 * background, draws it into a bitmap through ConvertView_SaveBitmap, shrinks both containers back
 * to the on-screen work size and swaps to the saved image. On later resumes, whether that file
 * exists decides which path runs.
 */
package cn.bridera.album.printing.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.ZoomImageView;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class BabyCoverFragment extends Fragment {
    /**
     * Photo slots that ShowView fills from pic_list entries 0 and 1, in that order.
     */
    ZoomImageView baby_cover_img1,baby_cover_img2;
    LinearLayout printscreen_line;
    LinearLayout show_line;
    ImageView show_image;

    /**
     * Capture target named after the project creation time, so each project has one cover file;
     * onResume tests whether it exists.
     */
    File file_pic;

    BitmapTool bitmaptool;
    /**
     * Filled by ShowZoomImageView just before ShowView reads it, so ShowView must not run before
     * that query.
     */
    List<PrintingPic> pic_list;

    private SharedPreferences setting ;
    private SharedPreferences.Editor editor;

    String projectcreatetime;

    @Override
    public void onCreate(Bundle onSaveInstanceState) {
        super.onCreate(onSaveInstanceState);
        setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = setting.edit();
        // Read only here, so a different project takes effect only when the fragment is created
        // again.
        projectcreatetime = setting.getString("projectcreatetime", "");
        file_pic = new File(Utils.PRINTING_PhotoPath_PIC,projectcreatetime+".jpg");

        bitmaptool = new BitmapTool();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.i("BabyCoverFragment-onCreateView");
        View view = inflater.inflate(R.layout.fragment_baby_cover, container, false);
        baby_cover_img1 = (ZoomImageView) view.findViewById(R.id.baby_cover_img1);
        baby_cover_img2 = (ZoomImageView) view.findViewById(R.id.baby_cover_img2);

        printscreen_line = (LinearLayout) view.findViewById(R.id.printscreen_line);
        show_line = (LinearLayout) view.findViewById(R.id.show_line);
        show_image = (ImageView) view.findViewById(R.id.show_image);
        return view;
    }

    private void ShowView(){
        // On-screen work area, used after the capture to shrink the containers back; 1080x720
        // applies when no size is stored.
        int print_work_width = setting.getInt("print_work_width",1080);
        int print_work_hight = setting.getInt("print_work_hight",720);
        float print_cover_scale_ratio = setting.getFloat("print_cover_scale_ratio",1.0f);

        // Requires at least two pictures in pic_list; with fewer, get(1) throws
        // IndexOutOfBoundsException. The shared cover ratio is passed to both slots next to each
        // picture's own ratio.
        BitmapTool.ShowMouldBitmaps1(baby_cover_img1,pic_list.get(0).getPath(),
                pic_list.get(0).getTotalTranslateX(),pic_list.get(0).getTotalTranslateY(),pic_list.get(0).getTotalRatio(),
                print_cover_scale_ratio,pic_list.get(0).getRotate());
        BitmapTool.ShowMouldBitmaps1(baby_cover_img2,pic_list.get(1).getPath(),
                pic_list.get(1).getTotalTranslateX(),pic_list.get(1).getTotalTranslateY(),pic_list.get(1).getTotalRatio(),
                print_cover_scale_ratio,pic_list.get(1).getRotate());

        //save screen
        ViewGroup.LayoutParams lp = printscreen_line.getLayoutParams();
        // Must equal the 2804x1429 bitmap created in ConvertView_SaveBitmap, so that the drawn
        // layout fills the bitmap exactly; change both together.
        lp.width = 2804;
        lp.height = 1429;
        printscreen_line.setLayoutParams(lp);
        printscreen_line.setBackground(getResources().getDrawable(R.drawable.baby_cover));

        ViewGroup.LayoutParams lp2 = show_line.getLayoutParams();
        lp2.width = 2804;
        lp2.height = 1429;
        show_line.setLayoutParams(lp2);

        printscreen_line.setDrawingCacheEnabled(true);
        //判断设置绘图缓存的质量：
        printscreen_line.setDrawingCacheQuality(1048576);
        // Zero specs mean UNSPECIFIED. The explicit measure and the layout at the origin give the
        // container bounds now, so the draw in ConvertView_SaveBitmap does not wait for a later
        // layout pass.
        printscreen_line.measure(0,0);
        int width = printscreen_line.getMeasuredWidth();
        int height = printscreen_line.getMeasuredHeight();
        printscreen_line.layout(0,0,width,height);
        printscreen_line.buildDrawingCache();

        ConvertView_SaveBitmap(printscreen_line, file_pic);

        // The cache is released right after the capture, because the saved file is what is shown
        // from here on.
        printscreen_line.destroyDrawingCache();
        printscreen_line.setDrawingCacheEnabled(false);

        //show
        ViewGroup.LayoutParams lpp = printscreen_line.getLayoutParams();
        // Restores the work size and a white background, so the on-screen layout no longer carries
        // the print background.
        lpp.width = print_work_width;
        lpp.height = print_work_hight;
        printscreen_line.setLayoutParams(lpp);
        printscreen_line.setBackground(getResources().getDrawable(R.color.white));

        ViewGroup.LayoutParams lpp2 = show_line.getLayoutParams();
        lpp2.width = print_work_width;
        lpp2.height = print_work_hight;
        show_line.setLayoutParams(lpp2);

        // When the save failed, no file remains, and the live layout in show_line stays visible
        // instead of the image.
        if (!file_pic.exists()) {
            return;
        }
        show_image.setVisibility(View.VISIBLE);
        show_line.setVisibility(View.GONE);
        // Loads the JPEG just written, so the screen shows exactly what was captured.
        BitmapTool.ShowAsyncTaskBitmaps(show_image, file_pic);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("msgs", "BabyCoverFragment-onResume");
        // The saved JPEG skips the rebuild; deleting it forces the cover to be rendered and
        // captured again on the next resume.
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

        // Fetches this project's cover pictures; ShowView relies on the list order to assign them
        // to slots 1 and 2.
        pic_list = pd.findCoverPicByProjectcreatetime(projectcreatetime,"1000");
        ShowView();
    }

    //view绘图
    public static void ConvertView_SaveBitmap(ViewGroup relativeLayout, File file_name) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(2804, 1429, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return;
        }
        Canvas c = new Canvas(bitmap);
        relativeLayout.draw(c);
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            // Creates the shared picture folder before the stream is opened, so the first capture
            // of a fresh install can be written.
            File pic_file = new File(Utils.PRINTING_PhotoPath_PIC);
            if(!pic_file.exists()){
                pic_file.mkdirs();
            }
            fos = new FileOutputStream(file_name);
            if (fos != null) {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycling frees the large pixel buffer at once instead of waiting for the collector.
            if (bitmap != null) {
                bitmap.recycle();
                System.gc();
            }
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failed close may leave a truncated JPEG, so it counts as not saved.
                    saved = false;
                    e.printStackTrace();
                }
            }
            // Deleting an incomplete file keeps the existence check in onResume from treating a
            // broken capture as finished, so the next resume rebuilds it.
            if (!saved) {
                file_name.delete();
            }
        }
    }


    /**
     * No cleanup is needed; the drawing cache is already released inside ShowView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
