/*
 * Shows a printing project's album in a full-size pager and a thumbnail pager built from the same
 * page records: page 0 is the cover, and each later page is a template fragment chosen by a
 * record's stored position. onCreate loads the records, writes screen-based sizing values into the
 * "setting" preferences, and checks each record's picture file. If any picture is missing, it
 * shows a blocking dialog while a worker thread polls for the files and moves the thumbnail pager
 * through a Handler. When polling ends, the dialog closes and a new project is saved to the
 * database. Preview stays blocked until polling ends, and a save result from the preview is passed
 * back to the caller.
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
import cn.bridera.album.printing.fragment.YouthYearCoverFragment;
import cn.bridera.album.printing.fragment.YouthYearMould10Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould11Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould12Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould13Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould14Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould15Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould1Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould2Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould3Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould4Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould5Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould6Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould7Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould8Fragment;
import cn.bridera.album.printing.fragment.YouthYearMould9Fragment;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YouthYearMouldActivity extends FragmentActivity{
	TextView project_name,count_title;
	private ViewPager mViewPager,mViewPager2;
	private MyPagerAdapter mAdapter;
	private MyPagerAdapter2 mAdapter2;
	PrintingProject printingproject;
	Boolean isadd;
	PrintingAlbumDatabase printingdatabase;
	/**
	 * Request code for the preview screen, and also the result code that onActivityResult checks
	 * and returns to the caller.
	 */
	private static final int SAVE_MOULD = 10001;  //保存事件
	private ProgressDialog mDialog;
	String projectcreatetime;
	List<PagePostion> postion_list;
	private SharedPreferences.Editor editor;
	private SharedPreferences setting;
	/**
	 * Position shown in the full-size pager; 0 is the cover, so any other page is backed by record
	 * index - 1.
	 */
	int index=0;
	/**
	 * Index into postion_list of the record whose picture the worker thread checks next; gettag()
	 * replaces the starting value with the first missing record.
	 */
	volatile int flow_indexs=2;
	/**
	 * True while pictures are still missing; gettag() sets it, and the worker thread (on reaching
	 * pages) or onDestroy clears it. click() reads it to block preview.
	 */
	volatile boolean tag = false;
	/**
	 * Set in onDestroy so that Handler messages still queued no longer touch the dialog or the
	 * database.
	 */
	private boolean destroyed = false;
	/**
	 * Page count from the intent, 15 by default; any other value leaves only eleven templates and
	 * also sets the bound of the polling loop.
	 */
	int pages = 15;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youth_year_mould);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();
		Intent intent = getIntent();
		printingproject = (PrintingProject) intent
				.getSerializableExtra("printingproject");
		isadd =intent.getBooleanExtra("isadd", true);
		pages = intent.getIntExtra("pages", 15);
		projectcreatetime = printingproject.getCreatetime();
		printingdatabase = new PrintingAlbumDatabase(this);
		postion_list = new ArrayList<PagePostion>();
		// Both adapters build one page per record, and the worker thread reads entries up to pages
		// - 1, so when a picture is missing the list must hold at least that many entries.
		postion_list = printingdatabase.findAllPagePostionByProject(projectcreatetime);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int StatusHeight = Utils.getStatusHeight(YouthYearMouldActivity.this);
		// Usable height is the screen height minus the status bar and 45 dp; e.g. 1920 px, a 72 px
		// status bar and density 3 give 1920 - 72 - 135 = 1713.
		int work_hight = (int) (dm.heightPixels-StatusHeight-45*dm.density);
		// Each ratio is a fixed constant divided by the usable height, e.g. 1429 / 1713 ≈ 0.834
		// with the numbers above.
		editor.putFloat("print_cover_scale_ratio",1429f/(work_hight*1.0f));//分别百分比
		editor.putFloat("print_mould_scale_ratio",1183f/(work_hight*1.0f));//分别百分比
		editor.putInt("print_work_width", dm.widthPixels);
		editor.putInt("print_work_hight", work_hight);
		editor.putString("projectcreatetime", projectcreatetime);
		// commit() writes synchronously, so the values are stored before the adapters below are
		// built.
		editor.commit();
		project_name = (TextView)findViewById(R.id.project_name);
		count_title = (TextView)findViewById(R.id.count_title);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);  //全屏部分
		mViewPager2 = (ViewPager) findViewById(R.id.viewpager2); //缩略图
		// The two adapters read the same records, but each creates its own fragment instances, so
		// full-size and thumbnail pages are separate objects.
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mAdapter2 = new MyPagerAdapter2(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager2.setAdapter(mAdapter2);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Page 0 shows the cover label; any other page shows position over pages, e.g. "3/15".
			// The position is kept in index for the update button.
			public void onPageSelected(int position) {
				Log.e("album", "onPageSelected:"+position);
				index = position;
				if (position == 0) {
					count_title.setText("封面-封底");
				}else {
					count_title.setText(""+position+"/"+pages);
				}
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		count_title.setText("封面-封底");
		project_name.setText(""+printingproject.getProjectname());
		// gettag() must run before the dialog check and the thread start because it sets tag and
		// the starting flow_indexs. With nothing missing, tag stays false, no dialog appears and
		// the thread's loop exits at once.
		gettag();
		if (tag) {
			mDialog = new ProgressDialog(this);
			mDialog.setCanceledOnTouchOutside(false);
	        mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.printing_mould_handle));
			mDialog.show();
			
		}
		// Polls each missing picture until it exists, starting at the first missing page found by gettag().
		// Each still-missing page sends message 1 and then waits 1500 ms. The wait only happens on
		// that branch. When an existing file is found, flow_indexs advances at once with no pause.
		new Thread(new Runnable() {
			public void run() {
				while(tag){
					try {
						
					// Reaching pages ends polling from the worker's side. Example: with pages 15
					// and entry 3 missing, message 1 with arg1 3 repeats every 1500 ms until the
					// file exists. Entries 4 to 14 are then checked, and at 15 message 0 is sent.
					if (flow_indexs<pages) {
						File file_pic = new File(Utils.PRINTING_PhotoPath_PIC, postion_list.get(flow_indexs).getPic());
						if (file_pic.exists()) {
							flow_indexs++;
						}else {
							if (flow_indexs>pages-1) {
								tag = false;
								Message m = new Message();
								m.what=0;
								mHandler.sendMessage(m);
							}else {
								Message m = new Message();
								m.what=1;
								m.arg1=flow_indexs;
								mHandler.sendMessage(m);
							}
							Thread.sleep(1500);
						}
					}else {
						tag = false;
						Message m = new Message();
						m.what=0;
						mHandler.sendMessage(m);
						break;
					}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		}}).start();
	}
	
	/**
	 * Scans from record 1 to the end of the list, never record 0, and stops at the first picture
	 * file that does not exist.
	 */
	private void gettag(){
		for (int i = 1; i < postion_list.size(); i++) {
			File file_pic = new File(Utils.PRINTING_PhotoPath_PIC, postion_list.get(i).getPic());
			if (!file_pic.exists()) {
				flow_indexs=i;
				tag = true;
			    break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clearing tag lets the worker thread leave its loop after its current sleep. Emptying the
		// queue with destroyed set keeps messages from reaching the finished activity.
		destroyed = true;
		tag = false;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * Page 0 is the cover, and page i + 1 uses the template at position getPos() of record i. Each
	 * getPos() must therefore be below the template count: 11, or 15 when pages is 15.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> list = new ArrayList<Fragment>();   
		private List<Fragment> pagelist = new ArrayList<Fragment>();   
		
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			list.add(new YouthYearMould1Fragment());
			list.add(new YouthYearMould2Fragment());
			list.add(new YouthYearMould3Fragment());
			list.add(new YouthYearMould4Fragment());
			list.add(new YouthYearMould5Fragment());
			list.add(new YouthYearMould6Fragment());
			list.add(new YouthYearMould7Fragment());
			list.add(new YouthYearMould8Fragment());
			list.add(new YouthYearMould9Fragment());
			list.add(new YouthYearMould10Fragment());
			list.add(new YouthYearMould11Fragment());
			if (pages==15) {
				list.add(new YouthYearMould12Fragment());
				list.add(new YouthYearMould13Fragment());
				list.add(new YouthYearMould14Fragment());
				list.add(new YouthYearMould15Fragment());
			}
			pagelist.add(new YouthYearCoverFragment());
			// Fragment.instantiate makes a fresh instance of the template's class, so two records
			// with the same getPos() get separate pages. The sample list is only needed for its
			// classes and is cleared afterwards.
			for (int i = 0; i < postion_list.size(); i++) {
				pagelist.add(Fragment.instantiate(YouthYearMouldActivity.this, list.get(postion_list.get(i).getPos()).getClass().getName()));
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

		/**
		 * Each call puts the position under "page" in fresh arguments and returns the prebuilt
		 * fragment, so the cover receives page 0.
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();    
			args.putInt("page", position);//传递当前页面     
			pagelist.get(position).setArguments(args);
			return pagelist.get(position);
		}

		@Override
		public int getCount() {
			// One more than the record count, to include the cover.
			return pagelist.size();
		}
	}
	
	/**
	 * Same page building as MyPagerAdapter, for the thumbnail pager that the Handler moves to the
	 * page still waiting for its picture.
	 */
	class MyPagerAdapter2 extends FragmentStatePagerAdapter {
		private List<Fragment> list = new ArrayList<Fragment>();   
		private List<Fragment> pagelist = new ArrayList<Fragment>();   
		
		
		public MyPagerAdapter2(FragmentManager fm) {
			super(fm);
			list.add(new YouthYearMould1Fragment());
			list.add(new YouthYearMould2Fragment());
			list.add(new YouthYearMould3Fragment());
			list.add(new YouthYearMould4Fragment());
			list.add(new YouthYearMould5Fragment());
			list.add(new YouthYearMould6Fragment());
			list.add(new YouthYearMould7Fragment());
			list.add(new YouthYearMould8Fragment());
			list.add(new YouthYearMould9Fragment());
			list.add(new YouthYearMould10Fragment());
			list.add(new YouthYearMould11Fragment());
			if (pages==15) {
				list.add(new YouthYearMould12Fragment());
				list.add(new YouthYearMould13Fragment());
				list.add(new YouthYearMould14Fragment());
				list.add(new YouthYearMould15Fragment());
			}
			pagelist.add(new YouthYearCoverFragment());
			for (int i = 0; i < postion_list.size(); i++) {
				pagelist.add(Fragment.instantiate(YouthYearMouldActivity.this, list.get(postion_list.get(i).getPos()).getClass().getName()));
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
			args.putInt("page", position);//传递当前页面     
			pagelist.get(position).setArguments(args);
			return pagelist.get(position);
		}

		@Override
		public int getCount() {
			return pagelist.size();
		}
	}
	
	public void click(View v){
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_preview:
			// While tag is true some pictures are still missing, so only a toast is shown.
			if (tag) {
				Utils.toast(this, getString(R.string.printing_to_preview_tip));
			}else {
				Intent intent_preview = new Intent(YouthYearMouldActivity.this,PrintingPreviewActivity.class);
				intent_preview.putExtra("isadd", isadd);
				intent_preview.putExtra("printingproject", printingproject);
				// The preview's outcome arrives in onActivityResult, which switches on the result
				// code, not on this request code.
				startActivityForResult(intent_preview, SAVE_MOULD);
			}
			break;
		case R.id.youth_year_mould_update:
			Intent intent = new Intent(YouthYearMouldActivity.this,YouthYearMouldUpdateActivity.class);
			// The cover passes 0, and any other page passes its record's getPos() plus 1, so
			// templates count from 1. Example: on page 3, record 2 with getPos() 4 sends index 5
			// together with that record's page creation time.
			if (index == 0) {//封面模板
				intent.putExtra("index", 0);
			}else {
				intent.putExtra("index", postion_list.get(index-1).getPos()+1);
				intent.putExtra("pagecreatetime", postion_list.get(index-1).getPagecreatetime());
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// This local tag hides the field; Back finishes the screen and reports the key as handled,
		// and other keys get the default handling.
		boolean tag =true;
		//判断按下的是否为退出按键
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			finish();
		}else{
			tag= super.onKeyUp(keyCode, event);
		}
		return tag ;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns result code SAVE_MOULD passes that code back to this screen's
		// caller and closes this screen.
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
	
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * messages sent from the worker thread run where the views and the dialog may be touched.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 0: //提示加载完成
				// mDialog is set here because message 0 is sent only after gettag() set tag and
				// the dialog was shown.
				mDialog.cancel();
				if (isadd) {
					// Only a project flagged as new is inserted; save() then clears isadd, and
					// click() passes that value on to the preview.
					save();
				}
				break;

			// Moves the thumbnail pager to the page still waiting for its picture. List entry
			// arg1 sits at page arg1 + 1; the loop rechecks the same entry.
			case 1: //缩略图翻到下一页
				mViewPager2.setCurrentItem(msg.arg1 + 1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};

	};
	/**
	 * Uses its own database helper to insert the project record.
	 */
	private void save(){
		PrintingAlbumDatabase printingDatebase = new PrintingAlbumDatabase(this);
		printingDatebase.insertPrintingProject(printingproject);
		isadd=false;
	}
}
