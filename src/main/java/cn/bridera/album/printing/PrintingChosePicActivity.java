/*
 * Lets the user pick photos for a printing project, then turns those picks into database rows for
 * an album's cover and pages. Picks live in a database table of chosen pictures: onCreate empties
 * it, and onActivityResult reloads it into chosePhoto. Two fragments share one container, and
 * click switches between them. When the pick count equals pics, or a result reports "isadded", one
 * insert method is chosen by the project's page size and mould. It stamps the project with a clock
 * key, writes two cover rows and a fixed run of pages by list index, closes the detail activity
 * and opens the matching mould editor.
 */
package cn.bridera.album.printing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.ChosePrintingPhotodomin;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Hosts both picking fragments and owns the ordered chosePhoto list. All eight insert methods read
 * it by fixed index, and indices 0 and 1 always become the two cover rows.
 */
public class PrintingChosePicActivity extends FragmentActivity {

	/**
	 * Both fragments are added to R.id.content together and only their visibility is toggled, so
	 * neither is torn down when the user switches tabs.
	 */
	private ChoseFromAlbumFragment choseAlbumFragment;
	private ChoseFromPhotoFragment chosePhotoFragment;
	private FragmentManager fm;
	/**
	 * Reassigned on every tab switch, because a committed FragmentTransaction cannot be committed
	 * a second time.
	 */
	private FragmentTransaction transaction;

