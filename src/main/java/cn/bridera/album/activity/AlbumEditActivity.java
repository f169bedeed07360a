/*
 * Lets the user rename, re-cover, set playback for, or delete one album passed in the launching
 * intent. The integer extra "postions" picks the album's table: 1 for "album", 2 for "albumtwo", 3
 * for "albumthree". onCreate fills the name field and password checkbox from the passed album.
 * onResume reloads the album from its table each time the screen returns, so changes made in the
 * cover screen show, and then resolves the 35dp cover thumbnail. Deleting also removes nested
 * albums, found by the parent's creation time, together with photos.
 */
package cn.bridera.album.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumEditActivity extends BaseActivity {
	private EditText mAlbumName;
	private CheckBox mCheckbox;
	private Album album;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	private ImageView cover;
	private TextView mHeaderTitle;
	private AlbumDatabase mAlbumDatabase;
	private PhotoDatabase mPhotoDatabase;
	/**
	 * Table level from the intent, 1 when the extra is absent; values other than 1 to 3 match no
	 * update, delete or reload branch.
	 */
	int postion;
	/**
	 * Built-in covers used when no cover file is found; album ids 1 to 6 map to indexes 0 to 5.
	 */
	private int[] coverId = { R.drawable.cover_personal, R.drawable.cover_family,
			R.drawable.cover_scenery, R.drawable.cover_baby, R.drawable.cover_business, R.drawable.cover_private };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_edit);
		mAlbumDatabase = new AlbumDatabase(this);
		mPhotoDatabase=new PhotoDatabase(this);
		Intent intent = getIntent();
		album = (Album) intent.getSerializableExtra("album");
		// The key "postions" must match what launchers put; the same key is forwarded to the cover
		// and play screens below.
		postion = intent.getIntExtra("postions", 1);
		cover = (ImageView) findViewById(R.id.album_edit_cover_imageview);

		// The thumbnail view is forced to a 35dp square, matching the bitmap max size set in
		// onResume.
		ViewGroup.LayoutParams params = cover.getLayoutParams();
		params.height = Utils.dipToPX(this, 35);
		params.width = Utils.dipToPX(this, 35);
		cover.setLayoutParams(params);

		mBitmapUtils = Utils.getBitmapUtils(this);
		mDisplayConfig = Utils.getBitmapDisplayConfig();
		mDisplayConfig.setAutoRotation(true);

		mHeaderTitle = (TextView) findViewById(R.id.activity_head_title_textview);
		mHeaderTitle.setText(album.getName());

		mAlbumName = (EditText) findViewById(R.id.album_edit_name_text);
		mAlbumName.setText(album.getName());
		// Puts the cursor after the last character of the name.
		mAlbumName.setSelection(album.getName().length());

		mCheckbox = (CheckBox) findViewById(R.id.album_edit_code_checkbox);
		// Shows the password flag (1 means set); the complete button saves only the name, not this
		// checkbox.
		mCheckbox.setChecked(album.getPassword() == 1);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		case R.id.button_complete: {
			String newName = mAlbumName.getText().toString();
			// An empty field leaves the screen without saving anything.
			if (TextUtils.isEmpty(newName)) {
				finish();
				return;
			} else {
				// Whitespace-only input such as "   " keeps the screen open with an error on the
				// field.
				if(TextUtils.isEmpty(newName.trim())){
					mAlbumName.setError(getResources().getString(R.string.album_not_null));
					return;
				}
				// The trimmed name is written to the table for this level, with the row matched by
				// creation time and id.
				if(postion==1){
					mAlbumDatabase.updateAlbumName("album", newName.trim(), album.getCreatetime(), album.getId());
				}else if(postion==2){
					mAlbumDatabase.updateAlbumName("albumtwo", newName.trim(), album.getCreatetime(), album.getId());
				}else if(postion==3){
					mAlbumDatabase.updateAlbumName("albumthree", newName.trim(), album.getCreatetime(), album.getId());
				}
			}
		}
			finish();
			break;
		case R.id.album_edit_cover:
			// Passes the album and its level so the cover screen edits the same row; onResume
			// reloads it on return.
			Intent cover=new Intent(this,CoverSettingActivity.class);
			cover.putExtra("album", album);
			cover.putExtra("postions", postion);
			startActivity(cover);
			break;
		case R.id.album_edit_play_setting:
			Intent intent=new Intent(this,PlaySettingActivity.class);
			intent.putExtra("album", album);
			intent.putExtra("postions", postion);
			startActivity(intent);
			break;
		case R.id.album_edit_button_delete:
			new AlertDialog.Builder(this).setTitle(R.string.dialog_delete_album_title)
					.setMessage(R.string.dialog_delete_album_message)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Level one: for each level-two child, its level-three children and
							// their photos are deleted before the level-two row itself.
							if(postion==1){
								mAlbumDatabase = new AlbumDatabase(AlbumEditActivity.this);
								List<Album> albumTwo_list = new ArrayList<Album>();
								albumTwo_list.addAll(mAlbumDatabase.findAllTWOAlbum(album.getCreatetime()));
								if(albumTwo_list.size()>0){
									for(int i=0;i<albumTwo_list.size();i++){
										mAlbumDatabase = new AlbumDatabase(AlbumEditActivity.this);
										List<Album> albumThree_list = new ArrayList<Album>();
										albumThree_list.addAll(mAlbumDatabase.findAllThreeAlbum(albumTwo_list.get(i).getCreatetime()));
										if(albumThree_list.size()>0){
											for(int j=0;j<albumThree_list.size();j++){
												mAlbumDatabase.deleteAlbum("albumthree", albumThree_list.get(j).getCreatetime(), albumThree_list.get(j).getId());
												mPhotoDatabase.deletePhotoByAlbum(albumThree_list.get(j).getCreatetime());
											}
											mAlbumDatabase.deleteAlbum("albumtwo", albumTwo_list.get(i).getCreatetime(), albumTwo_list.get(i).getId());
										}else{
											mAlbumDatabase.deleteAlbum("albumtwo", albumTwo_list.get(i).getCreatetime(), albumTwo_list.get(i).getId());
											mPhotoDatabase.deletePhotoByAlbum(albumTwo_list.get(i).getCreatetime());
										}
									}
									// The parent row is removed only after all its children.
									mAlbumDatabase.deleteAlbum("album", album.getCreatetime(), album.getId());
								}else{
									mAlbumDatabase.deleteAlbum("album", album.getCreatetime(), album.getId());
									mPhotoDatabase.deletePhotoByAlbum(album.getCreatetime());
								}
								
							}else if(postion==2){
								// Level two: removes its own row and photos, then every
								// level-three album whose parent creation time matches.
								mAlbumDatabase.deleteAlbum("albumtwo", album.getCreatetime(), album.getId());
								mPhotoDatabase.deletePhotoByAlbum(album.getCreatetime());
								
								mAlbumDatabase = new AlbumDatabase(AlbumEditActivity.this);
								List<Album> albumThree_list = new ArrayList<Album>();
								albumThree_list.addAll(mAlbumDatabase.findAllThreeAlbum(album.getCreatetime()));
								if(albumThree_list.size()>0){
									for(int i=0;i<albumThree_list.size();i++){
										mAlbumDatabase.deleteAlbum("albumthree", albumThree_list.get(i).getCreatetime(), albumThree_list.get(i).getId());
										mPhotoDatabase.deletePhotoByAlbum(albumThree_list.get(i).getCreatetime());
									}
								}
							}else if(postion==3){
								// Level three has no nested albums, so only its row and photos go.
								mAlbumDatabase.deleteAlbum("albumthree", album.getCreatetime(), album.getId());
								mPhotoDatabase.deletePhotoByAlbum(album.getCreatetime());
							}
							// Closes the editor once the deletion has run; the cancel button has
							// no listener and only dismisses the dialog.
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).create().show();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads by creation time, so changes made in other screens since onCreate are shown.
		if(postion==1){
			album = mAlbumDatabase.findAlbumById(album.getCreatetime());
		}else if(postion==2){
			album = mAlbumDatabase.findAllTWOAlbumById("albumtwo", album.getCreatetime());
		}else if(postion==3){
			album = mAlbumDatabase.findAllTWOAlbumById("albumthree", album.getCreatetime());
		}
		String coverPath = album.getCover();
		// A null or empty path falls back to the built-in covers below.
		if (!TextUtils.isEmpty(coverPath)) {
			File file = new File(coverPath);
			if (file.exists()) {
				mDisplayConfig.setBitmapMaxSize(new BitmapSize(Utils.dipToPX(this, 35), Utils
						.dipToPX(this, 35)));
				mBitmapUtils.display(cover, coverPath, mDisplayConfig);
			} else {
				// Only the file name is kept, e.g. "/a/b/pic.jpg" gives "pic.jpg", and it is
				// looked up in two folders on external storage.
				String[] temp = coverPath.split("\\/");
				String old_album_path=Environment.getExternalStorageDirectory().getPath()+File.separator+".bridera"+File.separator+"album"+File.separator+temp[temp.length-1];
				String album_path=Environment.getExternalStorageDirectory().getPath()+File.separator+Environment.DIRECTORY_DCIM+File.separator+".bridera"+File.separator+"album"+File.separator+temp[temp.length-1];
				File old_afile = new File(old_album_path);
				File afile=new File(album_path);
				// The folder directly under external storage is tried first, then the one under
				// DCIM.
				if (old_afile.exists()) {//兼容老版本
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(
							Utils.dipToPX(this, 35), Utils.dipToPX(this, 35)));
					mBitmapUtils.display(cover, old_album_path, mDisplayConfig);
				} else if(afile.exists()){
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(Utils.dipToPX(this, 35), Utils
							.dipToPX(this, 35)));
					mBitmapUtils.display(cover, album_path, mDisplayConfig);
				}else{
					// E.g. id 3 gives index (3-1)%6 = 2, the scenery cover; ids from 7 up use the
					// default cover.
					if(album.getId()<7){
						cover.setImageResource(coverId[(album.getId()-1)%6]);
					}else{
						cover.setImageResource(R.drawable.cover_default);
					}
				}
			}
		} else {
			// Same id-to-cover mapping as when no cover file exists.
			if(album.getId()<7){
				cover.setImageResource(coverId[(album.getId()-1)%6]);
			}else{
				cover.setImageResource(R.drawable.cover_default);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void refreshAlbum(File file) {
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
