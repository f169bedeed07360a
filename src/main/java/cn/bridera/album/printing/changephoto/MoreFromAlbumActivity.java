/*
 * Lets the user pick one photo from an album to replace the printing picture at the path given in
 * the intent. Tapping a grid cell clears every other selection, marks that cell and starts a
 * serial chain: saveTempFile copies the photo to temp.jpg, UndoloadPhoto runs CompressPhoto on the
 * copy, and mHandler tracks the busy state through messages 1 and 0. Pressing complete saves at
 * once, or, while the copy or compression is still running, shows a dialog that cannot be
 * cancelled and leaves saveAlbum to the handler when message 0 arrives. The back key and the back
 * button delete the temp file and finish with result code 1024 and "isadded" false.
 */
package cn.bridera.album.printing.changephoto;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.BaseActivity;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.printing.utils.BitmapTool;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.MyBitmapUtil;
import cn.bridera.album.util.bitmap.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class MoreFromAlbumActivity extends BaseActivity {


    private PhotoDatabase mPhotoDatabase;
    private List<Photo> mPhotoList;
    private Album album;
    private DynamicGridView mGridView;
    private MoreFromAlbumPhotoAdapter mPhotoAdapter;
    /**
     * One flag per photo in mPhotoList, shared by reference with the adapter, so
     * adapter.setSelected writes into this same array; after any tap at most one entry is true.
     */
    private boolean[] selected;
    private boolean[] isPicChecked;
    private AlbumApplication app;
    TextView count_title;
    PrintingAlbumDatabase printingdatabase;
    /**
     * Destination taken from the "filepath" intent extra; saveAlbum moves the temp copy onto it
     * and passes it to UpdatePrintingPictures.
     */
    String filepath;
    int index;
    /**
     * Every pick reuses this one name, so each new copy replaces the previous one.
     */
    String temporary_filename = "temp.jpg";
    /**
     * isCompress is 1 while a copy or compression task is running. ischose is 1 while a photo is picked.
     * isclick_complete records that "complete" was pressed during compression, so the save waits
     * for the handler.
     */
    int isCompress=0;
    int ischose=0;
    int isclick_complete=0;
    /**
     * Created only when complete is pressed while isCompress is 1; it is cancelled by the handler
     * after the save starts, or by a failed copy.
     */
    private ProgressDialog mDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_chose_chose_printing);
        mPhotoDatabase = new PhotoDatabase(this);
        mPhotoList = new ArrayList<Photo>();
        Intent intent=getIntent();
        album= (Album) intent.getSerializableExtra("album");
        filepath=intent.getStringExtra("filepath");
        Log.e("msgs","filepath:"+filepath);
        mPhotoList.clear();
        // The album extra must be present, because its createtime selects the photos; both flag
        // arrays are sized only after this, so their lengths match the list.
        mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));
        selected = new boolean[mPhotoList.size()];
        isPicChecked = new boolean[mPhotoList.size()];
        count_title= (TextView) findViewById(R.id.count_title);
        mGridView = (DynamicGridView) findViewById(R.id.photo_manage_gridview);
        app = (AlbumApplication) getApplication();
        // Cells are 60% of app.getSize() using integer math, so 1000 gives 600 pixels, laid out in
        // 5 columns.
        mPhotoAdapter = new MoreFromAlbumPhotoAdapter(
                this, mPhotoList, selected, app.getSize() * 6 / 10, 5,
                isPicChecked);
        mGridView.setAdapter(mPhotoAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Tapping an unselected cell makes it the only pick; tapping the selected cell
                // undoes the pick.
                if(mPhotoAdapter.getSelected()[position]==false) {
                    count_title.setText("1/1");
                    for (int i=0;i<mPhotoList.size();i++){
                        mPhotoAdapter.setSelected(i,false);
                    }
                    mPhotoAdapter.setSelected(position,true);
                    mPhotoAdapter.notifyDataSetChanged();
                    ischose=1;
                    // Marked busy before the copy starts, so a complete press that comes before
                    // compression has even begun still waits behind the dialog.
                    isCompress=1;
                    saveTempFile(position,mPhotoList.get(position).getPath());
                }else{
                    ischose=0;
                    count_title.setText("0/1");
                    mPhotoAdapter.setSelected(position,false);
                    mPhotoAdapter.notifyDataSetChanged();
                    // With no pick left, the stale copy is removed so nothing is saved from it
                    // later.
                    deleteTempFile();
                }

            }
        });
        count_title.setText("0/1");

    }
    private void deleteTempFile(){
        //删除临时文件
        File printing_tempphoto=new File(Utils.PRINTING_PhotoPath,temporary_filename);
        if(printing_tempphoto.exists()){
            printing_tempphoto.delete();
        }
    }
    /**
     * Copies the file at Path into temp.jpg under the external storage .bridera/printing folder
     * and returns 1 on success or 0 on any exception. On the serial executor, quick repeated taps
     * queue their copies one after another, each one overwriting the same temp file, and only a
     * successful copy goes on to compression.
     */
    private void saveTempFile(final int postions, final String Path) {
        new AsyncTask<Void,Void,Integer>(){
        File newFile=null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                FileInputStream fis=null;
                FileOutputStream fos=null;
                try{
                    File file= new File(Path);
                    fis=new FileInputStream(file);
                    int readLine=0;
                    // Read buffer of 1024*100 = 102400 bytes; each loop writes exactly the
                    // readLine bytes returned, so the last, shorter chunk is not padded.
                    byte[] bt=new byte[1024*100];
                     newFile=new File(Environment.getExternalStorageDirectory().getPath()+File.separator+".bridera"+File.separator+"printing"+File.separator+temporary_filename);
                    // An older copy is deleted first so the output never starts from a leftover
                    // file.
                    if(newFile.exists()){
                        newFile.delete();
                    }
                    fos=new FileOutputStream(newFile);
                    while ((readLine=fis.read(bt))!=-1){
                        fos.write(bt,0,readLine);
                    }
                    fos.flush();
                    fos.close();
                    fis.close();
                }catch (Exception e){
                    e.printStackTrace();
                    Utils.i("发现异常 "+e.toString());
                    return 0;
                }finally{
                    try{ if(fis!=null) fis.close(); }catch(Exception ignored){ }
                    try{ if(fos!=null) fos.close(); }catch(Exception ignored){ }
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Compression only runs after a successful copy. A failed copy of the photo still
                // picked clears the pick and the busy state.
                if(result==1){
                    UndoloadPhoto(newFile);
                }else if(mPhotoAdapter.getSelected()[postions]){
                    isCompress=0;
                    ischose=0;
                    count_title.setText("0/1");
                    mPhotoAdapter.setSelected(postions,false);
                    mPhotoAdapter.notifyDataSetChanged();
                    // Complete was waiting on this pick, but no save will follow, so the dialog is
                    // dismissed here.
                    if(isclick_complete==1){
                        isclick_complete=0;
                        mDialog.cancel();
                    }
                }
            }


        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * The temp file is renamed onto filepath, the existing file there being deleted first only if
     * a direct rename fails.
     */
    private void saveAlbum() {
        new AsyncTask<Void,Void,Integer>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try{
                   File pathname=new File(filepath);
                    File newFile=new File(Utils.PRINTING_PhotoPath,temporary_filename);
                    if(!newFile.exists()){
                        return 0;
                    }
                    // The existing file is deleted only if a direct rename fails. A failed rename
                    // ends the task without the database update or the "isadded" = true result.
                    if(!newFile.renameTo(pathname)){
                        if(pathname.exists()){
                            pathname.delete();
                        }
                        if(!newFile.renameTo(pathname)){
                            return 0;
                        }
                    }
                    printingdatabase=new PrintingAlbumDatabase(MoreFromAlbumActivity.this);
                    // This update runs only after the temp file sits at filepath.
                    printingdatabase.UpdatePrintingPictures(0,0,0,0,filepath);
                }catch (Exception e){
                    e.printStackTrace();
                    Utils.i("发现异常 "+e.toString());
                    return 0;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A result of 0 keeps the activity open with the temp file state as it was; the
                // dialog, if any, was already cancelled by the handler.
                if(result==1){
                    Intent intent=new Intent();
                    intent.putExtra("isadded",true);
                    MoreFromAlbumActivity.this.setResult(1024, intent);
                    finish();
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * Wraps CompressPhoto in a background task. Message 1 marks busy before compressing, and
     * onPostExecute always sends message 0 on the main thread, because any exception is caught, so
     * the busy state always ends, even when compression fails.
     */
    private void UndoloadPhoto(final File newFile) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... args) {
                try {
                    //判断是否需要压缩
                    Message m=new Message();
                    m.what=1;
                    mHandler.sendMessage(m);
                    CompressPhoto(newFile);
                } catch (Exception e) {

                    Log.e("msgs","压缩异常");
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
                Message m=new Message();
                m.what=0;
                mHandler.sendMessage(m);
                super.onPostExecute(result);
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }
    /**
     * Runs on the main thread, because it is created with the activity. Message 1 sets busy;
     * message 0 clears it and, if complete was pressed meanwhile, starts saveAlbum and dismisses
     * the dialog.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if(isclick_complete==1){
                        saveAlbum();
                        mDialog.cancel();
                        isclick_complete=0;
                        isCompress=0;
                    }else{
                        isCompress=0;
                    }
                    break;
                case 1:
                    isCompress=1;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Compresses the temp copy in place. Only a lower-case ".png" ending chooses PNG, so temp.jpg
     * always ends up as JPEG.
     */
    private void CompressPhoto(File newFile) {
        Bitmap.CompressFormat format =  Bitmap.CompressFormat.JPEG;
        if (newFile.getPath().toLowerCase().endsWith(".jpg")
                || newFile.getPath().toLowerCase().endsWith(".jpeg")
                || newFile.getPath().toLowerCase().endsWith(".gif")
                || newFile.getPath().toLowerCase().endsWith(".bmp")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (newFile.getPath().endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            format = Bitmap.CompressFormat.JPEG;
        }
        Size size= MyBitmapUtil.getBitMapSize(newFile.getPath());
        // Compression happens only when the width is at least 1800 and the file is at least 500
        // KB; for example, a 2000-pixel-wide file of 400 KB is left as it is, because 400 < 500.
        if(size.getWidth()<1800 ||newFile.length()/1024<500){
              Log.e("msgs","不压缩-Width："+size.getWidth());
        }else {
            BitmapTool.PrintingcompressPhoto(this,newFile.getPath(), newFile.getPath(), format);
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result=true;
        // Handles the back key like the back button: the temp copy is dropped and the caller gets
        // "isadded" false with code 1024; other keys fall through to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            deleteTempFile();
            Intent data = new Intent();
            data.putExtra("isadded",false);
            setResult(1024, data);
            finish();
        }else{
            result =super.onKeyUp(keyCode,event);
        }
        return  result;
    }
      /**
       * Handles layout clicks. The back button behaves like the back key. Complete needs a pick;
       * it saves at once when idle, otherwise it raises the dialog and sets isclick_complete so
       * that handler message 0 performs the save.
       */
      public void click(View view){
        switch (view.getId()){
            case R.id.button_back:
                deleteTempFile();
                Intent data = new Intent();
                data.putExtra("isadded",false);
                setResult(1024, data);
                finish();
                break;
            case R.id.button_complete:
                if(ischose==1){
                    if(isCompress==1){
                        isclick_complete=1;
                        mDialog = new ProgressDialog(this);
                        mDialog.setCanceledOnTouchOutside(false);
                        // 设置是否可以通过点击Back键取消
                        mDialog.setCancelable(false);
                        // 设置提示的内容
                        mDialog.setMessage(getString(R.string.sync_altering));
                        mDialog.show();
                    }else {
                        saveAlbum();
                    }

                }else{
                    // This branch is reached only with ischose at 0, so the count in the message
                    // is always 0.
                    Utils.toast(MoreFromAlbumActivity.this,"请选完"+ischose+"张照片");
                }
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
