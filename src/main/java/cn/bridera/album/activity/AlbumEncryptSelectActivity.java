/*
 * Lists all albums with a checkbox each and turns a row's password flag on or off when the row is
 * tapped. A tip dialog appears on taps until the user confirms it, after which a flag in the
 * "setting" preferences stops it.
 */
package cn.bridera.album.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import cn.bridera.album.R;
import cn.bridera.album.adapter.AlbumEncryptSelectAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.view.CornerListView;

import java.util.ArrayList;
import java.util.List;

public class AlbumEncryptSelectActivity extends BaseActivity {
	private AlbumDatabase mAlbumDatabase;
	private CornerListView mListView;
	private List<Album> list;
	private AlbumEncryptSelectAdapter mAdapter;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_encrypt_select);
		// Keeps the editor in a field so the dialog's button can commit the tip flag later.
		setting = getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		mAlbumDatabase = new AlbumDatabase(this);
		list = new ArrayList<Album>();
		list.addAll(mAlbumDatabase.findAllAlbum());
		mListView = (CornerListView) findViewById(R.id.listView);
		// The adapter and the click handler share this list, so a tap position indexes the
		// matching album.
		mAdapter = new AlbumEncryptSelectAdapter(this, list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.album_checkbox);
				// The box is toggled first, so the stored flag follows its new state: checked
				// stores 1, unchecked 0.
				cb.setChecked(!cb.isChecked());
				// The preference defaults to true, so the tip shows on every tap until the confirm
				// button writes false.
				if(setting.getBoolean("password_object_first_tip", true)){
					showTipDialog();
				}
				// The row is updated by id and creation time right away, with no separate save
				// step.
				mAlbumDatabase.updateAlbumPassword(list.get(position).getId(),list.get(position).getCreatetime(),
						!cb.isChecked() ? 0 : 1);
			}
		});
	}
	private void showTipDialog(){
		new AlertDialog.Builder(this).setTitle(R.string.album_encrypt_select_tips)
				.setPositiveButton(R.string.album_encrypt_select_tips_know, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes the flag synchronously before the dialog closes.
						editor.putBoolean("password_object_first_tip", false);
						editor.commit();
					}
				}).create().show();
	}
	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}
}
