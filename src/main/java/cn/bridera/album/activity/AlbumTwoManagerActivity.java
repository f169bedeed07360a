/*
 * Shows the albums stored under the `createtime` key passed in. `postion` 2 selects the "albumtwo"
 * database calls and any other value the "albumthree" calls. Rows can be reordered by drag, new
 * albums are added through a dialog, and tapping a row opens the editor directly or first a
 * password check. `album_list` is the one list the adapter reads. Each change is written to the
 * database, the list is updated in place, and the adapter is notified; `onResume` reloads the list
 * whenever the screen returns.
 */
package cn.bridera.album.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class AlbumTwoManagerActivity extends BaseActivity {
	/**
	 * Read from the "createtimes" extra (default 2) and passed to every find and insert call, so
	 * this screen only lists and creates albums under that key.
	 */
	long createtime;
	/**
	 * From the "postions" extra; 2 routes inserts, loads and position updates to the album-two
	 * calls, anything else to the album-three ones, and it is forwarded to the editor.
	 */
	int postion;
	private AlbumDatabase mAlbumDatebase;
	private AlbumManagerListViewAdapter mAdapter;
	private DragSortController mController;
	private FullSizeDragSortListView selectedListView;
	/**
	 * 0 is handed to setDragInitMode; in the drag-sort library that is the on-down mode, so a drag
	 * starts when the handle is pressed.
	 */
	private int dragStartMode = 0;
	private boolean sortEnabled = true;
	private boolean dragEnabled = true;
	/**
	 * Same object the adapter was built with; code only clears and refills it, never replaces it,
	 * so the adapter keeps showing current data.
	 */
	private List<Album> album_list;
	private SharedPreferences setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_manager);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		Intent intent = getIntent();
		createtime = intent.getLongExtra("createtimes", 2);
		postion = intent.getIntExtra("postions", 2);
		mAlbumDatebase = new AlbumDatabase(AlbumTwoManagerActivity.this);
		album_list = new ArrayList<Album>();

		selectedListView = (FullSizeDragSortListView) findViewById(R.id.selected_listview);
		mController = new DragSortController(selectedListView);
		// Only the view with id drager inside a row starts a drag.
		mController.setDragHandleId(R.id.drager);
		mController.setSortEnabled(sortEnabled);
		mController.setDragInitMode(dragStartMode);
		selectedListView.setFloatViewManager(mController);
		// The controller is also the touch listener, otherwise it would never see the gestures it
		// manages.
		selectedListView.setOnTouchListener(mController);
		selectedListView.setDragEnabled(dragEnabled);

		mAdapter = new AlbumManagerListViewAdapter(this, album_list);
		selectedListView.setAdapter(mAdapter);
		selectedListView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Dropping a row back where it started skips the reorder and its database writes.
				if (from != to) {
					positionCard(from, to);
				}
			}
		});
		selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Album album = album_list.get(position);
				// The verification screen is used only when all three hold: a password is saved,
				// password_object is 0 and the album's password flag is 1. For example, with a
				// saved password but password_object 1, the editor opens directly.
				if (TextUtils.isEmpty(setting.getString("password", ""))
						|| setting.getInt("password_object", 1) != 0
						|| album.getPassword() != 1) {
					Intent intent = new Intent(AlbumTwoManagerActivity.this,
							AlbumEditActivity.class);
					intent.putExtra("album", album_list.get(position));
					intent.putExtra("postions", postion);
					startActivity(intent);
				} else {
					Intent intent = null;
					// password_type 0 picks the text check and 1 the gesture check; 1 is also used
					// when nothing is stored.
					switch (setting.getInt("password_type", 1)) {
					case 0:
						intent = new Intent(AlbumTwoManagerActivity.this,
								TextPasswordVerifyActivity.class);
						break;
					case 1:
						intent = new Intent(AlbumTwoManagerActivity.this,
								GesturePasswordVerifyActivity.class);
						break;
					default:
						break;
					}
					intent.setAction(String.valueOf(3));
					intent.putExtra("album", album_list.get(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Copies every id into an array and scans it for the largest, which the add dialog turns into
	 * the new id. For example, ids 3, 7, 5 return 7 and the new album gets 8.
	 */
	private int getMaxID(List<Album> album_list2) {
		// no albums yet: the first new one gets id 1
		if (album_list2.isEmpty()) {
			return 0;
		}
		int[] postionarry = new int[album_list2.size()];
		for (int i = 0; i < album_list2.size(); i++) {
			postionarry[i] = album_list2.get(i).getId();
		}
		int pos = postionarry[0];
		for (int j = 0; j < postionarry.length; ++j) {
			if (pos < postionarry[j]) {
				pos = postionarry[j];
			}
		}
		return pos;
	}

	/**
	 * `to` is an index in the list after removal. From 1 to 3 in A,B,C,D: removing B gives A,C,D,
	 * and inserting at 3 gives A,C,D,B.
	 */
	private void positionCard(int from, int to) {
		Album card = album_list.get(from);
		card.setPosition(to);
		album_list.remove(from);
		album_list.add(to, card);
		mAdapter.notifyDataSetChanged();
		// Every album is renumbered to its index and written back, so stored positions always run
		// 0..n-1 in list order.
		for (int i = 0; i < album_list.size(); i++) {
			Album album = album_list.get(i);
			album.setPosition(i);
			if (postion == 2) {
				mAlbumDatebase.updatePostions("albumtwo", album);
			} else {
				mAlbumDatebase.updatePostions("albumthree", album);
			}
		}
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_add:

			AlertDialog.Builder builder = new AlertDialog.Builder(
					AlbumTwoManagerActivity.this);
			View parent = LayoutInflater.from(AlbumTwoManagerActivity.this).inflate(
					R.layout.dialog_create_album, null);
			final EditText album_name_text = (EditText) parent
					.findViewById(R.id.dialog_create_album_name_edittext);
			final DialogInterface.OnClickListener confirmListener;
			final AlertDialog createDialog = builder.setView(parent)
					.setTitle(R.string.dialog_create_album_title)
					.setMessage(R.string.dialog_create_album_message)
					.setPositiveButton(R.string.confirm,
							confirmListener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									String album_name = album_name_text
											.getText().toString();
									// Empty or whitespace-only names leave the dialog open with an
									// error on the field; the stored name is trimmed.
									if (!TextUtils.isEmpty(album_name)
											&& !TextUtils.isEmpty(album_name
													.trim())) {
										int pos = getMaxID(album_list);
										if (postion == 2) {
											mAlbumDatebase.insertAlbumTwo(pos + 1,
													album_name.trim(), System
															.currentTimeMillis(),
													createtime);
											// The list is reloaded from the database rather than
											// appended to, so it shows the new album in stored
											// order.
											album_list.clear();
											album_list.addAll(mAlbumDatebase
													.findAllTWOAlbum(createtime));
										} else {
											mAlbumDatebase
													.insertAlbumThree(
															pos + 1,
															album_name.trim(),
															System.currentTimeMillis(),
															createtime);
											album_list.clear();
											album_list.addAll(mAlbumDatebase
													.findAllThreeAlbum(createtime));
										}
										mAdapter.notifyDataSetChanged();
										dialog.dismiss();
									} else {
										album_name_text
												.setError(getResources()
														.getString(
																R.string.album_not_null));
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			createDialog.show();
			// Runs after show() because getButton returns null before that. Replacing the button's
			// listener stops AlertDialog's automatic dismiss, so only a valid name closes the
			// dialog.
			createDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmListener.onClick(createDialog,
									DialogInterface.BUTTON_POSITIVE);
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
		// Reloading here picks up changes made in the editor or verification screens.
		mAlbumDatebase = new AlbumDatabase(AlbumTwoManagerActivity.this);
		album_list.clear();
		if (postion == 2) {
			album_list.addAll(mAlbumDatebase.findAllTWOAlbum(createtime));
		} else {
			album_list.addAll(mAlbumDatebase.findAllThreeAlbum(createtime));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
