/*
 * Gate screen that asks for the stored text password and then opens the screen picked by the
 * intent's action, a numeric string. Each text change is compared with the "password" entry in the
 * "setting" preferences, and a match calls enter at once, with no confirm button. The
 * password-finding screen can also let the user in by returning a true "find" extra. Action 0 is
 * the app's entry, so backing out ends the whole process; other actions just close this screen.
 */
package cn.bridera.album.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;

import java.util.ArrayList;
import java.util.List;

public class TextPasswordVerifyActivity extends Activity {

	private SharedPreferences setting;


	
	private int action;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_password_verify);
		// The action is parsed from the intent action string, so a non-numeric action throws
		// NumberFormatException here.
		action = Integer.parseInt(getIntent().getAction());
		album = (Album)getIntent().getSerializableExtra("album");
		setting = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		mAlbumDatebase = new AlbumDatabase(this);
		editText = (EditText)findViewById(R.id.text_password);
		editText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Compares the whole text on every change, so entry succeeds the moment the typed
				// text equals the stored password.
				if(s.toString().equals(setting.getString("password", ""))){
			    enter(action);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
	}

	
	private EditText editText;
	
	
	public void click(View view){
		switch(view.getId()){
		case R.id.button_back:
			finish();
			break;
		case R.id.find_password:
			Intent intent = new Intent(this,
					PasswordFindActivity.class);
			// Request code 1110 is matched in onActivityResult.
			startActivityForResult(intent, 1110);
			
			break;
		default:
			break;
		}
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With action 0 this screen stands before the main screen, so back kills the process
			// rather than returning elsewhere.
			if(action == 0 ){
				finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 1110:
			// Only a true "find" extra lets the user in; no data or a false result keeps this
			// screen open.
			if(data!=null)	{
				boolean result = data.getBooleanExtra("find", false);
				if(result) {
					enter(action);
				}
			}
			break;
		}
	}
	

	/**
	 * Picks the target from action: 0 main screen, 1 the given album (its folder view when
	 * findAllTWOAlbum returns albums for its creation time, else its photo view), 2 password
	 * manager, 3 album editor. Finishes after starting so back does not return here.
	 */
	private void enter(int action) {
	
		Intent intent = null;
		switch (action) {
		case 0:
			intent = new Intent(this, MainActivity.class);
			break;
		case 1:
			mAlbumDatebase = new AlbumDatabase(this);
			albumTwo_list = new ArrayList<Album>();
			albumTwo_list.addAll(mAlbumDatebase.findAllTWOAlbum(album
					.getCreatetime()));
			if (albumTwo_list.size() > 0) {
				intent = new Intent(this, AlbumFolderActivity.class);
			} else {
				intent = new Intent(this, AlbumActivity.class);
			}
			intent.putExtra("album", album);

			break;
		case 2:
			intent = new Intent(this, PasswordManagerActivity.class);
			break;
		case 3:
			intent = new Intent(this, AlbumEditActivity.class);
			intent.putExtra("album", album);
			break;

		}
		startActivity(intent );
		finish();
	}
	

	private Album album;
	private List<Album> albumTwo_list;
    private AlbumDatabase mAlbumDatebase;
	
	
}
