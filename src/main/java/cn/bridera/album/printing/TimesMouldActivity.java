/*
 * Opens an editor for one printing project as two pagers of template pages: the cover, then one
 * page per stored page position, each drawn from a set of 11 or 15 template fragments. On start it
 * stores screen-derived sizes in the "setting" preferences. If any page picture file is missing,
 * it shows a blocking progress dialog and starts a worker thread. The worker moves the second
 * pager to each page whose picture is still absent, polling every 1.5 seconds. When all pictures
 * exist, the worker posts a message that saves a new project to the database and closes the
 * dialog; preview is refused until then.
 */
package cn.bridera.album.printing;

import android.app.ProgressDialog;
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
import cn.bridera.album.printing.fragment.TimesCoverFragment;
import cn.bridera.album.printing.fragment.TimesMould10Fragment;
import cn.bridera.album.printing.fragment.TimesMould11Fragment;
import cn.bridera.album.printing.fragment.TimesMould12Fragment;
import cn.bridera.album.printing.fragment.TimesMould13Fragment;
import cn.bridera.album.printing.fragment.TimesMould14Fragment;
import cn.bridera.album.printing.fragment.TimesMould15Fragment;
import cn.bridera.album.printing.fragment.TimesMould1Fragment;
import cn.bridera.album.printing.fragment.TimesMould2Fragment;
import cn.bridera.album.printing.fragment.TimesMould3Fragment;
import cn.bridera.album.printing.fragment.TimesMould4Fragment;
import cn.bridera.album.printing.fragment.TimesMould5Fragment;
import cn.bridera.album.printing.fragment.TimesMould6Fragment;
import cn.bridera.album.printing.fragment.TimesMould7Fragment;
import cn.bridera.album.printing.fragment.TimesMould8Fragment;
import cn.bridera.album.printing.fragment.TimesMould9Fragment;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TimesMouldActivity
 * @Description: 时光模板界面
 * 
 */
