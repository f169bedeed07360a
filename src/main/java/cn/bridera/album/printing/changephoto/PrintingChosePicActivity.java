/*
 * Hosts two picking fragments, one that browses by album and one that browses by photo. Both sit
 * in R.id.content and are switched by showing one and hiding the other. Both are created with the
 * "filepath" extra, and the photo fragment is shown first. Tapping the album or photo tab swaps
 * the visible fragment and moves the red text and the indicator image to that tab. A child screen
 * that returns result code 1024 with "isadded" true makes this activity finish with the same
 * result; every other way out finishes without setting one.
 */
package cn.bridera.album.printing.changephoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.ChosePrintingPhotodomin;

import java.util.ArrayList;
import java.util.List;

public class PrintingChosePicActivity extends FragmentActivity {

	TextView album_tv, photo_tv;
	ImageView album_img, photo_img;
	private FragmentManager fm;
	private ChoseFromAlbumFragment choseAlbumFragment;
	private ChoseFromPhotoFragment chosePhotoFragment;
	private FragmentTransaction transaction;
	String createtime, filepath;
	PrintingAlbumDatabase printingdatabase;
	TextView count_title;
	/**
	 * Denominator of the counter, giving "0/1" at start.
	 */
	int pics = 1;
	/**
	 * Decides what the on-screen back button does: when empty it finishes at once, otherwise it
	 * asks first.
	 */
	List<ChosePrintingPhotodomin> chosePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printing_chose_pic);
		chosePhoto = new ArrayList<ChosePrintingPhotodomin>();
		filepath = getIntent().getStringExtra("filepath");
		fm = getSupportFragmentManager();// 使用support时为getSupportFragmentManager()
		// After recreation the fragment manager restores both fragments, so they are found by tag
		// here instead of being added a second time on top of each other.
		if (savedInstanceState != null) {
			choseAlbumFragment = (ChoseFromAlbumFragment) fm.findFragmentByTag("album");
			chosePhotoFragment = (ChoseFromPhotoFragment) fm.findFragmentByTag("photo");
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Each fragment is added only when it was not restored, and both are added in one
		// transaction with the show and hide below.
		if (choseAlbumFragment == null) {
			choseAlbumFragment = ChoseFromAlbumFragment.create(filepath);
			ft.add(R.id.content, choseAlbumFragment, "album");
		}
		if (chosePhotoFragment == null) {
			chosePhotoFragment = ChoseFromPhotoFragment.create(filepath);
			ft.add(R.id.content, chosePhotoFragment, "photo");
		}
		// The photo view is the default tab on first show.
		ft.show(chosePhotoFragment);
		ft.hide(choseAlbumFragment);
		ft.commit();
		album_tv = (TextView) findViewById(R.id.album_tv);
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		album_img = (ImageView) findViewById(R.id.album_img);
		photo_img = (ImageView) findViewById(R.id.photo_img);
		count_title = (TextView) findViewById(R.id.count_title);
		count_title.setText("0/" + pics);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			if (chosePhoto.size() == 0) {
				finish();
			} else {
				showDialogs();
			}
			break;
		case R.id.photo_lin:
			// Each tab switch needs a fresh transaction, because a committed one cannot be reused.
			transaction = fm.beginTransaction();
			if (chosePhotoFragment == null) {
				chosePhotoFragment = ChoseFromPhotoFragment.create(filepath);
				transaction.add(R.id.content, chosePhotoFragment);
			}
			// Hiding the other fragment, rather than removing it, keeps its state for when its tab
			// is picked again.
			transaction.hide(choseAlbumFragment);
			transaction.show(chosePhotoFragment);
			transaction.commit();
			photo_tv.setTextColor(getResources().getColor(R.color.pring_color_red));
			album_tv.setTextColor(getResources().getColor(R.color.pring_color_other));
			photo_img.setVisibility(View.VISIBLE);
			album_img.setVisibility(View.INVISIBLE);
			break;
		case R.id.album_lin:
			transaction = fm.beginTransaction();
			if (choseAlbumFragment == null) {
				choseAlbumFragment = ChoseFromAlbumFragment.create(filepath);
				transaction.add(R.id.content, choseAlbumFragment);
			}
			transaction.hide(chosePhotoFragment);
			transaction.show(choseAlbumFragment);
			transaction.commit();
			album_tv.setTextColor(getResources().getColor(R.color.pring_color_red));
			photo_tv.setTextColor(getResources().getColor(R.color.pring_color_other));
			album_img.setVisibility(View.VISIBLE);
			photo_img.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1024 with "isadded" true is passed up; the request code is ignored.
		if (resultCode == 1024) {
			if (data.getBooleanExtra("isadded", false)) {
				Intent intent = new Intent();
				intent.putExtra("isadded", true);
				setResult(1024, intent);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Hardware back finishes straight away, skipping the confirm dialog that the on-screen
		// back button may show.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Confirm dialog for leaving with picks: the positive button finishes the activity, and the
	 * negative one only closes the dialog.
	 */
	private void showDialogs() {
		new AlertDialog.Builder(PrintingChosePicActivity.this).setTitle(R.string.printing_save)
				.setPositiveButton(R.string.printing_add_pic_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).create().show();
	}
}