	TextView album_tv, photo_tv;
	ImageView album_img, photo_img;
	/**
	 * Exact number of photos a build needs, read from the "pics" extra. It is the denominator
	 * shown in count_title and is compared with chosePhoto.size() before the complete button
	 * builds anything.
	 */
	int pics;
	TextView count_title;
	Button print_button_complete;
	/**
	 * Picks in the order the database returns them. The insert methods address it by fixed
	 * indices, so this order decides which photo lands on the cover and on each page.
	 */
	List<ChosePrintingPhotodomin> chosePhoto;
	/**
	 * Replaced by a new PrintingAlbumDatabase before most calls rather than kept across them; it
	 * ends up holding whichever instance was created last.
	 */
	PrintingAlbumDatabase printingdatabase;
	/**
	 * Copy received from the caller. The insert methods set its create time and cover name, then
	 * pass it on to the mould activity.
	 */
	PrintingProject printingproject;
	String createtime;
	/**
	 * Created anew each time a build starts, in click or onActivityResult. Message 0 in mHandler
	 * cancels it, so a dialog must have been created before that message arrives.
	 */
	private ProgressDialog mDialog;
	/**
	 * The no-argument Handler binds to the looper of the creating thread, which is the main thread
	 * here. A cancel message posted by a build method therefore runs only after that method,
	 * including its finish(), has returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what == 0 is acted on; any other code goes straight to the superclass handling.
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Creates the storage folders, clears earlier picks, attaches the two fragments without
	 * duplicating them after recreation, and binds the header views. count_title starts at zero
	 * because the table has just been emptied.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printing_chose_pic);
		Intent intent = getIntent();
		// With no extra supplied, 59 is used as the target count.
		pics = intent.getIntExtra("pics", 59);
		printingproject = (PrintingProject) intent.getSerializableExtra("printingproject");
		chosePhoto = new ArrayList<ChosePrintingPhotodomin>();
		// mkdirs also creates any missing parent folders. The existence checks mean the folders
		// are only created when absent.
		File f = new File(Utils.PRINTING_PhotoPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		File f2 = new File(Utils.PRINTING_PhotoPath_PIC);
		if (!f2.exists()) {
			f2.mkdirs();
		}
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		// Wipes every chosen-picture row before anything is shown, so a fresh screen never starts
		// with picks from an earlier session.
		printingdatabase.deleteAllPrintingChosePictures();
		fm = getSupportFragmentManager();
		// After recreation the FragmentManager has already restored both fragments under their
		// tags. Looking them up stops a second copy of each from being added on top.
		if (savedInstanceState != null) {
			choseAlbumFragment = (ChoseFromAlbumFragment) fm.findFragmentByTag("album");
			chosePhotoFragment = (ChoseFromPhotoFragment) fm.findFragmentByTag("photo");
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Only fragments that were not found are added, so after a restore this transaction just
		// sets visibility.
		if (choseAlbumFragment == null) {
			choseAlbumFragment = ChoseFromAlbumFragment.create(pics);
			ft.add(R.id.content, choseAlbumFragment, "album");
		}
		if (chosePhotoFragment == null) {
			chosePhotoFragment = ChoseFromPhotoFragment.create(pics);
			ft.add(R.id.content, chosePhotoFragment, "photo");
		}
		// The photo fragment is the one shown first; the album fragment is attached but hidden.
		ft.show(chosePhotoFragment);
		ft.hide(choseAlbumFragment);
		ft.commit();

		album_tv = (TextView) findViewById(R.id.album_tv);
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		album_img = (ImageView) findViewById(R.id.album_img);
		photo_img = (ImageView) findViewById(R.id.photo_img);
		count_title = (TextView) findViewById(R.id.count_title);
		// Example: with pics 59 this reads "0/59". onActivityResult later replaces the 0 with the
		// reloaded count.
		count_title.setText("0" + "/" + pics);
		print_button_complete = (Button) findViewById(R.id.print_button_complete);
	}

	/**
	 * Acts only on result code 1024. Picks are reread from the database rather than taken from the
	 * Intent, so chosePhoto and the counter always mirror the table.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1024) {
			printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
			// chosePhoto is replaced wholesale, so any earlier in-memory order is discarded in
			// favor of the database's return order.
			chosePhoto = printingdatabase.findAllChosepic();
			count_title.setText(chosePhoto.size() + "/" + pics);
			// data must be non-null here or getBooleanExtra throws. With "isadded" true this path
			// builds without comparing the count with pics, so chosePhoto must already reach the
			// chosen layout's highest index.
			if (data.getBooleanExtra("isadded", false)) {
				mDialog = new ProgressDialog(this);
				mDialog.setTitle(getString(R.string.loading));
				mDialog.setMessage(getString(R.string.sync_altering));
				mDialog.show();
				// From here on the complete button no longer reacts to taps on this screen.
				print_button_complete.setClickable(false);
				// "24P" selects the 11-page methods ending in 1; any other page value selects the
				// 15-page methods ending in 2. Moulds "0" to "3" pick the time, baby, travel and
				// youth-year methods. Any other mould builds nothing and sends no cancel message.
				if(printingproject.getProjectpage().equals("24P")){
					if (printingproject.getMould().equals("0")) {
						insertTimephoto1();
					} else if (printingproject.getMould().equals("1")) {
						insertBabyphoto1();
					} else if (printingproject.getMould().equals("2")) {
						insertTravelphoto1();
					} else if (printingproject.getMould().equals("3")) {
						insertYouthYearphoto1();
					}
				}else{
					if (printingproject.getMould().equals("0")) {
						insertTimephoto2();
					} else if (printingproject.getMould().equals("1")) {
						insertBabyphoto2();
					} else if (printingproject.getMould().equals("2")) {
						insertTravelphoto2();
					} else if (printingproject.getMould().equals("3")) {
						insertYouthYearphoto2();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed here do nothing.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			// With nothing picked there is nothing to discard, so the screen just closes.
			// Otherwise the user must confirm, and confirming also deletes the picks.
			if (chosePhoto.size() == 0) {
				finish();
			} else {
				showDialogs();
			}
			break;
		case R.id.print_button_complete:
			// A build needs exactly pics photos. Example: with pics 59 and 58 picked, the else
			// branch shows a toast naming 59 and nothing is written.
			if (chosePhoto.size() == pics) {
				mDialog = new ProgressDialog(this);
				mDialog.setTitle(getString(R.string.loading));
				mDialog.setMessage(getString(R.string.sync_altering));
				mDialog.show();
				// Same page-size and mould dispatch as onActivityResult. On this path the complete
				// button stays clickable.
				if(printingproject.getProjectpage().equals("24P")){
					if (printingproject.getMould().equals("0")) {
						insertTimephoto1();
					} else if (printingproject.getMould().equals("1")) {
						insertBabyphoto1();
					} else if (printingproject.getMould().equals("2")) {
						insertTravelphoto1();
					} else if (printingproject.getMould().equals("3")) {
						insertYouthYearphoto1();
					}
				}else{
					if (printingproject.getMould().equals("0")) {
						insertTimephoto2();
					} else if (printingproject.getMould().equals("1")) {
						insertBabyphoto2();
					} else if (printingproject.getMould().equals("2")) {
						insertTravelphoto2();
					} else if (printingproject.getMould().equals("3")) {
						insertYouthYearphoto2();
					}
				}
			} else {
				Utils.toast(this, "请选完" + pics + "张照片");
			}
			break;
		case R.id.photo_lin:
			// Switching tabs only hides one fragment and shows the other; nothing is removed, so
			// the hidden one keeps its state.
			transaction = fm.beginTransaction();
			// The fragment normally exists from onCreate. If it does not, it is added here without
			// a tag, so findFragmentByTag("photo") would not find it after a restore.
			if (chosePhotoFragment == null) {
				chosePhotoFragment = ChoseFromPhotoFragment.create(pics);
				transaction.add(R.id.content, chosePhotoFragment);
			}
			transaction.hide(choseAlbumFragment);
			transaction.show(chosePhotoFragment);
			transaction.commit();
			// The active tab gets red text and a visible indicator. The other tab gets the other
			// color and an INVISIBLE image, which keeps its layout space so the header does not
			// shift.
			photo_tv.setTextColor(getResources().getColor(R.color.pring_color_red));
			album_tv.setTextColor(getResources().getColor(R.color.pring_color_other));
			photo_img.setVisibility(View.VISIBLE);
			album_img.setVisibility(View.INVISIBLE);
			break;
		case R.id.album_lin:
			// Mirror of the photo tab case with the two fragments and their styling swapped.
			transaction = fm.beginTransaction();
			if (choseAlbumFragment == null) {
				choseAlbumFragment = ChoseFromAlbumFragment.create(pics);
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
		}
	}

	/**
	 * Builds the 11-page time layout from 34 picks, indices 0 to 33. After the two covers, the
	 * pages take 2, 3, 4, 3, 3, 2, 3, 4, 3, 3 and 2 photos. Every cover, page and picture row
	 * carries the same projectcreatetime, which ties them to this project.
	 */
	private void insertTimephoto1() {
		// The project key is the current time in milliseconds as a decimal string. It is stored on
		// the project and on every row written below.
		String projectcreatetime = "" + System.currentTimeMillis();
		String covercreatetime = "1000";
		printingproject.setCreatetime(projectcreatetime);
		// The cover name stored on the project comes from index 1. getName keeps only the last
		// path segment, so /a/b/x.jpg gives x.jpg.
		File file = new File(chosePhoto.get(1).getPath());
		printingproject.setProjectcover(file.getName());
		// 插入封面图片到数据库
		PrintingPic coverpic1 = new PrintingPic();
		// Only path, create time and time are copied from the pick. The page and project keys set
		// next are what place the row in the album.
		coverpic1.setPath(chosePhoto.get(0).getPath());
		coverpic1.setCreatetime(chosePhoto.get(0).getCreatetime());
		coverpic1.setTime(chosePhoto.get(0).getTime());
		// Both cover rows share the fixed page key "1000" instead of a clock value, and no page
		// record is written for that key.
		coverpic1.setPagecreatetime(covercreatetime);
		coverpic1.setProjectcreatetime(projectcreatetime);
		// A new database helper is made for each insert; the field is simply overwritten.
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic1);

