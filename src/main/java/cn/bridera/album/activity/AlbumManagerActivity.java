/*
 * Lists the top-level albums from AlbumDatabase in a drag-sortable list and reloads them in
 * onResume. Dragging an item rewrites every album's stored position in list order. Tapping an item
 * sends it to a password check, the second-level manager or the album editor. The add button
 * inserts a new album after the largest id and reloads the list. album_list is the list handed to
 * the adapter, so each change clears, refills or reorders it in place and then calls
 * notifyDataSetChanged.
 */
package cn.bridera.album.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.bridera.album.R;
import cn.bridera.album.adapter.AlbumManagerListViewAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.view.FullSizeDragSortListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级相册管理：拖动排序、添加相册、打开相册编辑；有二级相册的相册打开AlbumTwoManagerActivity
 */
public class AlbumManagerActivity extends BaseActivity {
	private AlbumDatabase mAlbumDatebase;
	private AlbumManagerListViewAdapter mAdapter;
	private DragSortController mController;
	private FullSizeDragSortListView selectedListView;
	private List<Album> album_list;
	private SharedPreferences setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_manager);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		mAlbumDatebase = new AlbumDatabase(AlbumManagerActivity.this);
		album_list = new ArrayList<Album>();

		selectedListView = (FullSizeDragSortListView) findViewById(R.id.selected_listview);
		// The controller starts a drag as soon as a finger goes down on the view with id drager.
		// It is set as both the float-view manager and the touch listener so that it sees those
		// touches.
		mController = new DragSortController(selectedListView);
		mController.setDragHandleId(R.id.drager);
		mController.setSortEnabled(true);
		mController.setDragInitMode(DragSortController.ON_DOWN);
		selectedListView.setFloatViewManager(mController);
		selectedListView.setOnTouchListener(mController);
		selectedListView.setDragEnabled(true);

		mAdapter = new AlbumManagerListViewAdapter(this, album_list);
		selectedListView.setAdapter(mAdapter);
		selectedListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// A drop back on the same row changes nothing, so the database writes are skipped.
				if (from != to) {
					positionCard(from, to);
				}
			}
		});
		selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Album album = album_list.get(position);
				// 加密相册先验证密码（与AlbumTwoManagerActivity相同的条件），验证后进入编辑
				if (!TextUtils.isEmpty(setting.getString("password", ""))
						&& setting.getInt("password_object", 1) == 0
						&& album.getPassword() == 1) {
					// The verifier is chosen by password_type: 0 gives the text screen, anything
					// else the gesture screen. Action "3" makes the verifier open
					// AlbumEditActivity with this album once the password is accepted.
					Intent intent = null;
					if (setting.getInt("password_type", 1) == 0) {
						intent = new Intent(AlbumManagerActivity.this, TextPasswordVerifyActivity.class);
					} else {
						intent = new Intent(AlbumManagerActivity.this, GesturePasswordVerifyActivity.class);
					}
					intent.setAction(String.valueOf(3));
					intent.putExtra("album", album);
					startActivity(intent);
				} else if (mAlbumDatebase.findAllTWOAlbum(album.getCreatetime()).size() > 0) {
					// Albums with at least one second-level album go to the second-level manager,
					// keyed by their createtime.
					Intent intent = new Intent(AlbumManagerActivity.this, AlbumTwoManagerActivity.class);
					intent.putExtra("createtimes", album.getCreatetime());
					intent.putExtra("postions", 2);
					startActivity(intent);
				} else {
					Intent intent = new Intent(AlbumManagerActivity.this, AlbumEditActivity.class);
					intent.putExtra("album", album);
					intent.putExtra("postions", 1);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 列表中最大的id，新相册的位置在它之后
	 */
	private int getMaxID(List<Album> albums) {
		// Returns 0 for an empty list, so the first album gets id 1. For ids 1, 4 and 2, the next
		// album gets 5.
		int max = 0;
		for (Album album : albums) {
			if (album.getId() > max) {
				max = album.getId();
			}
		}
		return max;
	}

	/**
	 * 把from处的相册移到to，然后按新顺序重写每个相册的position
	 */
	private void positionCard(int from, int to) {
		// Example: moving from 0 to 2 in [A, B, C] gives [B, C, A], and the loop then stores
		// positions 0, 1 and 2 for B, C and A.
		Album card = album_list.remove(from);
		album_list.add(to, card);
		mAdapter.notifyDataSetChanged();
		// Every album is rewritten, not just the moved one, because every row between from and to
		// shifts by one.
		for (int i = 0; i < album_list.size(); i++) {
			Album album = album_list.get(i);
			album.setPosition(i);
			mAlbumDatebase.updatePostions("album", album);
		}
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_add:
			View parent = LayoutInflater.from(this).inflate(R.layout.dialog_create_album, null);
			final EditText album_name_text = (EditText) parent
					.findViewById(R.id.dialog_create_album_name_edittext);
			final AlertDialog dialog = new AlertDialog.Builder(this).setView(parent)
					.setTitle(R.string.dialog_create_album_title)
					.setMessage(R.string.dialog_create_album_message)
					.setPositiveButton(R.string.confirm, null)
					.setNegativeButton(R.string.cancel, null).create();
			dialog.show();
			// The positive button's listener is replaced after show(), since getButton only
			// returns the button once the dialog is shown. This way an empty name sets an error
			// and keeps the dialog open instead of dismissing it.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String album_name = album_name_text.getText().toString().trim();
							if (!TextUtils.isEmpty(album_name)) {
								// The list is reloaded from the database rather than appended to,
								// so the new album shows in whatever order findAllAlbum returns.
								mAlbumDatebase.insertAlbum(getMaxID(album_list) + 1, album_name);
								album_list.clear();
								album_list.addAll(mAlbumDatebase.findAllAlbum());
								mAdapter.notifyDataSetChanged();
								dialog.dismiss();
							} else {
								album_name_text.setError(getString(R.string.album_not_null));
							}
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到这里都重新读取，编辑或验证界面里的修改随之显示
		mAlbumDatebase = new AlbumDatabase(AlbumManagerActivity.this);
		album_list.clear();
		album_list.addAll(mAlbumDatebase.findAllAlbum());
		mAdapter.notifyDataSetChanged();
	}
}
