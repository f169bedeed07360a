/*
 * Shows the albums under a second-level album in a draggable grid, opening, editing, adding and
 * reordering them the same way as the first-level folder screen, but with the third-level database
 * calls. The title and the name passed on to the next screen join the parent name received as
 * "album_name" with this album's name. onCreate and onResume both load the list and build the ids,
 * numbers and createtimes arrays that match it by index; the drag listener moves entries only in
 * ids. stopEditMode writes the new order when a drag happened, and the add dialog inserts a row
 * and reloads everything.
 */
package cn.bridera.album.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.AlbumFolderTwoAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class AlbumFolderTwoActivity extends BaseActivity {
	DynamicGridView mGridView;
	private List<Album> album_list;
	private AlbumApplication app;
	private Album album;
	private int album_height;
	private int image_height;
	private int image_width;
	private AlbumFolderTwoAdapter folderAdapter;
	private AlbumDatabase mAlbumDatebase;
	TextView album_folder_title;
	/**
	 * Name of the parent album, taken from the "album_name" extra and used as the title prefix.
	 */
	String before_name;
	/**
	 * Set when a drag moves an item and cleared once stopEditMode has written the order.
	 */
	private boolean isEdit = false;
	private int[] ids;
	private int[] numbers;
	private Long[] createtimes;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_folder);
		Intent intent = getIntent();
		album = (Album) intent.getSerializableExtra("album");
		before_name = intent.getStringExtra("album_name");
		compute();
		mAlbumDatebase = new AlbumDatabase(this);
		album_list = new ArrayList<Album>();
		album_list.clear();
		// Children are found by the createtime of the album passed in the "album" extra.
		album_list.addAll(mAlbumDatebase.findAllThreeAlbum(album
				.getCreatetime()));
		album_folder_title = (TextView) findViewById(R.id.album_folder_title);
		// A parent named "A" and this album "B" give the title "A-B", which is also passed to each
		// opened child.
		album_folder_title.setText(before_name + "-" + album.getName());
		mGridView = (DynamicGridView) findViewById(R.id.album_folder_gridview);
		app = (AlbumApplication) getApplication();
		folderAdapter = new AlbumFolderTwoAdapter(this, album_list,
				album_height, image_height, image_width, 2);
		mGridView.setAdapter(folderAdapter);
		// The reorder arrays are built here and rebuilt after an insert and whenever onResume
		// reloads the list.
		numbers = new int[album_list.size()];
		ids = new int[album_list.size()];
		createtimes = new Long[album_list.size()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = album_list.get(i).getPosition();
			ids[i] = album_list.get(i).getId();
			createtimes[i] = album_list.get(i).getCreatetime();
		}
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap during edit mode only ends dragging and saves the order.
						if (mGridView.isEditMode()) {
							stopEditMode();
						} else {
							// Every item opens the same screen here; unlike the first-level grid,
							// no child count is checked.
							Intent intent = new Intent(
									AlbumFolderTwoActivity.this,
									AlbumThreeActivity.class);
							intent.putExtra("album", (Album) parent.getItemAtPosition(position));
							intent.putExtra("album_name", before_name + "-"
									+ album.getName());
							startActivity(intent);
						}

					}
				});
		mGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position, long id) {
						if (mGridView.isEditMode()) {
							stopEditMode();
						} else {
						Intent photomanage =new Intent(AlbumFolderTwoActivity.this,AlbumEditActivity.class);
							photomanage.putExtra("album", (Album) parent.getItemAtPosition(position));
							// The edit screen receives 3 here, where the first-level grid sends 2.
							photomanage.putExtra("postions",3);
						startActivity(photomanage);
						}
						return true;
					}

				});
		mGridView
				.setOnDragListener(new DynamicGridView.OnDragListener() {
					@Override
					public void onDragStarted(int position) {
						Utils.i("drag started at position " + position);
					}

					@Override
					public void onDragPositionsChanged(int oldPosition,
													   int newPosition) {
						Utils.i("onDragPositionsChanged");
						isEdit = true;
						// Moves one id and shifts the rest between: ids [10,11,12] dragged 2 to 0
						// gives [12,10,11]; 0 to 2 gives [11,12,10].
						if (oldPosition < newPosition) {
							int temp = ids[oldPosition];
							for (int i = oldPosition; i < newPosition; i++) {
								ids[i] = ids[i + 1];
							}
							ids[newPosition] = temp;
						} else if (oldPosition > newPosition) {
							int temp = ids[oldPosition];
							for (int i = oldPosition; i > newPosition; i--) {
								ids[i] = ids[i - 1];
							}
							ids[newPosition] = temp;
						}
					}
				});
	}

	/**
	 * Reloads on every return, so names or rows changed in other screens show here, and the arrays
	 * match the new list size.
	 */
	protected void onResume() {
		super.onResume();
		mAlbumDatebase = new AlbumDatabase(this);
		album_list.clear();
		album_list.addAll(mAlbumDatebase
				.findAllThreeAlbum(album.getCreatetime()));
		folderAdapter.clear();
		folderAdapter.add(album_list);
		numbers = new int[album_list.size()];
		ids = new int[album_list.size()];
		createtimes = new Long[album_list.size()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = album_list.get(i).getPosition();
			ids[i] = album_list.get(i).getId();
			createtimes[i] = album_list.get(i).getCreatetime();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back ends edit mode first and finishes only when not editing; the key event is always
		// consumed.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mGridView.isEditMode()) {
				stopEditMode();
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * Button handler; while editing, any of the three buttons only ends edit mode.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			if (mGridView.isEditMode()) {
				stopEditMode();
			} else {
				finish();
			}
			break;
		case R.id.button_add:
			if (mGridView.isEditMode()) {
				stopEditMode();
			} else {
			showInputDialog(getString(R.string.folder_create));
			}
			break;
			case R.id.button_drag:
			if  (mGridView.isEditMode()) {
				stopEditMode();
				}
				else {
				mGridView.startEditMode();
				}
				break;
		default:
			break;
		}
	}

	private void showInputDialog(String title) {
		final Dialog dialog = new Dialog(this, R.style.holo_dialog);
		View view = LayoutInflater.from(this)
				.inflate(R.layout.dialog_sync_info_eidt, null);
		dialog.setContentView(view);
		dialog.show();
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		titleTextView.setText(title);
		final EditText album_name_text = (EditText) view
				.findViewById(R.id.content);
		album_name_text.setInputType(InputType.TYPE_CLASS_TEXT);
		View btn_confirm = view.findViewById(R.id.confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String album_name = album_name_text.getText().toString();
				// Whitespace-only input counts as empty; the dialog stays open because dismiss is
				// reached only in the else branch.
				if (TextUtils.isEmpty(album_name)
						|| TextUtils.isEmpty(album_name.trim())) {
					album_name_text.setError(getResources().getString(
							R.string.album_not_null));
				} else {
					// One more than the largest id currently shown is passed, so ids [3,7] give 8
					// and an empty list gives 1.
					int pos = getMaxID(album_list);
					mAlbumDatebase.insertAlbumThree(pos + 1,
							album_name.trim(), System.currentTimeMillis(), album.getCreatetime());
					// The list is read back from the database rather than appended, so the new row
					// appears in database order.
					album_list.clear();
					album_list.addAll(mAlbumDatebase
							.findAllThreeAlbum(album.getCreatetime()));
					folderAdapter.clear();
					folderAdapter.add(album_list);
					// keep the reorder arrays in step with the refreshed list
					numbers = new int[album_list.size()];
					ids = new int[album_list.size()];
					createtimes = new Long[album_list.size()];
					for (int i = 0; i < numbers.length; i++) {
						numbers[i] = album_list.get(i).getPosition();
						ids[i] = album_list.get(i).getId();
						createtimes[i] = album_list.get(i).getCreatetime();
					}

					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	private void stopEditMode() {
		mGridView.stopEditMode();
		// Writes nothing unless a drag happened since the last save.
		if (isEdit) {
			isEdit = false;
			for (int i = 0; i < album_list.size(); i++) {
				// Each slot keeps its loaded position: numbers [1,2,3] with ids [12,10,11] gives
				// id 12 position 1 and id 11 position 3.
				mAlbumDatebase
						.updateAlbumThreePostions(ids[i], numbers[i],createtimes[i]);
				Utils.i("调整后 id : " + ids[i] + "  number:" + numbers[i]);
			}

		} else {
			return;
		}
	}

	/**
	 * Returns the largest album id in the list, or 0 if the list is empty.
	 */
	private int getMaxID(List<Album> album_list) {
		int pos;
		if (album_list.size() > 0) {
			int[] postionarry = new int[album_list.size()];
			for (int i = 0; i < album_list.size(); i++) {
				postionarry[i] = album_list.get(i).getId();
			}
			// Starts at the first id and keeps the largest, so ids [5,2,8] return 8.
			pos = postionarry[0];
			for (int j = 0; j < postionarry.length; j++) {
				if (pos < postionarry[j]) {
					pos = postionarry[j];
				}
			}
		} else {
			pos = 0;
		}
		return pos;
	}

	private void compute() {
		app = (AlbumApplication) getApplication();
		int actionbarHeight = (int) getResources().getDimension(
				R.dimen.abs__action_bar_default_height);
		int statusHeight = Utils.getStatusHeight(this);
		// One third of the screen height left after two action bars and the status bar: 1000 minus
		// 200 and 50 gives 250, with images at 187.
		album_height = (app.getHeight() - actionbarHeight * 2 - statusHeight) / 3;
		image_height = (int) (album_height * 0.75);
		image_width = Utils.getWidth(this);
	}
}