		PrintingPic coverpic2 = new PrintingPic();
		coverpic2.setPath(chosePhoto.get(1).getPath());
		coverpic2.setCreatetime(chosePhoto.get(1).getCreatetime());
		coverpic2.setTime(chosePhoto.get(1).getTime());
		coverpic2.setPagecreatetime(covercreatetime);
		coverpic2.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic2);

		int pageindex = 0;
		// Read after the cover inserts. Each later page reads the clock again only after
		// insertpage has waited past the previous key, so page keys strictly increase.
		String pagecreatetime = System.currentTimeMillis() + "";

		// 插入第1页
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		// Page index 0 holds picks 2 and 3. Each call starts one past the previous call's end, so
		// no pick is used twice or skipped.
		insertpagepicture(2, 3, pagecreatetime, projectcreatetime);

		// 插入第2页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(4, 6, pagecreatetime, projectcreatetime);

		// 插入第3页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(7, 10, pagecreatetime, projectcreatetime);

		// 插入第4页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(11, 13, pagecreatetime, projectcreatetime);

		// 插入第5页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(14, 16, pagecreatetime, projectcreatetime);

		// 插入第6页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(17, 18, pagecreatetime, projectcreatetime);

		// 插入第7页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(19, 21, pagecreatetime, projectcreatetime);

		// 插入第8页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(22, 25, pagecreatetime, projectcreatetime);

		// 插入第9页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(26, 28, pagecreatetime, projectcreatetime);

		// 插入第10页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(29, 31, pagecreatetime, projectcreatetime);

		// 插入第11页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(32, 33, pagecreatetime, projectcreatetime);

		// Closes the detail activity through its static instance, which must be set or this throws
		// NullPointerException. The mould editor then receives the updated project and a page
		// count equal to the insertpage calls above.
		PrintingMainDetailActivity.instance.finish();
		Intent intent = new Intent(this, TimesMouldActivity.class);
		intent.putExtra("isadd", true);
		intent.putExtra("printingproject", printingproject);
		intent.putExtra("pages", 11);
		startActivity(intent);
		// 关闭加载框
		Message m = new Message();
		// The cancel is queued rather than run now, so the dialog closes only after this method
		// returns.
		m.what = 0;
		mHandler.sendMessage(m);

		// Calling finish() after startActivity leaves the mould editor in this screen's place.
		finish();
	}

	/**
	 * Builds the 15-page time layout from 47 picks, indices 0 to 46. Pages 1 to 11 match
	 * insertTimephoto1 exactly; pages 12 to 15 add picks 34-36, 37-40, 41-43 and 44-46.
	 */
	private void insertTimephoto2() {
		String projectcreatetime = "" + System.currentTimeMillis();
		String covercreatetime = "1000";
		printingproject.setCreatetime(projectcreatetime);
		File file = new File(chosePhoto.get(1).getPath());
		printingproject.setProjectcover(file.getName());
		// 插入封面图片到数据库
		PrintingPic coverpic1 = new PrintingPic();
		coverpic1.setPath(chosePhoto.get(0).getPath());
		coverpic1.setCreatetime(chosePhoto.get(0).getCreatetime());
		coverpic1.setTime(chosePhoto.get(0).getTime());
		coverpic1.setPagecreatetime(covercreatetime);
		coverpic1.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic1);

		PrintingPic coverpic2 = new PrintingPic();
		coverpic2.setPath(chosePhoto.get(1).getPath());
		coverpic2.setCreatetime(chosePhoto.get(1).getCreatetime());
		coverpic2.setTime(chosePhoto.get(1).getTime());
		coverpic2.setPagecreatetime(covercreatetime);
		coverpic2.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic2);

		int pageindex = 0;
		String pagecreatetime = System.currentTimeMillis() + "";

		// 插入第1页
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(2, 3, pagecreatetime, projectcreatetime);

		// 插入第2页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(4, 6, pagecreatetime, projectcreatetime);

		// 插入第3页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(7, 10, pagecreatetime, projectcreatetime);

		// 插入第4页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(11, 13, pagecreatetime, projectcreatetime);

		// 插入第5页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(14, 16, pagecreatetime, projectcreatetime);

		// 插入第6页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(17, 18, pagecreatetime, projectcreatetime);

		// 插入第7页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(19, 21, pagecreatetime, projectcreatetime);

		// 插入第8页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(22, 25, pagecreatetime, projectcreatetime);

		// 插入第9页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(26, 28, pagecreatetime, projectcreatetime);

		// 插入第10页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(29, 31, pagecreatetime, projectcreatetime);

		// 插入第11页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(32, 33, pagecreatetime, projectcreatetime);

		// 插入第12页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		// Page 12 picks up straight after page 11's last index, 33, at 34.
		insertpagepicture(34, 36, pagecreatetime, projectcreatetime);

		// 插入第13页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(37, 40, pagecreatetime, projectcreatetime);

		// 插入第14页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(41, 43, pagecreatetime, projectcreatetime);

		// 插入第15页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		// The final page ends at index 46, so chosePhoto needs at least 47 entries. Otherwise get
		// throws IndexOutOfBoundsException, and rows already inserted stay in the database.
		insertpagepicture(44, 46, pagecreatetime, projectcreatetime);
		
		PrintingMainDetailActivity.instance.finish();
		Intent intent = new Intent(this, TimesMouldActivity.class);
		intent.putExtra("isadd", true);
		intent.putExtra("printingproject", printingproject);
		// Fifteen matches the number of insertpage calls in this method.
		intent.putExtra("pages", 15);
		startActivity(intent);
		// 关闭加载框
		Message m = new Message();
		m.what = 0;
		mHandler.sendMessage(m);

		finish();
	}
	
	/**
	 * Builds the 11-page youth-year layout from 37 picks, indices 0 to 36. Pages take 3, 3, 3, 3,
	 * 4, 3, 3, 3, 3, 4 and 3 photos; covers and keys work as in the time layouts.
	 */
	private void insertYouthYearphoto1() {
		String projectcreatetime = "" + System.currentTimeMillis();
		String covercreatetime = "1000";
		printingproject.setCreatetime(projectcreatetime);
		File file = new File(chosePhoto.get(1).getPath());
		printingproject.setProjectcover(file.getName());
		// 插入封面图片到数据库
		PrintingPic coverpic1 = new PrintingPic();
		coverpic1.setPath(chosePhoto.get(0).getPath());
		coverpic1.setCreatetime(chosePhoto.get(0).getCreatetime());
		coverpic1.setTime(chosePhoto.get(0).getTime());
		coverpic1.setPagecreatetime(covercreatetime);
		coverpic1.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic1);

		PrintingPic coverpic2 = new PrintingPic();
		coverpic2.setPath(chosePhoto.get(1).getPath());
		coverpic2.setCreatetime(chosePhoto.get(1).getCreatetime());
		coverpic2.setTime(chosePhoto.get(1).getTime());
		coverpic2.setPagecreatetime(covercreatetime);
		coverpic2.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic2);

		int pageindex = 0;
		String pagecreatetime = System.currentTimeMillis() + "";

		// 插入第1页
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(2, 4, pagecreatetime, projectcreatetime);

		// 插入第2页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(5, 7, pagecreatetime, projectcreatetime);

		// 插入第3页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(8, 10, pagecreatetime, projectcreatetime);

		// 插入第4页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(11, 13, pagecreatetime, projectcreatetime);

		// 插入第5页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		// Page 5 is the first four-photo page in this layout: indices 14, 15, 16 and 17.
		insertpagepicture(14, 17, pagecreatetime, projectcreatetime);

		// 插入第6页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(18, 20, pagecreatetime, projectcreatetime);

		// 插入第7页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(21, 23, pagecreatetime, projectcreatetime);

		// 插入第8页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(24, 26, pagecreatetime, projectcreatetime);

		// 插入第9页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(27, 29, pagecreatetime, projectcreatetime);

		// 插入第10页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(30, 33, pagecreatetime, projectcreatetime);

		// 插入第11页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(34, 36, pagecreatetime, projectcreatetime);
		

		PrintingMainDetailActivity.instance.finish();
		// Opens YouthYearMouldActivity instead of the time editor, with the same three extras.
		Intent intent = new Intent(this, YouthYearMouldActivity.class);
		intent.putExtra("isadd", true);
		intent.putExtra("printingproject", printingproject);
		intent.putExtra("pages", 11);
		startActivity(intent);
		// 关闭加载框
		Message m = new Message();
		m.what = 0;
		mHandler.sendMessage(m);

		finish();
	}
	
	/**
	 * Builds the 15-page youth-year layout from 50 picks, indices 0 to 49. Pages 1 to 11 match
	 * insertYouthYearphoto1; pages 12 to 15 take 37-39, 40-42, 43-45 and 46-49.
	 */
	private void insertYouthYearphoto2() {
		String projectcreatetime = "" + System.currentTimeMillis();
		String covercreatetime = "1000";
		printingproject.setCreatetime(projectcreatetime);
		File file = new File(chosePhoto.get(1).getPath());
		printingproject.setProjectcover(file.getName());
		// 插入封面图片到数据库
		PrintingPic coverpic1 = new PrintingPic();
		coverpic1.setPath(chosePhoto.get(0).getPath());
		coverpic1.setCreatetime(chosePhoto.get(0).getCreatetime());
		coverpic1.setTime(chosePhoto.get(0).getTime());
		coverpic1.setPagecreatetime(covercreatetime);
		coverpic1.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic1);

		PrintingPic coverpic2 = new PrintingPic();
		coverpic2.setPath(chosePhoto.get(1).getPath());
		coverpic2.setCreatetime(chosePhoto.get(1).getCreatetime());
		coverpic2.setTime(chosePhoto.get(1).getTime());
		coverpic2.setPagecreatetime(covercreatetime);
		coverpic2.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic2);

		int pageindex = 0;
		String pagecreatetime = System.currentTimeMillis() + "";

		// 插入第1页
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(2, 4, pagecreatetime, projectcreatetime);

		// 插入第2页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(5, 7, pagecreatetime, projectcreatetime);

		// 插入第3页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(8, 10, pagecreatetime, projectcreatetime);

		// 插入第4页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(11, 13, pagecreatetime, projectcreatetime);

		// 插入第5页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(14, 17, pagecreatetime, projectcreatetime);

		// 插入第6页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(18, 20, pagecreatetime, projectcreatetime);

		// 插入第7页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(21, 23, pagecreatetime, projectcreatetime);

		// 插入第8页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(24, 26, pagecreatetime, projectcreatetime);

		// 插入第9页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(27, 29, pagecreatetime, projectcreatetime);

		// 插入第10页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(30, 33, pagecreatetime, projectcreatetime);
		
		// 插入第11页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(34, 36, pagecreatetime, projectcreatetime);
		
		// 插入第12页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(37, 39, pagecreatetime, projectcreatetime);
		
		// 插入第13页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(40, 42, pagecreatetime, projectcreatetime);
		
		// 插入第14页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(43, 45, pagecreatetime, projectcreatetime);

		// 插入第15页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		// The last page takes four photos, 46 to 49, so this layout needs at least 50 picks.
		insertpagepicture(46, 49, pagecreatetime, projectcreatetime);
		

		PrintingMainDetailActivity.instance.finish();
		Intent intent = new Intent(this, YouthYearMouldActivity.class);
		intent.putExtra("isadd", true);
		intent.putExtra("printingproject", printingproject);
		// Tells the editor 15 pages, one per insertpage call above.
		intent.putExtra("pages", 15);
		startActivity(intent);
		// 关闭加载框
		Message m = new Message();
		m.what = 0;
		mHandler.sendMessage(m);

		finish();
	}
	
	/**
	 * Builds the 11-page travel layout from 45 picks, indices 0 to 44. Pages take 3, 5, 4, 4, 4,
	 * 3, 5, 4, 4, 4 and 3 photos.
	 */
	private void insertTravelphoto1() {
		String projectcreatetime = "" + System.currentTimeMillis();
		String covercreatetime = "1000";
		printingproject.setCreatetime(projectcreatetime);
		File file = new File(chosePhoto.get(1).getPath());
		printingproject.setProjectcover(file.getName());
		// 插入封面图片到数据库
		PrintingPic coverpic1 = new PrintingPic();
		coverpic1.setPath(chosePhoto.get(0).getPath());
		coverpic1.setCreatetime(chosePhoto.get(0).getCreatetime());
		coverpic1.setTime(chosePhoto.get(0).getTime());
		coverpic1.setPagecreatetime(covercreatetime);
		coverpic1.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic1);

		PrintingPic coverpic2 = new PrintingPic();
		coverpic2.setPath(chosePhoto.get(1).getPath());
		coverpic2.setCreatetime(chosePhoto.get(1).getCreatetime());
		coverpic2.setTime(chosePhoto.get(1).getTime());
		coverpic2.setPagecreatetime(covercreatetime);
		coverpic2.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic2);

		int pageindex = 0;
		String pagecreatetime = System.currentTimeMillis() + "";

		// 插入第1页
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(2, 4, pagecreatetime, projectcreatetime);

		// 插入第2页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		// A five-photo page: indices 5 through 9, both ends included.
		insertpagepicture(5, 9, pagecreatetime, projectcreatetime);

		// 插入第3页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(10, 13, pagecreatetime, projectcreatetime);

		// 插入第4页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(14, 17, pagecreatetime, projectcreatetime);

		// 插入第5页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(18, 21, pagecreatetime, projectcreatetime);

		// 插入第6页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(22, 24, pagecreatetime, projectcreatetime);

		// 插入第7页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(25, 29, pagecreatetime, projectcreatetime);

		// 插入第8页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(30, 33, pagecreatetime, projectcreatetime);

		// 插入第9页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(34, 37, pagecreatetime, projectcreatetime);

		// 插入第10页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(38, 41, pagecreatetime, projectcreatetime);

		// 插入第11页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(42, 44, pagecreatetime, projectcreatetime);
		

		PrintingMainDetailActivity.instance.finish();
		// Opens TravelMouldActivity with 11 pages.
		Intent intent = new Intent(this, TravelMouldActivity.class);
		intent.putExtra("isadd", true);
		intent.putExtra("printingproject", printingproject);
		intent.putExtra("pages", 11);
		startActivity(intent);
		// 关闭加载框
		Message m = new Message();
		m.what = 0;
		mHandler.sendMessage(m);

		finish();
	}

	/**
	 * Builds the 15-page travel layout from 62 picks, indices 0 to 61. Pages 1 to 11 match
	 * insertTravelphoto1; pages 12 to 15 take 45-49, 50-53, 54-57 and 58-61.
	 */
	private void insertTravelphoto2() {
		String projectcreatetime = "" + System.currentTimeMillis();
		String covercreatetime = "1000";
		printingproject.setCreatetime(projectcreatetime);
		File file = new File(chosePhoto.get(1).getPath());
		printingproject.setProjectcover(file.getName());
		// 插入封面图片到数据库
		PrintingPic coverpic1 = new PrintingPic();
		coverpic1.setPath(chosePhoto.get(0).getPath());
		coverpic1.setCreatetime(chosePhoto.get(0).getCreatetime());
		coverpic1.setTime(chosePhoto.get(0).getTime());
		coverpic1.setPagecreatetime(covercreatetime);
		coverpic1.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic1);

		PrintingPic coverpic2 = new PrintingPic();
		coverpic2.setPath(chosePhoto.get(1).getPath());
		coverpic2.setCreatetime(chosePhoto.get(1).getCreatetime());
		coverpic2.setTime(chosePhoto.get(1).getTime());
		coverpic2.setPagecreatetime(covercreatetime);
		coverpic2.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic2);

		int pageindex = 0;
		String pagecreatetime = System.currentTimeMillis() + "";

		// 插入第1页
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(2, 4, pagecreatetime, projectcreatetime);

		// 插入第2页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(5, 9, pagecreatetime, projectcreatetime);

		// 插入第3页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(10, 13, pagecreatetime, projectcreatetime);

		// 插入第4页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(14, 17, pagecreatetime, projectcreatetime);

		// 插入第5页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(18, 21, pagecreatetime, projectcreatetime);

		// 插入第6页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(22, 24, pagecreatetime, projectcreatetime);

		// 插入第7页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(25, 29, pagecreatetime, projectcreatetime);

		// 插入第8页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(30, 33, pagecreatetime, projectcreatetime);

		// 插入第9页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(34, 37, pagecreatetime, projectcreatetime);

		// 插入第10页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(38, 41, pagecreatetime, projectcreatetime);
		
		// 插入第11页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(42, 44, pagecreatetime, projectcreatetime);
		
		// 插入第12页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(45, 49, pagecreatetime, projectcreatetime);
		
		// 插入第13页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(50, 53, pagecreatetime, projectcreatetime);
		
		// 插入第14页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(54, 57, pagecreatetime, projectcreatetime);

		// 插入第15页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		// Index 61 is the highest any of the eight layouts reads, so this layout needs the most
		// picks.
		insertpagepicture(58, 61, pagecreatetime, projectcreatetime);
		

		PrintingMainDetailActivity.instance.finish();
		Intent intent = new Intent(this, TravelMouldActivity.class);
		intent.putExtra("isadd", true);
		intent.putExtra("printingproject", printingproject);
		intent.putExtra("pages", 15);
		startActivity(intent);
		// 关闭加载框
		Message m = new Message();
		m.what = 0;
		mHandler.sendMessage(m);

		finish();
	}
	
	/**
	 * Builds the 11-page baby layout from 43 picks, indices 0 to 42. Pages take 3, 5, 4, 4, 3, 3,
	 * 5, 4, 4, 3 and 3 photos.
	 */
	private void insertBabyphoto1() {
		String projectcreatetime = "" + System.currentTimeMillis();
		String covercreatetime = "1000";
		printingproject.setCreatetime(projectcreatetime);
		File file = new File(chosePhoto.get(1).getPath());
		printingproject.setProjectcover(file.getName());
		// 插入封面图片到数据库
		PrintingPic coverpic1 = new PrintingPic();
		coverpic1.setPath(chosePhoto.get(0).getPath());
		coverpic1.setCreatetime(chosePhoto.get(0).getCreatetime());
		coverpic1.setTime(chosePhoto.get(0).getTime());
		coverpic1.setPagecreatetime(covercreatetime);
		coverpic1.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic1);

		PrintingPic coverpic2 = new PrintingPic();
		coverpic2.setPath(chosePhoto.get(1).getPath());
		coverpic2.setCreatetime(chosePhoto.get(1).getCreatetime());
		coverpic2.setTime(chosePhoto.get(1).getTime());
		coverpic2.setPagecreatetime(covercreatetime);
		coverpic2.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic2);

		int pageindex = 0;
		String pagecreatetime = System.currentTimeMillis() + "";

		// 插入第1页
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(2, 4, pagecreatetime, projectcreatetime);

		// 插入第2页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(5, 9, pagecreatetime, projectcreatetime);

		// 插入第3页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(10, 13, pagecreatetime, projectcreatetime);

		// 插入第4页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(14, 17, pagecreatetime, projectcreatetime);

		// 插入第5页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(18, 20, pagecreatetime, projectcreatetime);

		// 插入第6页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(21, 23, pagecreatetime, projectcreatetime);

		// 插入第7页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		// Page 7 repeats page 2's five-photo shape: indices 24 to 28.
		insertpagepicture(24, 28, pagecreatetime, projectcreatetime);

		// 插入第8页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(29, 32, pagecreatetime, projectcreatetime);

		// 插入第9页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(33, 36, pagecreatetime, projectcreatetime);

		// 插入第10页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(37, 39, pagecreatetime, projectcreatetime);

		// 插入第11页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(40, 42, pagecreatetime, projectcreatetime);
		

		PrintingMainDetailActivity.instance.finish();
		// Opens BabyMouldActivity with 11 pages.
		Intent intent = new Intent(this, BabyMouldActivity.class);
		intent.putExtra("isadd", true);
		intent.putExtra("printingproject", printingproject);
		intent.putExtra("pages", 11);
		startActivity(intent);
		// 关闭加载框
		Message m = new Message();
		m.what = 0;
		mHandler.sendMessage(m);

		finish();
	}

	/**
	 * Builds the 15-page baby layout from 59 picks, indices 0 to 58. Pages 1 to 11 match
	 * insertBabyphoto1; pages 12 to 15 take 43-47, 48-51, 52-55 and 56-58.
	 */
	private void insertBabyphoto2() {
		String projectcreatetime = "" + System.currentTimeMillis();
		String covercreatetime = "1000";
		printingproject.setCreatetime(projectcreatetime);
		File file = new File(chosePhoto.get(1).getPath());
		printingproject.setProjectcover(file.getName());
		// 插入封面图片到数据库
		PrintingPic coverpic1 = new PrintingPic();
		coverpic1.setPath(chosePhoto.get(0).getPath());
		coverpic1.setCreatetime(chosePhoto.get(0).getCreatetime());
		coverpic1.setTime(chosePhoto.get(0).getTime());
		coverpic1.setPagecreatetime(covercreatetime);
		coverpic1.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic1);

		PrintingPic coverpic2 = new PrintingPic();
		coverpic2.setPath(chosePhoto.get(1).getPath());
		coverpic2.setCreatetime(chosePhoto.get(1).getCreatetime());
		coverpic2.setTime(chosePhoto.get(1).getTime());
		coverpic2.setPagecreatetime(covercreatetime);
		coverpic2.setProjectcreatetime(projectcreatetime);
		printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
		printingdatabase.insertPagePics(coverpic2);

		int pageindex = 0;
		String pagecreatetime = System.currentTimeMillis() + "";

		// 插入第1页
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(2, 4, pagecreatetime, projectcreatetime);

		// 插入第2页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(5, 9, pagecreatetime, projectcreatetime);

		// 插入第3页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(10, 13, pagecreatetime, projectcreatetime);

		// 插入第4页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(14, 17, pagecreatetime, projectcreatetime);

		// 插入第5页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(18, 20, pagecreatetime, projectcreatetime);

		// 插入第6页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(21, 23, pagecreatetime, projectcreatetime);

		// 插入第7页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(24, 28, pagecreatetime, projectcreatetime);

		// 插入第8页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(29, 32, pagecreatetime, projectcreatetime);

		// 插入第9页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(33, 36, pagecreatetime, projectcreatetime);

		// 插入第10页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(37, 39, pagecreatetime, projectcreatetime);
		
		// 插入第11页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(40, 42, pagecreatetime, projectcreatetime);
		
		// 插入第12页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(43, 47, pagecreatetime, projectcreatetime);
		
		// 插入第13页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(48, 51, pagecreatetime, projectcreatetime);
		
		// 插入第14页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		insertpagepicture(52, 55, pagecreatetime, projectcreatetime);

		// 插入第15页
		pageindex++;
		pagecreatetime = System.currentTimeMillis() + "";
		insertpage(pagecreatetime, pageindex, projectcreatetime);
		// Ends at index 58, so chosePhoto must hold at least 59 entries.
		insertpagepicture(56, 58, pagecreatetime, projectcreatetime);
		

		PrintingMainDetailActivity.instance.finish();
		Intent intent = new Intent(this, BabyMouldActivity.class);
		intent.putExtra("isadd", true);
		intent.putExtra("printingproject", printingproject);
		intent.putExtra("pages", 15);
		startActivity(intent);
		// 关闭加载框
		Message m = new Message();
		m.what = 0;
		mHandler.sendMessage(m);

		finish();
	}

	// 插入一条作品页记录
	private void insertpage(String pagecreatetime, int pageindex, String projectcreatetime) {
		// Example: pageindex 2 gives the name 第3页 with pos and pagepostion both 2. The page image
		// name is the page key plus ".jpg", so key 12345 gives 12345.jpg.
		Calendar calendar = Calendar.getInstance();
		PagePostion pagepostion = new PagePostion();
		pagepostion.setPagename("第" + (pageindex + 1) + "页");
		pagepostion.setPagecreatetime(pagecreatetime);
		pagepostion.setPos(pageindex);
		pagepostion.setPagepostion(pageindex);
		pagepostion.setProjectcreatetime(projectcreatetime);
		pagepostion.setPic(pagecreatetime + ".jpg");
		// One Calendar reading feeds both time fields, so they are always equal.
		pagepostion.setDatatime1(calendar.getTimeInMillis());
		pagepostion.setDatatime2(calendar.getTimeInMillis());
		// Uses a local database instance, not the printingdatabase field.
		PrintingAlbumDatabase printingdatabase = new PrintingAlbumDatabase(this);
		printingdatabase.insertPagePostions(pagepostion);
		// Waits until the clock has moved past this page's key, so the next page gets a new one.
		while (System.currentTimeMillis() <= Long.parseLong(pagecreatetime)) {
			SystemClock.sleep(1);
		}
	}

	// 按起止下标（含两端）把已选照片插入该页
	private void insertpagepicture(int pageindex, int lastpage, String pagecreatetime, String projectcreatetime) {
		// Both bounds are inclusive, so (4, 6) writes picks 4, 5 and 6, and a start greater than
		// the end writes nothing. The parameter named pageindex is the first pick index, not a
		// page number. An index past the end of chosePhoto throws after the earlier rows have been
		// written.
		for (int i = pageindex; i <= lastpage; i++) {
			PrintingPic pic = new PrintingPic();
			pic.setPath(chosePhoto.get(i).getPath());
			pic.setCreatetime(chosePhoto.get(i).getCreatetime());
			pic.setTime(chosePhoto.get(i).getTime());
			pic.setPagecreatetime(pagecreatetime);
			pic.setProjectcreatetime(projectcreatetime);
			printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
			printingdatabase.insertPagePics(pic);
		}
	}

	/** 返回键与点击返回按钮效果相同 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the superclass back handling, which would
		// finish the activity, does not run. Other keys still reach the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (chosePhoto.size() == 0) {
				finish();
			} else {
				showDialogs();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Confirm deletes the picks and closes the screen. Cancel only dismisses the dialog and keeps
	 * every pick.
	 */
	private void showDialogs() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.printing_add_pic_title)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// deletePhoto only starts its background task, so finish() runs before the
						// files and rows are removed.
						deletePhoto();
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).create().show();
	}

	private void deletePhoto() {
		// Runs on THREAD_POOL_EXECUTOR rather than the serial default executor. Every exception is
		// printed and swallowed, the result is always true, and onPostExecute adds nothing beyond
		// the superclass.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
					// Paths come from the database rather than from chosePhoto, so rows added
					// since the last reload are included.
					List<ChosePrintingPhotodomin> listpic = printingdatabase.findAllChosepic();
					for (int i = 0; i < listpic.size(); i++) {
						File picfile = new File(listpic.get(i).getPath());
						// Missing files are skipped, and delete's boolean result is ignored, so a
						// file that cannot be removed does not stop the loop.
						if (picfile.exists()) {
							picfile.delete();
						}
					}
					printingdatabase = new PrintingAlbumDatabase(PrintingChosePicActivity.this);
					// The table is emptied only after the file loop finishes. If an exception
					// breaks out of the loop, the catch block skips this step and the rows remain.
					printingdatabase.deleteAllPrintingChosePictures();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