public class TimesMouldActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private ViewPager mViewPager2;
	private ProgressDialog mDialog;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	private MyPagerAdapter mAdapter;
	private MyPagerAdapter2 mAdapter2;
	TextView project_name;
	TextView count_title;
	/**
	 * Currently selected page of the first pager: 0 is the cover, and page n shows postion_list
	 * entry n - 1.
	 */
	int index = 0;
	/**
	 * Index into postion_list of the first entry whose picture the worker still waits for; gettag
	 * replaces this starting value with the first missing index it finds.
	 */
	int flow_indexs = 2;
	PrintingProject printingproject;
	Boolean isadd;
	PrintingAlbumDatabase printingdatabase;
	List<PagePostion> postion_list;
	/**
	 * True while page pictures are still being generated. It is written by the worker thread and
	 * read on the main thread, hence volatile.
	 */
	volatile boolean tag = false;
	/**
	 * Set in onDestroy so that messages the worker sends afterwards are ignored.
	 */
	private boolean destroyed = false;
	/**
	 * Number of template pages, 11 or 15; the worker also uses it as the bound of its scan.
	 */
	int pages = 15;
	private static final int SAVE_MOULD = 10001;
	String projectcreatetime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_times_mould);

		setting = this.getSharedPreferences("setting",
				MODE_PRIVATE);
		editor = setting.edit();
		Intent intent = getIntent();
		printingproject = (PrintingProject) intent
				.getSerializableExtra("printingproject");
		// A missing extra counts as a new project, which is saved once generation finishes.
		isadd = intent.getBooleanExtra("isadd", true);
		pages = intent.getIntExtra("pages", 15);
		projectcreatetime = printingproject.getCreatetime();
		printingdatabase = new PrintingAlbumDatabase(TimesMouldActivity.this);
		postion_list = new ArrayList<PagePostion>();
		postion_list = printingdatabase
				.findAllPagePostionByProject(projectcreatetime);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int StatusHeight = Utils.getStatusHeight(this);
		// Usable height is the screen height minus the status bar and 45dp. For example, 1920 px
		// with a 72 px status bar and density 3 gives 1920 - 72 - 135 = 1713, and a cover ratio of
		// 1429 / 1713 ≈ 0.834.
		int work_hight = (int) (dm.heightPixels - StatusHeight - (45 * dm.density));
		editor.putFloat("print_cover_scale_ratio", 1429f / (work_hight * 1f));
		editor.putFloat("print_mould_scale_ratio", 1183f / (work_hight * 1f));
		editor.putInt("print_work_width", dm.widthPixels);
		editor.putInt("print_work_hight", work_hight);
		editor.putString("projectcreatetime", projectcreatetime);
		// commit writes synchronously, so these values are stored before the pagers and their
		// fragments are created below.
		editor.commit();
		project_name = (TextView) findViewById(R.id.project_name);
		count_title = (TextView) findViewById(R.id.count_title);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager2 = (ViewPager) findViewById(R.id.viewpager2);

		// Both adapters read postion_list in their constructors, so it must be loaded before this
		// point.
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mAdapter2 = new MyPagerAdapter2(getSupportFragmentManager());
		
		mViewPager.setAdapter(mAdapter);
		mViewPager2.setAdapter(mAdapter2);
		// Page 0 is the cover, which the title text set below matches.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.e("album", "onPageSelected:"+position);
				index = position;
				if(index==0){
					count_title.setText("封面-封底");
				}else{
					// For example, position 3 with 15 pages shows 3/15.
					count_title.setText(index+"/"+pages);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		count_title.setText("封面-封底");
		project_name.setText(printingproject.getProjectname() + "");
		// Must run before the thread starts, because it sets tag and the thread's loop runs only
		// while tag is true. When every picture is present, no dialog appears and the thread exits
		// at once.
		gettag();
		if (tag) {
			mDialog = new ProgressDialog(TimesMouldActivity.this);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.printing_mould_handle));
			mDialog.show();

		}

		// Pages through the second pager until every page picture has been generated
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Needs postion_list to hold at least pages entries, since indices up to pages - 1
				// are read.
				while (tag) {
					try {
						if (flow_indexs < pages) {
							File file_pic = new File(
									Utils.PRINTING_PhotoPath_PIC,
									postion_list.get(flow_indexs).getPic());
							// An existing picture moves on to the next entry without waiting. A
							// missing one moves the second pager to that page and sleeps 1.5
							// seconds before checking the same entry again.
							if (file_pic.exists()) {
								flow_indexs++;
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

								Thread.sleep(1500);
							}

						} else {

							// Reached once flow_indexs equals pages, e.g. 15 for a 15-page
							// project. Any message 0 comes from inside this loop, which runs only
							// when gettag set tag, so the dialog from onCreate exists when the
							// handler cancels it.
							tag = false;
							Message m = new Message();
							m.what = 0;
							mHandler.sendMessage(m);

							break;
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	/**
	 * Scans entries from index 1 onward, so entry 0 is never checked. The first entry with no
	 * picture file sets flow_indexs and turns on tag; for example, pictures missing for entries 4
	 * and 7 give flow_indexs 4. A list with fewer than two entries leaves tag false.
	 */
	private void gettag() {
		for (int i = 1; i < postion_list.size(); i++) {
			File file_pic = new File(Utils.PRINTING_PhotoPath_PIC,
					postion_list.get(i).getPic());
			if (!file_pic.exists()) {
				flow_indexs = i;
				tag = true;
				break;
			}
		}

	}

	/**
	 * Runs on the main thread. Case 0 saves only while isadd is true. Case 1 shows list entry arg1,
	 * which sits at page arg1 + 1 after the cover, in the second pager.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 0:
				if (isadd) {
					save();
				}
				mDialog.cancel();
				break;
			case 1:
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
		// Clearing tag ends the worker loop after its current sleep, and removing queued messages
		// drops pending page moves. The destroyed flag covers any message the worker sends after
		// that.
		destroyed = true;
		tag = false;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_preview:

			// While pictures are still being generated, only a tip is shown.
			if (tag) {
				Utils.toast(TimesMouldActivity.this,
						getString(R.string.printing_to_preview_tip));
			} else {

				Intent intent_preview = new Intent(TimesMouldActivity.this,
						PrintingPreviewActivity.class);
				intent_preview.putExtra("isadd", isadd);
				intent_preview.putExtra("printingproject", printingproject);
				// The preview's SAVE_MOULD result code is handled in onActivityResult.
				startActivityForResult(intent_preview, SAVE_MOULD);

			}
			break;
		case R.id.times_mould_update:
			Intent intent = new Intent(TimesMouldActivity.this,
					TimesMouldUpdateActivity.class);
			if (index == 0) {
				intent.putExtra("index", 0);
			} else {
				// Page n maps to entry n - 1, and its pos is sent plus one so that index 0 stays
				// reserved for the cover. For example, page 2 with stored pos 5 sends index 6 and
				// that entry's pagecreatetime.
				intent.putExtra("index", postion_list.get(index - 1).getPos()+1);
				intent.putExtra("pagecreatetime", postion_list.get(index - 1)
						.getPagecreatetime());
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code. A SAVE_MOULD result from the preview
		// is passed on to this activity's caller with the same code, and this editor closes.
		switch (resultCode) {
		case SAVE_MOULD:
			Intent intent = new Intent();
			setResult(SAVE_MOULD, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void save() {

		PrintingAlbumDatabase printingDatebase;

		printingDatebase = new PrintingAlbumDatabase(TimesMouldActivity.this);
		printingDatebase.insertPrintingProject(printingproject);
		// Cleared so that the preview, which receives isadd, treats the project as already stored.
		isadd = false;

	}

	/**
	 * Builds 11 or 15 template fragments, then orders them as the cover followed by one entry per
	 * stored pos. Each pos must be below the template count, and a repeated pos gets its own
	 * fragment instance.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> list = new ArrayList<Fragment>();
		private List<Fragment> pagelist = new ArrayList<Fragment>();
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			list.add(new TimesMould1Fragment());
			list.add(new TimesMould2Fragment());
			list.add(new TimesMould3Fragment());
			list.add(new TimesMould4Fragment());
			list.add(new TimesMould5Fragment());
			list.add(new TimesMould6Fragment());
			list.add(new TimesMould7Fragment());
			list.add(new TimesMould8Fragment());
			list.add(new TimesMould9Fragment());
			list.add(new TimesMould10Fragment());
			list.add(new TimesMould11Fragment());
			if(pages==15){
				list.add(new TimesMould12Fragment());
				list.add(new TimesMould13Fragment());
				list.add(new TimesMould14Fragment());
				list.add(new TimesMould15Fragment());
			}
			pagelist.add(new TimesCoverFragment());
			for(int i=0;i<postion_list.size();i++){
				// Only the template fragment's class is used here. The prebuilt instances in list
				// serve as a lookup and are discarded by the clear below.
				pagelist.add(Fragment.instantiate(TimesMouldActivity.this, list.get(postion_list.get(i).getPos()).getClass().getName()));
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
			Bundle args = new Bundle();
			// Each request resets the page argument to the pager position, so the cover gets 0 and
			// postion_list entry i gets i + 1.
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
	 * Built the same way as MyPagerAdapter but with its own fragment instances; it backs the
	 * second pager, which the worker steps through page by page.
	 */
	class MyPagerAdapter2 extends FragmentStatePagerAdapter {
		private List<Fragment> list = new ArrayList<Fragment>();
		private List<Fragment> pagelist = new ArrayList<Fragment>();
		public MyPagerAdapter2(FragmentManager fm) {
			super(fm);
			list.add(new TimesMould1Fragment());
			list.add(new TimesMould2Fragment());
			list.add(new TimesMould3Fragment());
			list.add(new TimesMould4Fragment());
			list.add(new TimesMould5Fragment());
			list.add(new TimesMould6Fragment());
			list.add(new TimesMould7Fragment());
			list.add(new TimesMould8Fragment());
			list.add(new TimesMould9Fragment());
			list.add(new TimesMould10Fragment());
			list.add(new TimesMould11Fragment());
			if(pages==15){
				list.add(new TimesMould12Fragment());
				list.add(new TimesMould13Fragment());
				list.add(new TimesMould14Fragment());
				list.add(new TimesMould15Fragment());
			}
			pagelist.add(new TimesCoverFragment());
			for(int i=0;i<postion_list.size();i++){
				pagelist.add(Fragment.instantiate(TimesMouldActivity.this, list.get(postion_list.get(i).getPos()).getClass().getName()));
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
			Bundle args = new Bundle();
			args.putInt("page", position);
			pagelist.get(position).setArguments(args);
			return pagelist.get(position);
		}

		@Override
		public int getCount() {
			return pagelist.size();
		}

	}


}
