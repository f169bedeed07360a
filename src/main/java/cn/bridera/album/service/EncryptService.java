/*
 * Renames photo files between plain and encrypted names to match the saved password, each time the
 * service is started. onStart picks the mode and makes two passes. First, backup memo records with
 * an album above 0 are renamed and their stored paths moved. Then every photo not of type 1 is
 * renamed and its database path updated. Decrypting also copies the file to the photo's old path,
 * encrypting deletes that old path, and both notify the media scanner.
 */
package cn.bridera.album.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.BPhotoMemoService;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.BPhoto;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class EncryptService extends Service {

	private PhotoDatabase mPhotoDatabase;
	private AlbumDatabase mAlbumDatabase;
	private SharedPreferences setting;
	
	/**
	 * An empty saved password selects decryption, and any other password selects encryption.
	 */
	private static final boolean ENCRYPT = true;
	private static final boolean DESENCRYPT = false;
	private BPhotoMemoService bMemoService;
	private List<BPhoto> OSSmemoList;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPhotoDatabase = new PhotoDatabase(this);
		mAlbumDatabase = new AlbumDatabase(this);
		bMemoService = new BPhotoMemoService(this);
		OSSmemoList = new ArrayList<BPhoto>();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		setting = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		boolean encrypt;
		if(TextUtils.isEmpty(setting.getString("password","")))
			encrypt = DESENCRYPT;
		else
			encrypt = ENCRYPT;
		
		
		
		
		OSSmemoList.clear();
		OSSmemoList.addAll(bMemoService.findOSSBMemoBackup());
		for(int i =0; i < OSSmemoList.size(); i++){
			if(OSSmemoList.get(i).getAlbum() > 0){
				File file = new File(OSSmemoList.get(i).getPath());
				boolean isNeedEncrypt = true;
				// With password_object 0 each album decides through isNeedEncrypt. Any other
				// value, including the default 1, treats every album as needing encryption.
				if(setting.getInt("password_object", 1) == 0)     //--------------------------------对相册加密
	   				isNeedEncrypt = mAlbumDatabase.isNeedEncrypt(OSSmemoList.get(i).getAlbum());
				
				if(!encrypt||!isNeedEncrypt){
					// A name without a dot counts as encrypted and one with a dot as plain. A file
					// is renamed only when it is not yet in the target state, so repeated runs
					// leave it alone.
					if(!file.getName().contains(".")){
		   				File newFile = new File(file.getParent(),Encryption.desEncrypt(file.getName()));
		       	    	file.renameTo(newFile);
		       	    	// Moves the backup record from its old path to the renamed file's path.
		       	    	bMemoService.UpdateOssPhotoBackup(newFile.getPath(), OSSmemoList.get(i).getPath());
		   			}
				}else{  //----------------------------------仅当相册需加密且文件名里有.的才加密
		   			if(file.getName().contains(".")){
		   				File newFile = new File(file.getParent(),Encryption.encrypt(file.getName()));
		       	    	file.renameTo(newFile);
		       	    	bMemoService.UpdateOssPhotoBackup(newFile.getPath(), OSSmemoList.get(i).getPath());
		   			}
				}
			}
		}
		
		
		
		
		
		
		List<Photo> list = mPhotoDatabase.findAllPhotos();
		// stopSelf doesn't end this call. With an empty list the loop below simply doesn't run.
		if(list.size() < 1) {
			this.stopSelf();
		}
			
		for(int i =0; i < list.size(); i++){
			try {
				Photo mPhoto = list.get(i);
				File file = new File(mPhoto.getPath());
				boolean isNeedEncrypt = true;
				if(setting.getInt("password_object", 1) == 0)     //--------------------------------对相册加密
					isNeedEncrypt = mAlbumDatabase.isNeedEncrypt(mPhoto.getAlbum());
				
				if(!encrypt||!isNeedEncrypt){
	   				// Photos of type 1 are never renamed in either direction.
	   				if(!file.getName().contains(".")&&mPhoto.getType()!=1){
	   					File newFile = new File(file.getParent(),Encryption.desEncrypt(file.getName()));
	   					file.renameTo(newFile);
	   					mPhoto.setPath(newFile.getPath());
						mPhotoDatabase.updatePhoto(mPhoto);
	   					// After decrypting, the plain file is copied to the photo's old path, the
	   					// same path the encrypt branch deletes.
	   					copy(mPhoto.getPath(),mPhoto.getOldPath());
	   				}
	   			}else{  //----------------------------------仅当相册需加密且文件名里有.的才加密
	   				if(file.getName().contains(".")&&mPhoto.getType()!=1){
	   					File newFile = new File(file.getParent(),Encryption.encrypt(file.getName()));
	       	   	    	// This fails only if the rename failed and no file exists under the new
	       	   	    	// name. An existing target counts as already done.
	       	   	    	if(!file.renameTo(newFile)&&!newFile.exists())
	       	   	    		throw new IOException("rename failed: " + file.getPath());
	       	   	    	mPhoto.setPath(newFile.getPath());
	       	   	    	mPhotoDatabase.updatePhoto(mPhoto);
	   					// Removes the copy at the old path, which the decrypt branch recreates
	   					// with copy.
	   					delete(mPhoto.getOldPath());
	   				}
	   			}
			 
			}catch(Exception e) {
				Utils.i(e.toString());
			}

			// This check sits outside the try, so the service stops after the last photo even when
			// that photo failed. Earlier failures only skip their own photo.
			if(i == list.size() -1)
				this.stopSelf();
		}		
	}
	private void copy(String path , String oldPath){
		FileChannel in = null;
	    FileChannel out = null;
	    FileInputStream fis = null;
	    FileOutputStream fos = null ;
	    try {
	        fis = new FileInputStream(new File(path));
	        fos = new FileOutputStream(new File(oldPath));
	        in = fis.getChannel();//得到对应的文件通道
	        out = fos.getChannel();//得到对应的文件通道
	        // Copies the whole file in one channel transfer from offset 0.
	        in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
	    } catch (Exception e) {
	        e.printStackTrace();
	    }finally{
	        // The media scanner is notified even when the copy failed.
	        refreshFile(oldPath);
	        try {
	            fis.close();
	            in.close();
	            fos.close();
	            out.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}
	 private void delete(String oldPath){
	        try
	        {
	            File file = new File(oldPath);
	            if((file != null)&&(file.exists()))
	                file.delete();
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	        finally{
	            refreshFile(oldPath);
	        }
	    }
	    /**
	     * Broadcasts a scan request for the path so the media store picks up the file's creation
	     * or removal.
	     */
	    private void refreshFile(String oldPath){
	        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
	                Uri.fromFile(new File(oldPath)));
	        sendBroadcast(intent);
	    }
}
