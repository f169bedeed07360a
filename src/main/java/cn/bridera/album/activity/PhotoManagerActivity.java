/*
 * Shows one album's photos in two grids that share one photo list and one selection array: a
 * selection grid for picking photos and a drag grid for reordering them. The click handler runs
 * the actions on the selected photos: select all, share, move to another screen, delete on a
 * background task, or send type-0 photos to the compound screen. While the drag grid is in edit
 * mode, every button and the back key only leave edit mode. Dragging reorders the ids array, and
 * leaving edit mode writes the saved number sequence back against the new id order, then reloads
 * the list and rebuilds the parallel arrays.
 */
package cn.bridera.album.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.bridera.album.R;
import cn.bridera.album.adapter.PhotoAdapter;
import cn.bridera.album.adapter.PhotoAdapter2;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class PhotoManagerActivity extends BaseActivity {

	private PhotoDatabase mPhotoDatabase;
	/**
	 * Every reload clears and refills this same list object instead of assigning a new one, so
	 * both adapters keep working from one list instance.
	 */
	private List<Photo> mPhotoList;

	private PhotoAdapter mPhotoAdapter;
	/**
	 * Feeds the drag grid; the selection grid uses the first adapter, and both get the same list
	 * and selection array.
	 */
	private PhotoAdapter2 mPhotoAdapter2;

	private AlbumApplication app;
	/** 记录选中项 */
	private boolean[] selected;

	/**
	 * Selection grid; only one of the two grids is visible at a time, toggled by the drag button
	 * and by stopEditMode.
	 */
	private DynamicGridView mGridView;
	private DynamicGridView mGridView2;
	/** 相册 */
	private Album album;
	/** 当前照片的位子 */
	private int position = -1;
	/** 选中相册全选按钮*/
	private Button mSelect;
	/**
	 * Both lists are filled in the same order, and deletePhoto pairs them by index, so they must
	 * stay the same length.
	 */
	private List<Photo> mSelectedPhotoList = new ArrayList<Photo>();
	private List<String> mSelectedPhotoPathList = new ArrayList<String>();
	/**
	 * Set by the move, delete and share scans when any photo is selected, and reset to false after
	 * each action.
	 */
	private boolean isSelected = false;

	private AlertDialog dialog;
	//所选相册中照片的九宫格位
	private int[] numbers;
	//所选相册中照片的ID
	private int[] ids;
	//由上一界面传入，移动照片时再传给移动界面
	private int index;
	String[] names;
	int postions=0;
	/**
	 * Set by a drag reorder; stopEditMode writes numbers to the database only when this is true.
	 */
	private boolean isEdit = false;
	/** 判断当前是否处于编辑状态 */
	boolean idEditpostion  = false;
	/**
	 * Reads the album and the tapped position from the intent, loads the photos, seeds the
	 * selection, then builds both grids and the drag listeners.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_manager);


		Intent intent = getIntent();
		album = (Album) intent.getSerializableExtra("album");
		// 当前点击图片的位置
		position = intent.getIntExtra("position", -1);
		// Defaults to 1 and is only passed on to the move screen.
		index = intent.getIntExtra("index", 1);


		mSelect = (Button) findViewById(R.id.button_select);

		mPhotoDatabase = new PhotoDatabase(this);
		mPhotoList = mPhotoDatabase.findAllByAlbum(album.getCreatetime());
		// The selection array is sized once here; later reloads clear its entries but keep its
		// length.
		selected = new boolean[mPhotoList.size()];


		// Preselects the tapped photo, or the first photo when no position was passed; an empty
		// album starts with nothing selected.
		if (position != -1) {
			selected[position] = true;
		}
		else {
			if (mPhotoList.size() > 0)
				selected[0] = true;
		}
		
		// 刷新顺序
		numbers = new int[mPhotoList.size()];
		ids = new int[mPhotoList.size()];
		// numbers and ids mirror mPhotoList order: numbers keeps the slot order, and ids is
		// permuted by drags.
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = mPhotoList.get(i).getNumber();
			ids[i] = mPhotoList.get(i).getId();
		}

		mGridView = (DynamicGridView) findViewById(R.id.photo_manage_gridview);
		mGridView2 = (DynamicGridView) findViewById(R.id.photo_manage_gridview2);

		app = (AlbumApplication) getApplication();
		mPhotoAdapter = new PhotoAdapter(PhotoManagerActivity.this, mPhotoList,
				selected, app.getSize(), 3);
		mPhotoAdapter2 = new PhotoAdapter2(PhotoManagerActivity.this, mPhotoList,
				selected, app.getSize(), 3);
		
		mGridView.setAdapter(mPhotoAdapter);
		mGridView2.setAdapter(mPhotoAdapter2);
		// The screen starts in selection mode with the drag grid hidden.
		mGridView2.setVisibility(View.INVISIBLE);
		mGridView.setVisibility(View.VISIBLE);

		mGridView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
            	// Clears the selection and rebuilds ids from list order before dragging, so drag
            	// positions match ids indexes.
            	cancelSelected();
                mGridView2.startEditMode(position);
                return true;
            }
		});

		mGridView2.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position){
                Utils.i("drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition){
                Utils.i("onDragPositionsChanged");
                isEdit = true;
                // Moving down shifts the ids in between up by one: for example, ids [10,20,30,40]
                // with a move from 0 to 2 gives [20,30,10,40].
                if (oldPosition < newPosition) {
	                int temp = ids[oldPosition];
					for (int i = oldPosition; i < newPosition; i++) {
						ids[i] = ids[i + 1];
					}
					ids[newPosition] = temp;
                } else if (oldPosition > newPosition){
	                int temp = ids[oldPosition];
					for (int i = oldPosition; i > newPosition; i--) {
						ids[i] = ids[i - 1];
					}
					ids[newPosition] = temp;
                }
            }
        });
	}

	@Override
	protected void onResume () {
		super.onResume();

	}

	@Override
	protected void onPause () {
		super.onPause();

	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back first leaves drag mode, which saves any new order, and only closes the screen
			// when not dragging.
			if (mGridView2.isEditMode()) {
				stopEditMode();
 			}
			else {
				finish();
			}

			return true;
		}
		else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/** 触发方法，提供所有按钮的响应事件 */
	public void click (View view) {
		/** 获取全部photo列表大小 */
		int count;
		switch (view.getId()) {
			// 返回相册列表
			case R.id.button_back:
				if (mGridView2.isEditMode()) {
					stopEditMode();
				}
				else {
					finish();
				}

				break;
			// 进入拖拽模式
			case R.id.button_drag:
				
				// The drag button toggles: the first press shows the drag grid and enters edit
				// mode, and the second press saves and returns.
				if (!idEditpostion) {
					mGridView.setVisibility(View.INVISIBLE);
					mGridView2.setVisibility(View.VISIBLE);
					cancelSelected();
					mGridView2.startEditMode();
					idEditpostion = true ;
				}else {
					stopEditMode();
				}
				break;
			// 全选按钮，改成取消全选
			case R.id.button_select:
				if (mGridView2.isEditMode()) {
					stopEditMode();
				}
				else {
					// Compares the button label with the localized "select all" text, so the label
					// itself holds the toggle state.
					final boolean flag = getString(R.string.select_all).equals(mSelect.getText().toString());
					for (int i = 0; i < selected.length; i++) {
						selected[i] = flag? true:false;

					}
					mSelect.setText(flag? R.string.deselect_all : R.string.select_all);
					// Only the selection adapter is refreshed, since the drag grid is hidden here.
					mPhotoAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.button_share:
				if (mGridView2.isEditMode()) {
					stopEditMode();
				}
				else {
					share();
				}
				break;
			// 移动选择图片
			case R.id.button_move:
				if (mGridView2.isEditMode()) {
					stopEditMode();
				}
				else {
					count = mPhotoList.size();
					mSelectedPhotoList.clear();
					mSelectedPhotoPathList.clear();
					for (int i = 0; i < count; i++) {
						// Reads the adapter's selection array; all three scans index it by list
						// position.
						if (mPhotoAdapter.getSelected()[i]) {
							mSelectedPhotoList.add(mPhotoList.get(i));
							mSelectedPhotoPathList.add(mPhotoList.get(i).getPath());
							isSelected = true;
						}
					}
					if (isSelected) {
						Intent intent = new Intent(this, PhotoMoveActivity.class);
						intent.putExtra("album", album);
						intent.putExtra("createtime", album.getCreatetime());
						intent.putExtra("index", index);
						intent.putExtra("SelectedPhotoList", (Serializable) mSelectedPhotoList);
						intent.putStringArrayListExtra("SelectedPhotoPathList", (ArrayList<String>) mSelectedPhotoPathList);
						// The result for 1001 reloads the album in onActivityResult.
						startActivityForResult(intent, 1001);
					}
					else {
						Utils.toast(this, R.string.select_no_photos);
					}
					isSelected = false;
				}
				break;
			// 删除选择图片
			case R.id.button_delete:
				if (mGridView2.isEditMode()) {
					stopEditMode();
				}
				else {
					count = mPhotoList.size();
					mSelectedPhotoList.clear();
					mSelectedPhotoPathList.clear();
					for (int i = 0; i < count; i++) {
						if (mPhotoAdapter.getSelected()[i]) {
							mSelectedPhotoList.add(mPhotoList.get(i));
							mSelectedPhotoPathList.add(mPhotoList.get(i).getPath());
							Utils.i(new File(mPhotoList.get(i).getPath()).getName());
							isSelected = true;
						}
					}
					if (isSelected) {
						new AlertDialog.Builder(PhotoManagerActivity.this)
								.setTitle(R.string.confirm_delelte)
								.setPositiveButton(R.string.delete_delete,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick (DialogInterface dialog, int which) {
												// Runs only after confirmation and deletes the lists
												// built by the scan above.
												deletePhoto();
											}
										}
								).setNegativeButton(R.string.cancel, null)
								.create()
								.show();
					}
					else {
						Utils.toast(this, R.string.select_no_photos);
					}
					isSelected = false;
				}
				break;
			// 选中的照片合成视频
			case R.id.button_compound:
				if (mGridView2.isEditMode()) {
					stopEditMode();
				}
				else {
					ArrayList<Photo> pictures = new ArrayList<Photo>();
					for (int i = 0; i < mPhotoList.size(); i++) {
						// Only selected photos of type 0 are collected; other types are skipped
						// even when selected.
						if (mPhotoAdapter.getSelected()[i] && mPhotoList.get(i).getType() == 0) {
							pictures.add(mPhotoList.get(i));
						}
					}
					if (pictures.size() > 0) {
						Intent intent = new Intent(this, CompoundDragAndSortActivity.class);
						intent.putExtra("list", pictures);
						// onActivityResult only reacts to 1001, so nothing reloads when this
						// screen returns.
						startActivityForResult(intent, 1025);
					}
					else {
						Utils.toast(this, R.string.select_no_photos);
					}
				}
				break;
		}

	}

	/** 删除被选中照片 */
	@SuppressLint("InflateParams")
	void deletePhoto () {
		// A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
		dialog = new AlertDialog.Builder(PhotoManagerActivity.this)
				.setTitle(R.string.moving)
				.setMessage(R.string.please_wait_when_moving)
				.setCancelable(false)
				.create();
		dialog.show();

		new AsyncTask<Void, String, Boolean>() {

			@Override
			protected Boolean doInBackground (Void... params) {
				int count = mSelectedPhotoPathList.size();
				for (int i = 0; i < count; i++) {
					File oldFile = new File(mSelectedPhotoPathList.get(i));
					// Removes the database row by path and type, then the file; index i pairs each
					// path with the photo of the same position.
					mPhotoDatabase.deletePhotoByPath(oldFile.getPath(), mSelectedPhotoList.get(i).getType());
					oldFile.delete();
				}

				return null;
			}

			@Override
			protected void onPostExecute (Boolean result) {
				super.onPostExecute(result);
				dialog.dismiss();

				Utils.toast(PhotoManagerActivity.this, R.string.complete_moving);
				mPhotoList.clear();
				mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));
				for (int i = 0; i < selected.length; i++) {
					selected[i] = false;
				}
				mPhotoAdapter2.clear();
				mPhotoAdapter2.add(mPhotoList);
				mPhotoAdapter.clear();
				mPhotoAdapter.add(mPhotoList);
				numbers = new int[mPhotoList.size()];
				ids = new int[mPhotoList.size()];
				for (int i = 0; i < numbers.length; i++) {
					numbers[i] = mPhotoList.get(i).getNumber();
					ids[i] = mPhotoList.get(i).getId();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Leaves drag mode and, after a reorder, saves it, reloads, and shows the selection grid
	 * again.
	 */
	private void stopEditMode() {
		mGridView2.stopEditMode();
		if (isEdit) {
			isEdit = false;
			for (int i = 0; i < mPhotoList.size(); i++) {
				// Pairs slot numbers with the dragged ids: numbers [1,2,3,4] with ids
				// [20,30,10,40] give id 20 number 1, id 30 number 2 and id 10 number 3.
				mPhotoDatabase.updatePhotoNumber(ids[i], numbers[i]);
				Utils.i("调整后 id : " + ids[i] + "  number:" + numbers[i] );
			}
			mPhotoList.clear();
			// Reloads in the saved order so list positions match the new numbers before the arrays
			// are rebuilt.
			mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));
			for (int i = 0; i < selected.length; i++) {
				selected[i] = false;
			}
			mPhotoAdapter2.clear();
			mPhotoAdapter2.add(mPhotoList);
			mPhotoAdapter.clear();
			mPhotoAdapter.add(mPhotoList);
			numbers = new int[mPhotoList.size()];
			ids = new int[mPhotoList.size()];
			for (int i = 0; i < numbers.length; i++) {
				numbers[i] = mPhotoList.get(i).getNumber();
				ids[i] = mPhotoList.get(i).getId();
			}
		}
		mGridView2.setVisibility(View.INVISIBLE);
		mGridView.setVisibility(View.VISIBLE);
		idEditpostion = false;
	}

	/** 取消所有项目的选择状态 */
	private void cancelSelected() {
		// Besides clearing the selection, this refills both adapters and resets ids to list order,
		// which drops any order that was dragged but not saved.
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		mPhotoAdapter.clear();
		mPhotoAdapter.add(mPhotoList);
		mPhotoAdapter2.clear();
		mPhotoAdapter2.add(mPhotoList);
		numbers = new int[mPhotoList.size()];
		ids = new int[mPhotoList.size()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = mPhotoList.get(i).getNumber();
			ids[i] = mPhotoList.get(i).getId();
		}
	}


	/** 分享邮件 */
	private void share () {

		ArrayList<Uri> imageUris = new ArrayList<Uri>();

		int emailCount = mPhotoList.size();
		mSelectedPhotoPathList.clear();
		for (int i = 0; i < emailCount; i++) {
			if (mPhotoAdapter.getSelected()[i]) {
				// Collects a file URI for each selected photo for the share intent.
				imageUris.add(Uri.fromFile(new File(mPhotoList.get(i).getPath())));
				isSelected = true;
			}
		}

		if (isSelected) {
			sendEmail(imageUris);
		}
		else {
			Utils.toast(this, R.string.select_no_photos);
		}
		isSelected = false;
	}

	/** 调用默认软件发送邮件 */
	private void sendEmail (ArrayList<Uri> imageUris) {
		// Sends several images through the system chooser; the email fields are set empty and the
		// stream list holds the photos.
		Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
		email.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		email.putExtra(android.content.Intent.EXTRA_CC, "");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		email.putExtra(android.content.Intent.EXTRA_TEXT, "");
		email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		email.setType("image/*");
		startActivity(Intent.createChooser(email, getString(R.string.share_to)));

	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1001: {
				// A null result means the move screen returned nothing, so the list is left as it
				// is.
				if (data != null) {
					// This local database object is used only for this reload.
					PhotoDatabase mPhotoDatabase = new PhotoDatabase(PhotoManagerActivity.this);
					mPhotoList.clear();

					mPhotoList.addAll(mPhotoDatabase.findAllByAlbum(album.getCreatetime()));
					for (int i = 0; i < selected.length; i++) {
						selected[i] = false;
					}
					mPhotoAdapter.clear();
					mPhotoAdapter.add(mPhotoList);
					mPhotoAdapter2.clear();
					mPhotoAdapter2.add(mPhotoList);
					numbers = new int[mPhotoList.size()];
					ids = new int[mPhotoList.size()];
					for (int i = 0; i < numbers.length; i++) {
						numbers[i] = mPhotoList.get(i).getNumber();
						ids[i] = mPhotoList.get(i).getId();
					}
				}
				break;
			}
		}
	}
}
