/*
 * Shows the photos of one album folder in a grid and lets the user mark and delete them. The
 * folder screen starts it with the folder's index under "position", its bucket name under "path"
 * and its Photo list under "photos", and the grid adapter works on that same list. Outside edit
 * mode a tap calls startDeleteAction and shows the delete bar; in edit mode taps flip marks, and
 * the select button marks all or none. Deleting removes each marked file and its media store row
 * and asks for a rescan. Leaving returns the position and remaining list as DELETE_IN_ALBUM.
 */
package cn.bridera.album.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.SystemAlbumAdapter;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统相册--查看系统相册中的照片
 * 
 */
public class SystemAlbumActivity extends BaseActivity {

	private GridView mGridView;

	private SystemAlbumAdapter mAdapter;

	/**
	 * Whether every item is marked; recomputed after each tap and flipped by the select button,
	 * whose label is set from it.
	 */
	private boolean selectAll = false;

	private Button selectBtn;

	/**
	 * 照片列表
	 */
	private ArrayList<Photo> list;

	/**
	 * Bucket display name passed in under "path"; only getData uses it, as the query argument.
	 */
	private String name;

	/**
	 * Index of this folder in the caller's folder list, sent back unchanged so the caller knows
	 * which entry to update.
	 */
	private int position;

	/**
	 * Delete bar, made visible on entering edit mode and hidden when it ends.
	 */
	private View deleteView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_system_album);
		selectBtn = (Button) this.findViewById(R.id.button_select);
		deleteView = this.findViewById(R.id.button_complete_layout);
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		name = intent.getStringExtra("path");
		// The same list object goes to the adapter, so clearing and refilling it after a delete
		// changes the grid without a new adapter.
		list = (ArrayList<Photo>) this.getIntent().getSerializableExtra(
				"photos");
		AlbumApplication app = (AlbumApplication) getApplication();
		mGridView = (GridView) this.findViewById(R.id.gridview);
		mAdapter = new SystemAlbumAdapter(this, list, app.getSize());
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first tap enters edit mode; later taps flip the tapped cell, reading its
				// current state from the check box view rather than from the map.
				if(!mAdapter.getEditStatus() ){
					mAdapter.startDeleteAction(position);
					deleteView.setVisibility(View.VISIBLE);
				} else {
					CheckBox cb = (CheckBox) view.findViewById(R.id.album_grid_checkbox);
					mAdapter.setSelectedAtPosition(position, !cb.isChecked());
				}
				
				// Starts true and drops to false at the first unmarked index, which expects the
				// map to hold keys 0 to size-1. For marks {0:true, 1:false} it ends false and the
				// button reads select all.
				selectAll = true;
				Map<Integer, Boolean> selected = mAdapter.getSelected();
				for(int i=0; i<selected.size(); i++) {
					if(!selected.get(i)) {
						selectAll = false;
						break;
					}
				}
				selectBtn.setText(selectAll?R.string.deselect_all:R.string.select_all);
				mAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * Handles the layout's buttons, chosen by view id.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			// Back first only leaves edit mode; a back outside edit mode hands the possibly
			// shortened list to the folder screen and finishes.
			if (mAdapter.getEditStatus()) {
				mAdapter.stopDeleteAction();
				mAdapter.notifyDataSetChanged();
				deleteView.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("photos", list);
				setResult(SystemAlbumFolderActivity.DELETE_IN_ALBUM, intent);
				finish();
			}
			break;
		case R.id.button_select:
			// Toggles between marking all and none; the label shows the action the next press will
			// take.
			selectAll = !selectAll;
			selectBtn.setText(selectAll ? R.string.deselect_all : R.string.select_all);
			mAdapter.setAllSelected(selectAll);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.button_delete:
			// Deleting needs at least one marked item; otherwise a toast is shown and no dialog
			// opens.
			boolean isSelected = false;
			Map<Integer, Boolean> selected = mAdapter.getSelected();
			for (int i = 0; i < selected.size(); i++) {
				if (selected.get(i)) {
					isSelected = true;
					break;
				}
			}
			if (!isSelected) {
				Utils.toast(this, R.string.select_no_photos);
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.newphoto_delete_delete)
						.setMessage(R.string.newphoto_delete_message)
						.setPositiveButton(R.string.delete,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										ArrayList<Photo> tempList = new ArrayList<Photo>();
										Map<Integer, Boolean> tempSelected = new HashMap<Integer, Boolean>();
										Map<Integer, Boolean> selected = mAdapter
												.getSelected();
										// i walks the old positions and m counts kept photos, so
										// the new selection map is keyed from zero. With 4 photos
										// marked at 1 and 2, photos 0 and 3 stay with keys 0 and
										// 1.
										for (int i = 0, m = 0; i < selected
												.size(); i++) {
											// Expects the list and the selection map to have the
											// same length and order.
											Photo photo = list.get(i);
											if (selected.get(i)) {
												File file = new File(photo
														.getPath());
												file.delete();
											    // Removes the media store row whose data column
											    // equals the file path, so the system gallery stops
											    // listing it.
											    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
											    		MediaStore.MediaColumns.DATA+"=?", new String[]{file.getPath()});
												// The file is already gone, so the rescan makes the
												// media scanner drop it.
												refreshAlbum(file);
											} else {
												tempList.add(photo);
												tempSelected.put(m, false);
												m++;
											}
										}

										// Refilled in place so the adapter and the list later
										// returned to the caller both lack the deleted photos.
										list.clear();
										list.addAll(tempList);

										mAdapter.stopDeleteAction();
										mAdapter.setSelected(tempSelected);
										mAdapter.notifyDataSetChanged();

										deleteView.setVisibility(View.GONE);
									}
								}).setNegativeButton(R.string.cancel, null)
						.create().show();

			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * The back key behaves like the back button; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mAdapter.getEditStatus()) {
				mAdapter.stopDeleteAction();
				mAdapter.notifyDataSetChanged();
				deleteView.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("photos", list);
				setResult(SystemAlbumFolderActivity.DELETE_IN_ALBUM, intent);
				finish();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * 查询数据库填充集合数据
	 */
	private void getData() {
		// Queries images whose bucket display name equals name, newest first, and adds those with
		// a nonzero file length. The display name becomes the path; the data column becomes both
		// old path and thumbnail.
		String[] tempProj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		Cursor tempCur = this.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempProj,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { name },
				MediaStore.Images.Media.DATE_TAKEN + " desc");

		if (tempCur != null && tempCur.getCount() > 0) {

			while (tempCur.moveToNext()) {
				String newPath = tempCur.getString(tempCur
						.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				String oldpath = tempCur.getString(tempCur
						.getColumnIndex(MediaStore.Images.Media.DATA));
				String thumbnail = tempCur.getString(tempCur
						.getColumnIndex(MediaStore.Images.Media.DATA));
				if (new File(oldpath).length() > 0) {
					Photo photo = new Photo();
					photo.setPath(newPath);
					photo.setOldPath(oldpath);
					photo.setThumbnail(thumbnail);
					list.add(photo);
				}

			}
		}
	}

	

	
	/**
	 * 刷新相册
	 * @param file
	 */
	private void refreshAlbum(File file) {
		// Asks the media scanner to rescan the given file's path.
		SystemAlbumActivity.this.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
