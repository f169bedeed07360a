/*
 * Shows a photo-book project as two pagers of page fragments, a cover followed by one template
 * fragment per stored page position, and waits in the background for each page's picture file.
 * onCreate reads the project from the intent, loads its page positions from the database, stores
 * screen-derived sizes in shared preferences and builds both adapters. If gettag finds an entry
 * whose picture file is missing, it shows a blocking dialog, and a worker thread then posts to
 * mHandler. Message 1 pages the second pager to that entry; message 0 closes the dialog and, for a
 * new project, saves it.
 */
package cn.bridera.album.printing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.fragment.TravelCoverFragment;
import cn.bridera.album.printing.fragment.TravelMould10Fragment;
import cn.bridera.album.printing.fragment.TravelMould11Fragment;
import cn.bridera.album.printing.fragment.TravelMould12Fragment;
import cn.bridera.album.printing.fragment.TravelMould13Fragment;
import cn.bridera.album.printing.fragment.TravelMould14Fragment;
import cn.bridera.album.printing.fragment.TravelMould15Fragment;
import cn.bridera.album.printing.fragment.TravelMould1Fragment;
import cn.bridera.album.printing.fragment.TravelMould2Fragment;
import cn.bridera.album.printing.fragment.TravelMould3Fragment;
import cn.bridera.album.printing.fragment.TravelMould4Fragment;
import cn.bridera.album.printing.fragment.TravelMould5Fragment;
import cn.bridera.album.printing.fragment.TravelMould6Fragment;
import cn.bridera.album.printing.fragment.TravelMould7Fragment;
import cn.bridera.album.printing.fragment.TravelMould8Fragment;
import cn.bridera.album.printing.fragment.TravelMould9Fragment;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TravelMouldActivity extends FragmentActivity {

	private ViewPager mViewPager, mViewPager2;
	private MyPagerAdapter mAdapter;
	private MyPagerAdapter2 mAdapter2;
	/**
	 * Current page of the first pager: 0 is the cover, and page n shows postion_list entry n - 1.
	 */
	int index = 0;
	/**
	 * Index into postion_list of the entry whose picture the worker thread is checking. gettag
	 * sets it before the thread starts, and the thread then advances it.
	 */
	volatile int flow_indexs = 2;
	TextView project_name, count_title;
	Boolean isadd;
	PrintingAlbumDatabase printingdatabase;
	PrintingProject printingproject;
	List<PagePostion> postion_list;
	String projectcreatetime;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * True while some entry's picture file is missing. The worker loops on it, onDestroy clears it
	 * to end the loop, and click refuses preview while it is set.
	 */
	volatile boolean tag = false;
	/**
	 * Lets mHandler drop messages that arrive after onDestroy.
	 */
	private boolean destroyed = false;
	private ProgressDialog mDialog;
	public static final int PAY_MOULD = 10001;
	/**
	 * Defaults to 15. Any other value leaves the adapters only the first eleven template
	 * fragments, so a stored pos of 11 or more would have no template.
	 */
	int pages = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_mould);
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		Intent intent = getIntent();
		printingproject = (PrintingProject) intent.getSerializableExtra("printingproject");
		isadd = intent.getBooleanExtra("isadd", true);
		// Read before the adapters are built, because their constructors branch on it.
		pages = intent.getIntExtra("pages", 15);
		projectcreatetime = printingproject.getCreatetime();
		printingdatabase = new PrintingAlbumDatabase(TravelMouldActivity.this);
		postion_list = new ArrayList<PagePostion>();
		// Replaces the empty list with the project's stored page positions, matched by the
		// project's creation time.
		postion_list = printingdatabase.findAllPagePostionByProject(projectcreatetime);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int StatusHeight = Utils.getStatusHeight(TravelMouldActivity.this);
		// Usable height is screen height minus the status bar minus 45dp. For example, 1920 - 60 -
		// 45 * 3 = 1725, which gives a cover ratio of 1429 / 1725 ≈ 0.83 and a mould ratio of 1183
		// / 1725 ≈ 0.69.
		int work_hight = (int) (metrics.heightPixels - StatusHeight - 45 * metrics.density);
		editor.putFloat("print_cover_scale_ratio", 1429 / (work_hight * 1.0f));
		editor.putFloat("print_mould_scale_ratio", 1183 / (work_hight * 1.0f));
		editor.putInt("print_work_width", metrics.widthPixels);
		editor.putInt("print_work_hight", work_hight);
		editor.putString("projectcreatetime", projectcreatetime);
		editor.commit();
		project_name = (TextView) findViewById(R.id.project_name);
		count_title = (TextView) findViewById(R.id.count_title);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager2 = (ViewPager) findViewById(R.id.viewpager2);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mAdapter2 = new MyPagerAdapter2(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager2.setAdapter(mAdapter2);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.e("album", "onPageSelected:" + position);
				index = position;
				// Page 0 gets the cover label; page 3 with pages 15 reads "3/15".
				if (position == 0)
					count_title.setText("封面-封底");
				else
					count_title.setText(position + "/" + pages);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		count_title.setText("封面-封底");
		project_name.setText("" + printingproject.getProjectname());
		// Must run after postion_list is loaded and before the thread starts, since the thread's
		// loop only runs if tag is already true.
		gettag();
		if (tag) {
			mDialog = new ProgressDialog(this);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.printing_mould_handle));
			mDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				while (tag) {
					try {
						// Checks entries from flow_indexs up to pages - 1. Once flow_indexs
						// reaches pages, the wait ends.
						if (flow_indexs < pages) {
							File file_pic = new File(Utils.PRINTING_PhotoPath_PIC, postion_list.get(flow_indexs)
									.getPic());
							// An entry whose file already exists is skipped at once, without
							// sleeping.
							if (file_pic.exists()) {
								flow_indexs++;
								continue;
							} else {
								if (flow_indexs > pages - 1) {
									tag = false;
									Message m = new Message();
									m.what = 0;
									mHandler.sendMessage(m);
								} else {
									Message m = new Message();
									m.what = 1;
									m.arg1 = flow_indexs;
									mHandler.sendMessage(m);
								}
								// Waits 1.5 seconds and then rechecks the same entry, so the
								// thread polls until that picture file appears.
								Thread.sleep(1500);
							}
						} else {
							// Every remaining entry has its file, so the thread clears tag and
							// tells the UI thread to finish.
							tag = false;
							Message m = new Message();
							m.what = 0;
							mHandler.sendMessage(m);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void gettag() {
		// Starts at entry 1, so entry 0's picture is never checked here. The first missing file
		// sets the start index and tag; if none is missing, tag stays false and no dialog or
		// polling happens.
		for (int i = 1; i < postion_list.size(); i++) {
			File file_pic = new File(Utils.PRINTING_PhotoPath_PIC, postion_list.get(i).getPic());
			if (!file_pic.exists()) {
				flow_indexs = i;
				tag = true;
				break;
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can still be queued when the activity goes away; this drops them before
			// they touch the dialog.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Message 0 is only sent from the loop, which only runs when tag was true, and
				// that is the case in which mDialog was created.
				mDialog.cancel();
				if (isadd)
					save();
				break;
			case 1:
				// List entry arg1 sits at pager page arg1 + 1; the loop rechecks the same entry.
				mViewPager2.setCurrentItem(msg.arg1 + 1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Clearing tag ends the worker loop after its current sleep. Removing the callbacks
		// discards anything it has already posted.
		tag = false;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.baby_mould_update:
			Intent intent = new Intent(TravelMouldActivity.this, TravelMouldUpdateActivity.class);
			// The cover sends index 0. Page n sends entry n - 1's pos plus one, so page 3 with pos
			// 4 sends 5, along with that page's creation time.
			if (index == 0)
				intent.putExtra("index", 0);
			else {
				intent.putExtra("index", postion_list.get(index - 1).getPos() + 1);
				intent.putExtra("pagecreatetime", postion_list.get(index - 1).getPagecreatetime());
			}
			startActivity(intent);
			break;
		case R.id.button_preview:
			// Preview is refused until every picture file exists.
			if (tag) {
				Utils.toast(TravelMouldActivity.this, getString(R.string.printing_to_preview_tip));
				return;
			}
			Intent intent_preview = new Intent(TravelMouldActivity.this, PrintingPreviewActivity.class);
			intent_preview.putExtra("isadd", isadd);
			intent_preview.putExtra("printingproject", printingproject);
			startActivityForResult(intent_preview, PAY_MOULD);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so the activity finishes only when
		// the preview returns PAY_MOULD as its result.
		switch (resultCode) {
		case PAY_MOULD:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one template fragment per layout, then uses them only for their class names. The
	 * pages are fresh instances of whichever template each entry's pos selects, placed after the
	 * cover.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> list = new ArrayList<Fragment>();
		private List<Fragment> pagelist = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			list.add(new TravelMould1Fragment());
			list.add(new TravelMould2Fragment());
			list.add(new TravelMould3Fragment());
			list.add(new TravelMould4Fragment());
			list.add(new TravelMould5Fragment());
			list.add(new TravelMould6Fragment());
			list.add(new TravelMould7Fragment());
			list.add(new TravelMould8Fragment());
			list.add(new TravelMould9Fragment());
			list.add(new TravelMould10Fragment());
			list.add(new TravelMould11Fragment());
			if (pages == 15) {
				list.add(new TravelMould12Fragment());
				list.add(new TravelMould13Fragment());
				list.add(new TravelMould14Fragment());
				list.add(new TravelMould15Fragment());
			}
			pagelist.add(new TravelCoverFragment());
			for (int i = 0; i < postion_list.size(); i++) {
				// Entry i becomes pager page i + 1. Its pos indexes the template list, so pos must
				// be below the list's size (11 or 15).
				pagelist.add(Fragment.instantiate(TravelMouldActivity.this, list.get(postion_list.get(i).getPos()).getClass().getName()));
			}
			// The template instances are dropped once the page fragments exist.
			list.clear();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return position;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(container);
		}

		@Override
		public Fragment getItem(int position) {
			// 将页数封装到arguments里面去
			final Bundle args = new Bundle();
			// Each call puts the position in a fresh Bundle and returns the same stored fragment
			// for that position.
			args.putInt("page", position);
			pagelist.get(position).setArguments(args);
			return pagelist.get(position);
		}

		@Override
		public int getCount() {
			return pagelist.size();
		}
	}

	/**
	 * Built the same way as MyPagerAdapter, so the second pager shows the same page order with its
	 * own fragment instances.
	 */
	class MyPagerAdapter2 extends FragmentStatePagerAdapter {

		private List<Fragment> list = new ArrayList<Fragment>();
		private List<Fragment> pagelist = new ArrayList<Fragment>();

		public MyPagerAdapter2(FragmentManager fm) {
			super(fm);
			list.add(new TravelMould1Fragment());
			list.add(new TravelMould2Fragment());
			list.add(new TravelMould3Fragment());
			list.add(new TravelMould4Fragment());
			list.add(new TravelMould5Fragment());
			list.add(new TravelMould6Fragment());
			list.add(new TravelMould7Fragment());
			list.add(new TravelMould8Fragment());
			list.add(new TravelMould9Fragment());
			list.add(new TravelMould10Fragment());
			list.add(new TravelMould11Fragment());
			if (pages == 15) {
				list.add(new TravelMould12Fragment());
				list.add(new TravelMould13Fragment());
				list.add(new TravelMould14Fragment());
				list.add(new TravelMould15Fragment());
			}
			pagelist.add(new TravelCoverFragment());
			for (int i = 0; i < postion_list.size(); i++) {
				pagelist.add(Fragment.instantiate(TravelMouldActivity.this, list.get(postion_list.get(i).getPos()).getClass().getName()));
			}
			list.clear();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return position;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(container);
		}

		@Override
		public Fragment getItem(int position) {
			// 将页数封装到arguments里面去
			final Bundle args = new Bundle();
			args.putInt("page", position);
			pagelist.get(position).setArguments(args);
			return pagelist.get(position);
		}

		@Override
		public int getCount() {
			return pagelist.size();
		}
	}

	/**
	 * Inserts the project and clears isadd, so a later message 0 does not insert it again, and
	 * preview then receives isadd as false.
	 */
	private void save() {
		PrintingAlbumDatabase printingDatebase = new PrintingAlbumDatabase(TravelMouldActivity.this);
		printingDatebase.insertPrintingProject(printingproject);
		isadd = false;
	}

}
